package com.valbedor.lido.diff.tree;

import com.valbedor.lido.metadata.TypedMetadata;

import java.util.List;

public abstract class TypeChange extends ChangeBase {

    private TypedMetadata typedMetadata;
    
    public TypeChange(TypedMetadata typedMetadata, List changes) {
        super(changes);
        
        this.typedMetadata = typedMetadata;
    }
    
    /**
     * Returns the metadata's enabled flag, not whether a comparison found a change.
     */
    public boolean isChanged() {
        return typedMetadata.getEnabled();
    }


    /**
     * The element (or key) is stored embedded: the metadata's enabled flag, as isChanged.
     */
    public boolean isEmbeddedElement() {
        return isChanged();
    }

}
