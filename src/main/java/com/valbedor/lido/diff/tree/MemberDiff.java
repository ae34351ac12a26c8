/*
 * Compares two versions of one field, either of which may be null, and keeps at most one change
 * node. That node bundles the field with the results of comparing its collection, map and array
 * metadata. An added field gives ModifiedMember, a removed one gives FieldDeletion, and a changed
 * one gives ModifiedMemberChange; ClassDiff collects these.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.FieldMetadata;

public class MemberDiff extends MemberDiff2 {

	private MemberChange memberChange;

	public MemberDiff(FieldMetadata f1, FieldMetadata f2) {
		super(f1, f2);

		compareField(f1, f2);
	}

	public MemberChange getMemberChange() {
		return memberChange;
	}

	public boolean hasChange() {
		return memberChange != null;
	}

	private void compareField(FieldMetadata f1, FieldMetadata f2) {
		if (f1 == null) {
			if (f2 != null) {
				// -- Add a new Field
				ExtensionDiff collection = new ExtensionDiff(null, f2.getCollection());
				IndexDiff map = new IndexDiff(null, f2.getMapMetadata());
				ForeignKeyDiff array = new ForeignKeyDiff(null, f2.getArrayMetadata());
				memberChange = new ModifiedMember(f2, collection.getDiff(), map.getIndexChange(), array
						.getForeignKey(), getChanges());
			}
		} else {
			if (f2 == null) {
				// -- Remove all Fields
				ExtensionDiff collection = new ExtensionDiff(f1.getCollection(), null);
				IndexDiff map = new IndexDiff(f1.getMapMetadata(), null);
				ForeignKeyDiff array = new ForeignKeyDiff(f1.getArrayMetadata(), null);
				memberChange = new FieldDeletion(f1, collection.getDiff(), map.getIndexChange(), array
						.getForeignKey(), getChanges());
			} else {
				// -- modified Field
			    ExtensionDiff collection = new ExtensionDiff(f1.getCollection(), f2.getCollection());
			    IndexDiff map = new IndexDiff(f1.getMapMetadata(), f2.getMapMetadata());
			    ForeignKeyDiff array = new ForeignKeyDiff(f1.getArrayMetadata(), f2.getArrayMetadata());
				// The nested diffs are built before this test because a nested change alone marks
				// the field as changed. getFieldName, getMappedKey and getTypeName of f1 must be
				// non-null, since equals is called on them.
				if (f1.isDefaultFetchGroup() != f2.isDefaultFetchGroup()
						|| f1.getFieldNumber() != f2.getFieldNumber()
						|| !f1.getFieldName().equals(f2.getFieldName()) 
						|| !f1.getMappedKey().equals(f2.getMappedKey())
						|| f1.getPersistenceKind() != f2.getPersistenceKind()
						|| !f1.getTypeName().equals(f2.getTypeName())
                        || f1.getEnabled() != f2.getEnabled()
                        || f1.isManaged() != f2.isManaged()
                        || f1.isPrimaryKey() != f2.isPrimaryKey()
						|| collection.hasDiff()
						|| map.hasIndexChange()
						|| array.hasForeignKey()
						|| hasChanges()) {
					// -- change !!!
				    memberChange = new ModifiedMemberChange(f2, collection.getDiff(), map.getIndexChange(), array
                            .getForeignKey(), getChanges());
				}
			}
		}
	}

}
