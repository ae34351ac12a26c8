package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.ds.mapper.SimpleFieldMapper;

public abstract class BinaryField
   extends SimpleFieldMapper
{
   public abstract byte[] getBytes();

   /**
    * nullValue serves as the null marker for binary values.
    */
   public void setNull(boolean arg)
   {
      this.nullValue = arg;
   }

   public boolean isIndexed()
   {
      return false;
   }
}
