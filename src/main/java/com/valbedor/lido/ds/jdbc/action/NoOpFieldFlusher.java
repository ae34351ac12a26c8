/*
 * Flush strategy that takes the selected mappers and writes nothing, so storeFields skips the
 * store while still preparing key fields.
 */
package com.valbedor.lido.ds.jdbc.action;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;

public class NoOpFieldFlusher implements FieldFlusher {

   // do nothing
   public void flushFields( KeyFieldManager ctx, MemberMapping meta,
         SimpleFieldMapper[] keys, ManyFieldMapper[] others ) {
   }
}
