package com.valbedor.lido.ds.jdbc.extent.hierarchy;

import com.valbedor.lido.ds.mapping.MemberMapping;

import java.util.Collection;

/**
 * Walks the mappings below a mapping: its sub-mappings (getKeyMembers, the subclasses), and theirs,
 * as ApplicationIdDuplicateStrategy.findClassInHierarchy walks them.
 */
public final class MappingHierarchy {

    private MappingHierarchy() {
    }

    /**
     * Adds to into every mapping below root that into does not hold yet. root itself is not added.
     */
    public static void collectRelated(MemberMapping root, Collection into) {
        MemberMapping[] mappings = root.getKeyMembers();
        if (mappings == null) {
            return;
        }
        for (int i = 0; i < mappings.length; i++) {
            MemberMapping mapping = mappings[i];
            if (mapping != null && !into.contains(mapping)) {
                into.add(mapping);
                collectRelated(mapping, into);
            }
        }
    }
}
