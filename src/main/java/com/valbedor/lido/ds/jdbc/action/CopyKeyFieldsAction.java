package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.internal.BasePersistenceManager;

public class CopyKeyFieldsAction extends AbstractFieldAction {
    public CopyKeyFieldsAction(BasePersistenceManager ctx, MemberMapping meta) {
        super(ctx, meta);
    }

    /**
     * Dereferences pc, so it needs pc set by a schedule call, storeFields or fetchFields.
     * fetchAllFields does not set it and may leave it null.
     */
    public void prepareFields() {
        super.pc.jdoCopyKeyFieldsFromObjectId(super.fieldSupplier, super.objectId);
    }
}
