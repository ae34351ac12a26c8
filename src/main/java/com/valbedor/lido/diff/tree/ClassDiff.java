/*
 * Compares two versions of one class's metadata, either of which may be null, and keeps at most
 * one node that describes the result. Field changes are gathered first into a list of member
 * change nodes. The class-level verdict then comes from the class attributes, that list and the
 * superclass's changes. hasIndex is false when nothing differs or when both sides are null.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassDiff extends MemberDiff2 {

	private ClassChange2 index;

	private List changes = new ArrayList();

	public ClassDiff(ClassMetadata c1, ClassMetadata c2) {
		super(c1, c2);

		// Fields must be compared before the class, because compareClasses treats the class as
		// unchanged only when the field change list is empty.
		compareFields(c1, c2);

		compareClasses(c1, c2);
	}

	public ClassChange2 getIndex() {
		return index;
	}

	public boolean hasIndex() {
		return index != null;
	}

	private List getChangeList() {
		return changes;
	}

	private boolean hasChangeList() {
		return !changes.isEmpty();
	}

	private void compareClasses(ClassMetadata c1, ClassMetadata c2) {
		if (c1 == null) {
			if (c2 != null) {
				// new Class
				index = new ClassDeletion(c2, getChangeList(), getChanges());
			}
		} else {
			if (c2 == null) {
				// Remove Class
				index = new RemovedIndex(c1, getChangeList(), getChanges());
			} else {
				// Modified Class
				if (c1.getName().equals(c2.getName()) && c1.getTableName().equals(c2.getTableName())
						&& c1.getIdentityClassName().equals(c2.getIdentityClassName())
						&& c1.getDetachable() == c2.getDetachable() && c1.getIdentityType() == c2.getIdentityType()
						&& !hasChangeList() && !hasChanges()) {
					// unchanged
				} else {
					// Built for any difference in name, table name, identity class name,
					// detachable flag or identity type, or for any field or inherited change; it
					// holds the second class's metadata and the field changes.
					index = new ClassCreation(c2, getChangeList(), getChanges());
				}
			}
		}
	}

	private void compareFields(ClassMetadata c1, ClassMetadata c2) {
		Iterator fields1 = null;
		if (c1 == null) {
			fields1 = new ArrayList().iterator();
		} else {
			fields1 = c1.getFields().iterator();
		}
		Iterator fields2 = null;
		if (c2 == null) {
			fields2 = new ArrayList().iterator();
		} else {
			fields2 = c2.getFields().iterator();
		}

		// Names of the first class's fields; a field of the second class whose name is missing
		// from this list is new. Example: old fields {a, b} and new fields {b, c} give a removal
		// for a, a change for b only if it differs, and an addition for c.
		List oldFields = new ArrayList();
		while (fields1.hasNext()) {
			FieldMetadata f1 = (FieldMetadata) fields1.next();
			FieldMetadata f2 = null;
			if (c2 != null) {
				f2 = c2.findField(f1.getFieldName());
			}
			MemberDiff diff = new MemberDiff(f1, f2);
			if (diff.hasChange()) {
				changes.add(diff.getMemberChange());
			}

			oldFields.add(f1.getFieldName());
		}

		while (fields2.hasNext()) {
			FieldMetadata f2 = (FieldMetadata) fields2.next();
			if (!oldFields.contains(f2.getFieldName())) {
				// -- Add a new Field
				MemberDiff diff = new MemberDiff(null, f2);
				// No hasChange check is needed here, because MemberDiff always builds a change
				// when only the second field is given.
				changes.add(diff.getMemberChange());
			}
		}
	}

}
