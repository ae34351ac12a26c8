/*
 * Maps a boolean field to one column and tracks SQL NULL in its own nullFlag rather than the
 * inherited nullValue. readValue and setObject set the value and the flag, and getObject turns
 * them back into a Boolean or null. bindParameter writes either the value or a typed NULL using
 * the type code that writeStatement stored in the position field, so writeStatement must run
 * before a null is bound.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.util.BoxingUtil;

import javax.jdo.spi.PersistenceCapable;

public class BooleanField
   extends SimpleFieldMapper
{
   /**
    * True when the column or the object holds null; booleanValue then keeps its previous content.
    */
   protected boolean nullFlag = false;
   private boolean booleanValue;

   public BooleanField()
   {
   }

   public Object getBuffer()
   {
      // Boxes booleanValue even when nullFlag is set, so the buffer never shows null.
      return BoxingUtil.box(booleanValue);
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      position = typeInfo.getTypeCode(javaType);
   }

   public boolean getBooleanValue()
   {
      return booleanValue;
   }

   public void setBooleanValue(boolean booleanValue)
   {
      this.booleanValue = booleanValue;
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if (nullFlag)
      {
         return null;
      }
      return new Boolean(booleanValue);
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      if (arg == null)
      {
         nullFlag = true;
      }
      else
      {
         nullFlag = false;
         // A non-Boolean argument throws ClassCastException.
         booleanValue = ((Boolean) arg).booleanValue();
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      booleanValue = reader.getBooleanByName(columnName);
      // wasNull is checked after the read so that it reports on this column.
      if (reader.wasNull())
      {
         nullFlag = true;
      }
      else
      {
         nullFlag = false;
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      if (nullFlag)
      {
         // The parameter position shadows the field: the first argument is the parameter index,
         // and this.position is the SQL type code. The method returns the next index, so a call
         // with 3 returns 4.
         buffer.setNull(position, this.position);
      }
      else
      {
         buffer.setBoolean(position, booleanValue);
      }
      position = position + 1;
      return position;
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      BooleanField fl = new BooleanField();
      fl.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return fl;
   }

   public SimpleFieldMapper copyMapper()
   {
      SimpleFieldMapper mapper = new BooleanField();
      mapper.copyFrom(this);
      return mapper;
   }
}
