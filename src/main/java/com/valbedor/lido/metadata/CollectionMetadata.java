/*
 * Describes the element type of a collection field, defaulting to java.lang.Object and starting
 * disabled. The element's FieldMetadata is built on first request from the current type name,
 * enabled flag and "valbedor.element-" extensions, then cached; the type name is written ahead of
 * the parent class's serialized data.
 */
package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds metadata for the elements of a collection.
 *
 */
public class CollectionMetadata extends TypedMetadata {

  /**
   * Creates a CollectionMetadata with element type java.lang.Object.
   */

  public CollectionMetadata() {
    setTypeName("java.lang.Object");
    setEnabled(false);
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public FieldMetadata getElement() {
    if (element==null) {
      String fieldName="element";
      element=new FieldMetadata();
      element.setFieldName(fieldName);
      element.setTypeName(getTypeName());
      element.setEnabled(enabled);
      addVendorExtensions(fieldName,element);
    }
    return element;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    out.writeUTF(typeName);
    super.writeExternal(out);
  }

  /**
   * Reads in the same order writeExternal writes: version, type name, then the parent's fields.
   */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    typeName=in.readUTF();
    super.readExternal(in);
  }

  public void qualifyWith(PackageMetadata packageMetadata) {
    // For "Item" in package "com.shop" the type becomes "com.shop.Item"; the default
    // "java.lang.Object" and "int" stay as they are.
    if(typeName.indexOf('.')==-1 && !isPrimitiveType(typeName)) {
      typeName=packageMetadata.getName()+"."+typeName;
    }
  }

  /* ////////// Fields //////////////////////////////////////////////////// */

  private String typeName;

  /**
   * This is obtained on-demand from the CollectionMetadata itself.
   */
  private transient FieldMetadata element;

  static final long versionUID = -5014209237079359397L;
}
