package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Holds metadata for a vendor extension.
 *
 */
public class ExtensionMetadata extends Metadata {

  /**
   * Creates a vendor extension metadata object for a given extension
   * string.
   */
  public ExtensionMetadata(String vendor,String key,String value) {
    this.vendor=vendor;
    this.key=key;
    this.value=value;
  }

  /**
   * The copy is marked inherited so that getExtensionValue can hide it unless inherited values are
   * requested.
   */
  public ExtensionMetadata(ExtensionMetadata original) {
    this.vendor=original.vendor;
    this.key=original.key;
    this.value=original.value;
    inherited=true;
  }

  /**
   * Returns the full key for this extension
   * (<vendor>.<key>)
   */
  public String getQualifiedKey() {
    // Vendor "valbedor" and key "column" give "valbedor.column". This is the key under which
    // ExtensibleMetadata stores the extension.
    return vendor+"."+key;
  }

  public String getValue() {
    return value;
  }

  /**
   * The inherited flag is left as it is. An overwrite during a merge keeps the existing
   * extension's flag.
   */
  public void setValue(String value) {
    this.value=value;
  }

  ////2/ XML dumping ////////////////////////////////////////////////////////

  public void writeXml(XmlWriter xw) {
    xw.startElement("extension");
    xw.addAttribute("vendor-name",vendor);
    xw.addAttribute("key",key);
    xw.addAttribute("value",value);
    xw.endElement();
  }

  /**
   * Return true if this extension is an inherited extension.
   */
  public boolean isInherited() {
    return inherited;
  }

  public void setInherited(boolean b) {
    inherited=b;
  }

  ////3/ Manual serialization of this object ////////////////////////////////

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    out.writeUTF(vendor);
    out.writeUTF(key);
    // Vendor, key and value must be non-null, since writeUTF throws on null.
    out.writeUTF(value);
    // The modified flag from Metadata is not written, so a deserialized extension has it false.
    out.writeBoolean(inherited);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    vendor=in.readUTF();
    key=in.readUTF();
    value=in.readUTF();
    inherited=in.readBoolean();
  }

  /**
   * Constructor used to reconstruct an extension metadata from its
   * serialized form (see its external form).
   *
   */
  public ExtensionMetadata() {
  }

  private String vendor;
  private String key;
  private String value;
  /**
   * Whether this extension is inherited, i.e. copied from another
   * metadata object.
   */
  private boolean inherited;

  static final long versionUID = -6288982818917163834L;
}
