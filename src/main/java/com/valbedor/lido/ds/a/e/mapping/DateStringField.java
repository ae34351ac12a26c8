/*
 * Stores a Date field as text formatted by a SimpleDateFormat pattern. setObject formats the date
 * into the inherited stringValue, and readValue parses the column text back. The dialect's
 * ValueHandler reads and writes that text, while getObject hands the date to Wrappers.wrap with
 * the java.util.Date class. Each new mapper from initFromMetadata or copyMapper receives its own
 * clone of the formatter, since SimpleDateFormat instances hold mutable state.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class DateStringField
   extends StringField2
{
   private SimpleDateFormat formatter;   
   private Date dateValue;
   /**
    * String class, looked up once and used as javaType, which the empty setJavaType never changes.
    */
   static Class jdkPrivClass;
   static Class jdkPubClass;

   /**
    * Leaves formatter null; the two factory methods set it right after construction.
    */
   protected DateStringField()
   {
      if(jdkPrivClass == null)
      {
         jdkPrivClass = classForName("java.lang.String");
      }
      javaType = jdkPrivClass;
   }

   public DateStringField(String pattern)
   {
      formatter = new SimpleDateFormat(pattern);
      if(jdkPrivClass == null)
      {
         jdkPrivClass = classForName("java.lang.String");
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

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      if(jdkPubClass == null)
      {
         jdkPubClass = classForName("java.util.Date");
      }
      // The result is cast to DateWrapper, so wrap must return one for the Date class.
      return (DateWrapper)Wrappers.wrap(jdkPubClass, value, dateValue, pc, sm, fn);
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      dateValue = (Date)arg;
      if(dateValue == null)
      {
         stringValue = null;
      }
      else
      {
         // For a pattern such as yyyyMMdd this yields an eight-digit string.
         stringValue = formatter.format(dateValue);
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      stringValue = ((ValueHandler)typeInfo).readValue(this,reader, columnName);
      if(stringValue != null)
      {
         try
         {
            // A parse failure becomes a JDOFatalUserException naming the text and the pattern;
            // null text sets dateValue to null instead.
            dateValue = formatter.parse(super.stringValue);
         }
         catch(ParseException e1)
         {
            throw new JDOFatalUserException("Unable to parse date : " + super.stringValue + "for pattern : " + formatter.toPattern());
         }
      }
      else
      {
         dateValue = null;
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      return ((ValueHandler)typeInfo).writeValue(this,buffer, position,keyFields);
   }

   public void appendSqlType(StringBuffer sb)
   {
      // The column length is maxLength, which is 255 unless setSize set a positive size.
      sb.append(typeInfo.getColumnDefinition(maxLength));
   }

   public String valueToString(Object value)
   {
      String stringValue = formatter.format((Date) value);
      // Wrapped in single quotes to form a SQL string literal.
      return "'" + stringValue + "'";
   }

   public void setJavaType(Class clazz)
   {
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      DateStringField stringField = new DateStringField();
      stringField.formatter = copyFormatter();
      stringField.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return stringField;
   }
   
   public SimpleFieldMapper copyMapper()
   {
      DateStringField mapper = new DateStringField();
      mapper.copyFrom(this);
      // Each copy gets its own clone instead of sharing this mapper's formatter.
      mapper.formatter = copyFormatter();
      return mapper;
   }
   
   private SimpleDateFormat copyFormatter()
   {
      // A null formatter, as in an instance built by the no-argument constructor, is passed on as
      // null rather than cloned.
      return formatter == null ? null : (SimpleDateFormat)formatter.clone();
   }

   static Class classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
         // A missing class becomes NoClassDefFoundError, carrying the exception message.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
