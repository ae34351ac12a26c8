/*
 * Flush strategy that hands the selected key and non-key mappers, with the key field manager and
 * class mapping, to the target store's updateRecord; target is null until setTarget runs.
 */
package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.jdbc.JdbcStoreManager;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;

public class JdbcFieldFlusher implements FieldFlusher {
    private JdbcStoreManager target;

    public void setTarget(JdbcStoreManager target) {
        this.target = target;
    }

    public void flushFields(KeyFieldManager ctx, MemberMapping meta,
                            SimpleFieldMapper[] keys, ManyFieldMapper[] others) {
        target.updateRecord(ctx, meta, keys, others);

    }
}
