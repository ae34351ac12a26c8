/*
 * Base for mappers whose value travels as text: subclasses fill stringValue, and maxLength drives
 * both the SQL type and the column definition.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;

public abstract class StringField2
   extends SimpleFieldMapper
{
   protected int maxLength = 255;
   protected String stringValue;

   public boolean isComposite()
   {
      return true;
   }

   public void setSize(int size)
   {
      // Zero or negative sizes are ignored, keeping 255 or the last positive size.
      if(size > 0)
      {
         maxLength = size;
      }
   }

   public boolean isIndexed()
   {
      // 12 is java.sql.Types.VARCHAR
      if(super.position == 12)
      {
         return super.unique;
      }
      else
      {
         return false;
      }
   }

   public void writeStatement()
   {
      // Integer.MAX_VALUE marks an unresolved type, so a code set earlier is kept.
      if(super.position == Integer.MAX_VALUE)
      {
         super.position = typeInfo.getSqlType(maxLength);
      }
   }
   
   public String getStringValue()
   {
      return stringValue;
   }

   public boolean isNullValue()
   {
      if(stringValue == null)
      {
         return true;
      }
      return false;
   }
   
   public void appendSqlType(StringBuffer sb)
   {
      sb.append(typeInfo.getColumnDefinition(maxLength));
   }
}
