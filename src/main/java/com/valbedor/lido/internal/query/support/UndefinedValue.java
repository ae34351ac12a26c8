package com.valbedor.lido.internal.query.support;

/**
 * Marker value for a query parameter that has not been bound yet.
 */
public class UndefinedValue {
  /**
   * One shared marker, so an unbound value can be recognised with instanceof.
   */
  private static UndefinedValue instance = new UndefinedValue();

  public static UndefinedValue getInstance() {
    return instance;
  }

  private UndefinedValue() {
    super();
  }

  public String toString() {
    return "UNDEFINED";
  }

}
