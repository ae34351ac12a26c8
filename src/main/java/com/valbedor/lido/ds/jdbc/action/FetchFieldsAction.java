/*
 * Action whose prepareFields asks the field supplier to populate the object id from objectId and
 * the current instance before each store call.
 */
package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.internal.BasePersistenceManager;

public class FetchFieldsAction extends AbstractFieldAction {
    public FetchFieldsAction(BasePersistenceManager ctx, MemberMapping meta) {
        super(ctx, meta);
    }

    public void prepareFields() {
        super.fieldSupplier.populateObjectId(super.objectId, super.pc);
    }
}
