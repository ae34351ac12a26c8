/*
 * Maps a date field to a SQL DATE column. readValue copies the JDBC date into a plain
 * java.util.Date, bindParameter converts it back to java.sql.Date or binds a typed NULL, and
 * getObject hands the stored date to Wrappers.wrap. writeStatement must run first, because it
 * stores the type code that bindParameter uses for NULL and sets the inherited parseFormat and
 * displayFormat from the dialect's date settings. initFromMetadata lets
 * AbstractDateField.fromMapping pick the concrete mapper.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class SqlDateField
   extends AbstractDateField
{
   private Date dateValue;
   /**
    * java.sql.Date class, looked up once and shared by all instances as their javaType;
    * setJavaType is empty, so it stays.
    */
   static Class jdkPrivClass;
   static Class jdkPubClass;

   public SqlDateField()
   {
      if(jdkPrivClass == null)
      {
         jdkPrivClass = classForName("java.sql.Date");
      }
      javaType = jdkPrivClass;
   }
   
   public Object getBuffer()
   {
      return dateValue;
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public void writeStatement()
   {
      position =typeInfo.getTypeCode(javaType);
      DateLiteralFormat sqlSettings = typeInfo.getDateType();
      parseFormat = new SimpleDateFormat(sqlSettings.getPattern());
      displayFormat = sqlSettings.getDateFormat();
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if(jdkPubClass == null)
      {
         jdkPubClass = classForName("java.util.Date");
      }
      return (DateWrapper)Wrappers.wrap(jdkPubClass, value, dateValue, pc, sm, fn);
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      // null is stored as is and later bound as NULL; a non-Date argument throws
      // ClassCastException.
      dateValue = (Date)arg;
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      Date aux = reader.getDateByName(columnName);
      if(reader.wasNull())
      {
         dateValue = null;
      }
      else
      {
         // Only the millisecond value is copied, so the field holds a java.util.Date rather than
         // the reader's object.
         dateValue = new Date(aux.getTime());
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      if(dateValue == null)
      {
         buffer.setNull(position, this.position);
      }
      else
      {
         // The same millisecond value is wrapped in a java.sql.Date for the driver. Here
         // this.position is the type code and position is the parameter index, which is returned
         // plus one.
         buffer.setDate(position, new java.sql.Date(dateValue.getTime()));
      }
      position = position + 1;
      return position;
   }

   public void setJavaType(Class clazz)
   {
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      SimpleFieldMapper field=null;
      String vendorExt = ExtensionParser.sqlMappingName(fmd,true);
      // The returned mapper comes from fromMapping, given the vendor sql-mapping extension and the
      // dictionary, not from this class's constructor.
      field = AbstractDateField.fromMapping(vendorExt,schema);
      if(field == null)
      {
         // A null from fromMapping ends configuration with a JDOFatalInternalException naming the
         // field.
         throw new JDOFatalInternalException("UnkownError: Unable to build date field = "+fmd.getFieldName());
      }
      field.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return field;
   }
   
   public SimpleFieldMapper copyMapper()
   {
      SimpleFieldMapper mapper = new SqlDateField();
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
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
