/*
 * Maps a BigInteger field to a string column by keeping the number and its decimal text side by
 * side. setObject fills both bigIntegerValue and the inherited stringValue. readValue rebuilds the
 * number from the text that the dialect's ValueHandler returns, and bindParameter hands the text
 * side back to that handler. initFromMetadata builds each configured mapper as a fresh instance
 * and reads an optional sql-mapping extension of the form string,size to set the column length.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.statement.PreparedRequest;
import com.valbedor.lido.ds.jdbc.mapping2.ExtensionParser;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.dialect.ValueHandler;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.FieldMetadata;

import java.math.BigInteger;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class BigIntegerField
   extends StringField2
{
   private BigInteger bigIntegerValue;
   /**
    * String class, looked up once for all instances; the constructor makes it javaType, and the
    * empty setJavaType keeps it there.
    */
   static Class jdkPrivClass;

   public BigIntegerField()
   {
      if(jdkPrivClass == null)
      {
         jdkPrivClass = classForName("java.lang.String");
      }
      javaType = jdkPrivClass;
   }

   public Object getBuffer()
   {
      return bigIntegerValue;
   }

   public Class getJavaType()
   {
      return javaType;
   }

   public Object getObject(BasePersistenceManager pm, ManagedStateManager sm, PersistenceCapable pc, int fn, Object value)
   {
      return bigIntegerValue;
   }

   public void setObject(Object arg, BasePersistenceManager pm)
   {
      // A non-BigInteger argument throws ClassCastException, and null clears both forms.
      bigIntegerValue = (BigInteger)arg;
      if(bigIntegerValue == null)
      {
         stringValue = null;
      }
      else
      {
         stringValue = bigIntegerValue.toString();
      }
   }

   public void readValue(SqlWriter writer, ResultValueReader reader, KeyFieldManager keyManager, BasePersistenceManager pm)
   {
      stringValue = ((ValueHandler)typeInfo).readValue(this,reader, columnName);
      if(this.stringValue == null)
      {
         this.bigIntegerValue = null;
      }
      else
      {
         // Text that is not a decimal integer makes the BigInteger constructor throw
         // NumberFormatException.
         this.bigIntegerValue = new BigInteger(this.stringValue);
      }
   }

   public int bindParameter(PreparedRequest buffer, int position, KeyFieldManager keyFields)
   {
      // typeInfo must be a ValueHandler here, or the cast throws ClassCastException.
      return ((ValueHandler)typeInfo).writeValue(this,buffer, position,keyFields);
   }

   public void setJavaType(Class clazz)
   {
   }

   public FieldMapper initFromMetadata(String fieldName, FieldMetadata fmd, AbstractDictionary schema, Logger traceLogger, DuplicateStrategy strategy, Renamer renamer)
   {
      // A new instance is configured and returned while this one stays untouched; strategy is not
      // used.
      SimpleFieldMapper bigIntegerField = new BigIntegerField();
      String vendorString = ExtensionParser.sqlMappingName(fmd, true);
      applySqlMappingExtension(vendorString, bigIntegerField);
      bigIntegerField.initFromMetadata(fieldName, fmd, schema, traceLogger, renamer);
      return bigIntegerField;
   }

   private void applySqlMappingExtension(String vendorMapping,SimpleFieldMapper field)
   {
      if(vendorMapping == null)
      {
         return;
      }
      // Only the first two comma-separated tokens are read, and the keyword is matched ignoring
      // case. For example, STRING,40 sets size 40, while string,abc leaves i at -1, which setSize
      // ignores, so the length stays at its default.
      StringTokenizer tok = new StringTokenizer(vendorMapping,",");
      String word = tok.nextToken();
      if("string".equalsIgnoreCase(word))
      {
         word = tok.nextToken();
         int i = -1;
         try
         {
            i = Integer.parseInt(word);
         }
         catch(NumberFormatException e1)
         {
         }
         field.setSize(i);
      }
      else
      {
         // Any keyword other than string, such as int,10, is rejected.
         throw new JDOFatalUserException("Extension vendor sql-mapping not valid : " + vendorMapping);
      }
   }

   public SimpleFieldMapper copyMapper()
   {
      SimpleFieldMapper simplefield = new BigIntegerField();
      simplefield.copyFrom(this);
      return simplefield;
   }

   static Class classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
         // A missing class surfaces as an error rather than a checked exception, so the
         // constructor needs no try block.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
