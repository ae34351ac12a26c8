package com.valbedor.lido.api.access;

/**
 * The attribute bag of a persistence manager.
 */
public interface ExecutionContext {

   void setAttribute(String key, Object value);

   Object getAttribute(String key);
}
