/*
 * Compares two versions of an array's metadata and keeps at most one node. It builds RemovedMember
 * when only the second exists, RemovedMemberChange when only the first does, and AddedMember when
 * both exist but differ.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.ArrayMetadata;

public class ForeignKeyDiff extends MemberDiff2 {

	private ItemDiff change;
	
	public ForeignKeyDiff(ArrayMetadata h1, ArrayMetadata h2) {
		super(h1, h2);
		
		compareArrays(h1, h2);
	}

	public ItemDiff getForeignKey() {
		return change;
	}

	public boolean hasForeignKey() {
		return change != null;
	}

	private void compareArrays(ArrayMetadata h1, ArrayMetadata h2) {
		if (h1 == null) {
			if (h2 != null) {
				// -- Add a new array
				change = new RemovedMember(h2, getChanges());
			}
		}
		
		else {  // ---------------------h1 != null
			if (h2 == null) {
				// -- Remove the array
				change = new RemovedMemberChange(h1, getChanges());
			}
			else {  // h2 != null
				// -- modified array
				if (h1.getTypeName().equals(h2.getTypeName()) 
					&& h1.getEnabled() == h2.getEnabled()
					&& !hasChanges()) {
	                // unchanged
				}
				else {  // change !!!
	                // A difference in type name or enabled flag, or any change held by the
	                // superclass, counts as a change; the node carries the second version.
	                change = new AddedMember(h2, getChanges());
				}
			}
		}		
	}
	
}
