/*
 * Compares two versions of a map's metadata and keeps at most one node. It builds AddedClass when
 * only the second exists, RemovedClassChange when only the first does, and ModifiedIndex when both
 * exist but differ.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.MapMetadata;

public class IndexDiff extends MemberDiff2 {

	private ClassChange indexChange;
	
	public IndexDiff(MapMetadata h1, MapMetadata h2) {
		super(h1, h2);
		
		compareMaps(h1, h2);
	}

	public ClassChange getIndexChange() {
		return indexChange;
	}

	public boolean hasIndexChange() {
		return indexChange != null;
	}

	private void compareMaps(MapMetadata h1, MapMetadata h2) {
		if (h1 == null) {
			if (h2 != null) {
				// -- Add a new map
				indexChange = new AddedClass(h2, getChanges());
			}
		}
		
		else {  // ---------------------h1 != null
			if (h2 == null) {
				// -- Remove the map
				indexChange = new RemovedClassChange(h1, getChanges());
			}
			else {  // h2 != null
				// -- modified map
				if (h1.getKeyType().equals(h2.getKeyType()) 
					&& h1.getValueType().equals(h2.getValueType()) 
					&& h1.getEnabled() == h2.getEnabled()
					&& h1.isEmbedded() == h2.isEmbedded()
					&& !hasChanges()) {
	                // unchanged
				}
				else {  // change !!!
	                // Key type, value type, enabled flag and embedded flag are compared, along
	                // with any change held by the superclass; the node carries the second version.
	                indexChange = new ModifiedIndex(h2, getChanges());
				}
			}
		}		
	}
	
	
}
