package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.bind.BindContext;
import com.valbedor.lido.ds.mapping.column.Column;
import com.valbedor.lido.ds.mapping.column.DataColumn;

// strategy used to flush the selected key and non-key columns
public interface FieldFlusher {

   /**
    * storeFields calls this after prepareFields. Either array may be empty when no listed field
    * falls in that group.
    */
   public void flushFields( BindContext ctx, ClassMapping meta,
         Column[] keys, DataColumn[] others );
}
