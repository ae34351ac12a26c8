package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.internal.InternalContext;

public class FetchFieldsAction extends AbstractFieldAction {
    public FetchFieldsAction(InternalContext ctx, ClassMapping meta) {
        super(ctx, meta);
    }

    /**
     * Binds the current objectId and pc; pc is null after storeFields or flushPending completes.
     */
    public void prepareFields() {
        super.fieldSupplier.bind(super.objectId, super.pc);
    }
}
