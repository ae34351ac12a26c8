/*
 * Maps a time field to a SQL TIME column, keeping the value as a java.util.Date. readValue copies
 * the reader's time into one, bindParameter turns it into java.sql.Time or binds a typed NULL, and
 * getObject passes it to Wrappers.wrap with the java.util.Date class. writeStatement must run
 * before binding, since it saves the type code and sets the inherited parse and display formats
 * from the dialect's time settings.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.DateLiteralFormat;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.wrappers.DateWrapper;
import com.valbedor.lido.internal.wrappers.Wrappers;
import com.valbedor.lido.metadata.FieldMetadata;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.spi.PersistenceCapable;

public class SqlTimeField
   extends AbstractDateField
{
   private Date timeValue;
   static Class jdkPubClass;
   /**
    * java.sql.Time class, resolved once and kept as javaType by every instance.
    */
   static Class jdkPrivClass;

   public SqlTimeField()
   {
      if(jdkPrivClass == null)
      {
         jdkPrivClass = classForName("java.sql.Time");
      }
      javaType = jdkPrivClass;
   }

   public Object getBuffer()
   {
      return timeValue;
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      position = typeInfo.getTypeCode(javaType);
      DateLiteralFormat sqlSettings = typeInfo.getTimeType();
      parseFormat = new SimpleDateFormat(sqlSettings.getPattern());
      // The format fields are rebuilt from the pattern on every call.
      displayFormat = sqlSettings.getDateFormat();      
   }

   public boolean isNullValue()
   {
      // Null is judged from timeValue alone.
      if(timeValue == null)
      {
         return true;
      }
      return false;
   }
   
   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if(jdkPubClass == null)
      {
         jdkPubClass = classForName("java.util.Date");
      }
      return (DateWrapper)Wrappers.wrap(jdkPubClass, value, timeValue, pc, sm, fn);
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      // Stores the reference itself; null means NULL on the next bind.
      timeValue = (Date)arg;
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      Date aux = reader.getTimeByName(columnName);
      if(reader.wasNull())
      {
         timeValue = null;
      }
      else
      {
         // Copying the milliseconds leaves a plain Date separate from the reader's object.
         timeValue = new Date(aux.getTime());
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      if(timeValue == null)
      {
         buffer.setNull(position, this.position);
      }
      else
      {
         // Only the millisecond value travels to the driver, and binding at index 1 returns 2.
         buffer.setTime(position, new Time(timeValue.getTime()));
      }
      position = position + 1;
      return position;
   }

   public void setJavaType(Class clazz)
   {
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      // Instances cannot be built from metadata here; they come from the constructor or
      // copyMapper.
      throw new UnsupportedOperationException("[TimeField::duplicate] This method should not be used in this class");
   }
 
   public SimpleFieldMapper copyMapper()
   {
      // The new instance already has javaType set to java.sql.Time before copyFrom runs.
      SimpleFieldMapper mapper = new SqlTimeField();
      mapper.copyFrom(this);
      return mapper;
   }
   
   static Class classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
         // A missing class is reported as NoClassDefFoundError.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
