package com.valbedor.filestore.identity;

import java.io.Serializable;

/**
 * Stand-in for the object id of the FDB file store, a back end that is not shipped. Only the
 * FDB branches of OptimisticVerifier name it; an id equals another of the same value.
 */
public class ObjectId implements Serializable {

   private final long value;

   public ObjectId(long value) {
      this.value = value;
   }

   public long getValue() {
      return value;
   }

   public boolean equals(Object o) {
      return (o instanceof ObjectId) && ((ObjectId) o).value == value;
   }

   public int hashCode() {
      return (int) (value ^ (value >>> 32));
   }

   public String toString() {
      return String.valueOf(value);
   }
}
