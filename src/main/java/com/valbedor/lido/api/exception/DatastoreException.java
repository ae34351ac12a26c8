package com.valbedor.lido.api.exception;

/**
 * A failure of the datastore (the database behind the storage).
 */
public class DatastoreException extends LidoException {

   public DatastoreException(String msg) {
      super(msg);
   }

   public DatastoreException(String msg, Throwable nested) {
      super(msg, nested);
   }
}
