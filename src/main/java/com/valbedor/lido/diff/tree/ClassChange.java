/*
 * Base for the map-change nodes built by IndexDiff; it keeps the MapMetadata and also passes it to
 * TypeChange. getName and getKeyTypeName return the key type, getSchema and getValueTypeName
 * return the value type, and isPersistent and isEmbeddedValue return the embedded flag.
 */
package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.MapMetadata;

import java.util.List;

public abstract class ClassChange extends TypeChange {

    private MapMetadata metadata;
    
    public ClassChange(MapMetadata typedMetadata, List changes) {
        super(typedMetadata, changes);
        
        metadata = typedMetadata;
    }

    public String getName() {
        return metadata.getKeyType();
    }

    public String getSchema() {
        return metadata.getValueType();
    }

    public boolean isPersistent() {
        return metadata.isEmbedded();
    }

    public String getKeyTypeName() {
        return getName();
    }

    public String getValueTypeName() {
        return getSchema();
    }

    public boolean isEmbeddedValue() {
        return isPersistent();
    }
}
