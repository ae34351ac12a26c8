/*
 * Moves a double field between the object and one column. setObject and readValue fill doubleValue
 * and the inherited nullValue, and getObject gives back a Double or null. bindParameter writes the
 * double, or a NULL typed with the code that writeStatement keeps in the position field.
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
 * Maps a primitive double field. nullValue serves as the null marker: a null object sets it,
 * storeToStatement then writes SQL NULL, and doubleValue keeps its last value.
 */
public class DoubleField
   extends SimpleFieldMapper
{
   private double doubleValue;

   public DoubleField()
   {
   }

   public Object getBuffer()
   {
      // Boxes doubleValue without checking nullValue.
      return BoxingUtil.box(doubleValue);
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      // Must run before a null is bound, since bindParameter passes this type code to setNull.
      position = typeInfo.getTypeCode(javaType);
   }

   public double getDoubleValue()
   {
      return doubleValue;
   }

   public void setDoubleValue(double doubleValue)
   {
      this.doubleValue = doubleValue;
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if (nullValue)
      {
         return null;
      }
      return new Double(doubleValue);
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
         // Any argument that is not a Double, such as an Integer, throws ClassCastException.
         doubleValue = ((Double) arg).doubleValue();
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      doubleValue = reader.getDoubleByName(columnName);
      // The wasNull check follows the read so that it refers to this column.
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
         // Here this.position is the type code and the bare position is the parameter index. The
         // method returns that index plus one, so 2 gives 3.
         buffer.setNull(position, this.position);
      }
      else
      {
         buffer.setDouble(position, doubleValue);
      }
      position = position + 1;
      return position;
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      // Returns a new configured mapper; strategy goes unused and this instance is not changed.
      DoubleField fl = new DoubleField();
      fl.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return fl;
   }

   public SimpleFieldMapper copyMapper()
   {
      // Created through the constructor, then given this mapper's settings by copyFrom.
      SimpleFieldMapper mapper = new DoubleField();
      mapper.copyFrom(this);
      return mapper;
   }
}
