/*
 * Carries a float field to and from one column. setObject and readValue fill floatValue and the
 * inherited nullValue, and getObject returns a Float or null. bindParameter sends the float, or a
 * NULL whose SQL type is the code that writeStatement stored in the position field.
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

/**
 * Maps a primitive float field. nullValue serves as the null marker: a null object sets it,
 * storeToStatement then writes SQL NULL, and floatValue keeps its last value.
 */
public class FloatField extends SimpleFieldMapper
{
   private float floatValue;

   public FloatField()
   {
   }

   public Object getBuffer()
   {
      // The box is built from floatValue even while nullValue is set.
      return BoxingUtil.box(floatValue);
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      // bindParameter later passes this code to setNull, so this call must come first.
      position = typeInfo.getTypeCode(javaType);
   }

   public float getFloatValue()
   {
      return floatValue;
   }

   public void setFloatValue(float floatValue)
   {
      this.floatValue = floatValue;
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if (nullValue)
      {
         return null;
      }
      return new Float(floatValue);
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      if (arg == null)
      {
         nullValue = true;
      }
      else
      {
         nullValue = false;
         // A Double or any other non-Float argument throws ClassCastException.
         floatValue = ((Float) arg).floatValue();
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      floatValue = reader.getFloatByName(columnName);
      // Checked after getFloatByName so that the flag reflects this column's read.
      if (reader.wasNull())
      {
         nullValue = true;
      }
      else
      {
         nullValue = false;
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      if (nullValue)
      {
         // this.position is the stored type code; position without this is the statement index.
         buffer.setNull(position, this.position);
      }
      else
      {
         buffer.setFloat(position, floatValue);
      }
      // The next free index is returned, so binding at 7 returns 8.
      position = position + 1;
      return position;
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      // Builds and configures a separate mapper from the metadata; the strategy argument is
      // ignored.
      FloatField fl = new FloatField();
      fl.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return fl;
   }

   public SimpleFieldMapper copyMapper()
   {
      // The copy starts from the constructor and takes this mapper's settings through copyFrom.
      SimpleFieldMapper mapper = new FloatField();
      mapper.copyFrom(this);
      return mapper;
   }
}
