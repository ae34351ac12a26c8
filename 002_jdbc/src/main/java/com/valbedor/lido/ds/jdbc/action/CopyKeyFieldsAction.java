package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.internal.BasePersistenceManager;

public class CopyKeyFieldsAction extends AbstractFieldAction {
    public CopyKeyFieldsAction(BasePersistenceManager ctx, MemberMapping meta) {
        super(ctx, meta);
    }

    /**
     * Dereferences pc, so it needs pc set by a schedule call or by storeFields. fetchFields and
     * fetchAllFields do not set it and may leave it null.
     */
    public void prepareFields() {
        super.pc.jdoCopyKeyFieldsFromObjectId(super.fieldSupplier, super.objectId);
    }
}
