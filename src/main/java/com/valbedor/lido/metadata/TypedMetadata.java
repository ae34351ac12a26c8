package com.valbedor.lido.metadata;

import java.util.Iterator;
import java.util.Map;

/**
 * The base class for metadata objects that accept a type, i.e. fields,
 * collections, maps, arrays...
 *
 */
public abstract class TypedMetadata
  extends FlaggedMetadata {

  /**
   * Qualifies the type name with the given package path, unless it
   * already contains a '.' or is a primitive type.
   */
  public abstract void qualifyWith(PackageMetadata packageMetadata);

  /**
   * Copies the "valbedor.<code>fieldName</code>-" vendor extensions of this
   * TypedMetadata to the given FieldMetadata.
   */
  protected void addVendorExtensions(String fieldName, FieldMetadata element) {
    // For fieldName "element", the map key "valbedor.element-column" is copied as vendor "valbedor"
    // with key "column". The copy's qualified key is then "valbedor.column".
    String elementKeyPrefix="valbedor."+fieldName+"-";
    Iterator iterator=getExtensions().entrySet().iterator();
    while(iterator.hasNext()) {
      Map.Entry me=(Map.Entry)iterator.next();
      String key=(String)me.getKey();
      String value=((ExtensionMetadata)me.getValue()).getValue();
      if(key.startsWith(elementKeyPrefix)) {
        key=key.substring(elementKeyPrefix.length());
        element.addExtension(new ExtensionMetadata("valbedor",key,value));
      }
    }
  }

  /**
   * Only the eight primitive names match. "void" and array names such as "int[]" return false.
   */
  public static boolean isPrimitiveType(String type) {
    if(type.equals("boolean")) {
      return true;
    }
    if(type.equals("byte")) {
      return true;
    }
    if(type.equals("char")) {
      return true;
    }
    if(type.equals("short")) {
      return true;
    }
    if(type.equals("int")) {
      return true;
    }
    if(type.equals("long")) {
      return true;
    }
    if(type.equals("float")) {
      return true;
    }
    if(type.equals("double")) {
      return true;
    }
    return false;
  }

  static final long versionUID = 3044691783435257958L;
}
