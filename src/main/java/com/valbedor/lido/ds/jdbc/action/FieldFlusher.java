package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;

// strategy used to flush the selected key and non-key columns
public interface FieldFlusher {

   /**
    * storeFields calls this after prepareFields. Either array may be empty when no listed field
    * falls in that group.
    */
   public void flushFields( KeyFieldManager ctx, MemberMapping meta,
         SimpleFieldMapper[] keys, ManyFieldMapper[] others );
}
