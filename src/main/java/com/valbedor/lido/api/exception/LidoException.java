package com.valbedor.lido.api.exception;

import javax.jdo.JDOException;

/**
 * The runtime exception of the persistence engine. Unchecked, as it is thrown from transaction
 * and state manager code that declares nothing.
 */
public class LidoException extends JDOException {

   public LidoException(String msg) {
      super(msg);
   }

   public LidoException(String msg, Throwable nested) {
      super(msg, nested);
   }
}
