package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.bind.BindContext;
import com.valbedor.lido.ds.mapping.column.Column;
import com.valbedor.lido.ds.mapping.column.DataColumn;

public class JdbcFieldFlusher implements FieldFlusher {
    /**
     * Null until setTarget runs, and flushFields throws NullPointerException before then.
     * AbstractFieldAction.initialize sets it on every call.
     */
    private JdbcStoreManager target;

    public void setTarget(JdbcStoreManager target) {
        this.target = target;
    }

    public void flushFields(BindContext ctx, ClassMapping meta,
                            Column[] keys, DataColumn[] others) {
        target.updateRecord(ctx, meta, keys, others);

    }
}
