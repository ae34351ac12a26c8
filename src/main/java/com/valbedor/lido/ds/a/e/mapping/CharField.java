/*
 * Converts a char field to and from a string column. setObject and readValue update charValue and
 * the inherited nullValue, and getObject returns a Character or null. bindParameter sends the char
 * as a one-character string, or a NULL typed by the code that writeStatement saved in the position
 * field.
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
 * Maps a char to a one-character string column. nullValue serves as the null marker, and
 * charValue keeps its last value when null is set.
 */
public class CharField
   extends SimpleFieldMapper
{
   private char charValue;

   public CharField()
   {
   }

   public Object getBuffer()
   {
      // Boxed even while nullValue is set.
      return BoxingUtil.box(charValue);
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      // Stores the dialect's type code for javaType; bindParameter reuses it as this.position when
      // binding NULL.
      position = typeInfo.getTypeCode(javaType);
   }

   public char getCharValue()
   {
      return charValue;
   }

   public void setCharValue(char charValue)
   {
      this.charValue = charValue;
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if (nullValue)
      {
         return null;
      }
      return new Character(charValue);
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
         // A non-Character argument throws ClassCastException.
         charValue = ((Character) arg).charValue();
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      String value = reader.getStringByName(columnName);
      if (reader.wasNull())
      {
         nullValue = true;
      }
      else
      {
         nullValue = false;
         // Only the first character is kept, so a column holding AB reads as A.
         charValue = value.charAt(0);
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      if (nullValue)
      {
         // this.position is the stored type code; the parameter of the same name is the statement
         // index.
         buffer.setNull(position, this.position);
      }
      else
      {
         buffer.setString(position, String.valueOf(charValue));
      }
      // Binding at index 5 returns 6, the next free index.
      position = position + 1;
      return position;
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      // A fresh mapper is set up from the metadata and returned; this instance and the strategy
      // argument stay unused.
      CharField fl = new CharField();
      fl.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return fl;
   }

   public SimpleFieldMapper copyMapper()
   {
      // Built through the no-argument constructor, then filled from this mapper by copyFrom.
      SimpleFieldMapper mapper = new CharField();
      mapper.copyFrom(this);
      return mapper;
   }
}
