package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.bind.BindContext;
import com.valbedor.lido.ds.mapping.column.Column;
import com.valbedor.lido.ds.mapping.column.DataColumn;

/**
 * Installed by useNoOpHandler, so storeFields still prepares fields but writes nothing.
 */
public class NoOpFieldFlusher implements FieldFlusher {

   // do nothing
   public void flushFields( BindContext ctx, ClassMapping meta,
         Column[] keys, DataColumn[] others ) {
   }
}
