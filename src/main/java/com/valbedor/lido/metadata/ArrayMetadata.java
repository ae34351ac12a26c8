/*
 * Describes the element type of an array field and builds, on first request, a FieldMetadata for
 * that element carrying the type, the enabled flag and the matching "valbedor.element-" vendor
 * extensions. The type name is serialized ahead of the parent class's data and can be qualified
 * with a package name.
 */
package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds metadata for the element of an array.
 *
 */
public class ArrayMetadata extends TypedMetadata {

  public ArrayMetadata() {
    setEnabled(false);
  }

  public FieldMetadata getElement() {
    // Built once and cached; later setTypeName, qualifyWith or setEnabled calls leave an existing
    // element unchanged, and because the field is transient it is rebuilt after deserialization.
    if(element==null) {
      String fieldName="element";
      element=new FieldMetadata();
      element.setFieldName(fieldName);
      element.setTypeName(getTypeName());
      element.setEnabled(enabled);
      addVendorExtensions(fieldName,element);
    }
    return element;
  }

  public String getTypeName() {
    return typeName;
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    out.writeUTF(typeName);
    super.writeExternal(out);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    typeName=in.readUTF();
    super.readExternal(in);
  }

  public void qualifyWith(PackageMetadata packageMetadata) {
    if(typeName.indexOf('.')==-1 && !isPrimitiveType(typeName)) {
      typeName=packageMetadata.getName()+"."+typeName;
    }

  }
  public void setTypeName(String typeName) {
    this.typeName=typeName;
  }

  /* ////////// Fields //////////////////////////////////////////////////// */

  private String typeName="";

  /**
   * This is obtained on-demand from the ArrayMetadata itself.
   */
  private transient FieldMetadata element;

  static final long versionUID = -7755784839084647995L;
}
