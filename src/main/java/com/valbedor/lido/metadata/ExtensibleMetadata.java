package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Base class for all metadata that can have arbitrary JDO extensions.
 *
 */
public abstract class ExtensibleMetadata extends Metadata {

  /**
   * Adds the <code>extension</code> into this object.
   */
  public void addExtension(ExtensionMetadata extension) {
    // The map is created on first add. An extension with the same qualified key replaces the
    // earlier one.
    if(extensions==null) {
      extensions=new HashMap();
    }
    extensions.put(extension.getQualifiedKey(),extension);
  }

  /**
   * Returns the map from string to ExtensionMetadata of the extensions
   * of this object.
   * @return the map of the extensions
   */
  public Map getExtensions() {
    if(extensions==null) {
      // The shared empty map is unmodifiable. Callers must add through addExtension, never through
      // the returned map.
      return EMPTY_EXTENSIONS;
    } else {
      return extensions;
    }
  }

  /**
   * Returns the string value of the extension with the given key.
   * Inherited extensions are only returned when <code>inherited</code>
   * is true.
   * @return the string version of an extension or null if the extension
   * is not defined
   * @see ExtensionMetadata#getQualifiedKey
   */
  public String getExtensionValue(String key, boolean inherited) {
    // key is the qualified form "vendor.key".
    ExtensionMetadata extension=(ExtensionMetadata)getExtensions().get(key);
    if(extension==null || (extension.isInherited() && !inherited)) {
      return null;
    } else {
      return extension.getValue();
    }
  }

  /**
   * Copies extensions from another object into this object. Existing extensions are
   * optionally overwritten.
   */
  public void mergeExtensions(ExtensibleMetadata source, boolean overwrite) {
    // Lookups use the map fetched here. Source keys are unique, so an extension added in this loop
    // is never looked up again.
    Map myExtensions=getExtensions();
    Iterator extensionEntries=source.getExtensions().entrySet().iterator();
    while(extensionEntries.hasNext()) {
      Map.Entry extensionEntry=(Map.Entry)extensionEntries.next();
      String key=(String)extensionEntry.getKey();
      ExtensionMetadata sourceExtension=(ExtensionMetadata)extensionEntry.getValue();
      ExtensionMetadata myExtension=(ExtensionMetadata)myExtensions.get(key);
      if(myExtension==null) {
        // New copies are marked inherited. When overwriting, only the value changes and the
        // existing flag stays.
        addExtension(new ExtensionMetadata(sourceExtension));
      } else if(overwrite) {
        myExtension.setValue(sourceExtension.getValue());
      }
    }
  }

  /**
   * Returns a string representation of the extensions of this metadata
   * object, as a concatenation of all extensions (see
   * {@link ExtensionMetadata}) as <code>&lt;vendor&gt;.&lt;key&gt;-&gt;&lt;value&gt;</code>,
   * separated by ", " and enclosed in brackets (for example
   * [foo.bar->baz, jdo.cool->true, foo.hop->pop]).
   * Notice that extensions are <b>not necessarily</b> sorted.
   */
  public String toString() {
    String separator="[";
    StringBuffer buffer=new StringBuffer();
    Iterator iterator=getExtensions().entrySet().iterator();
    while(iterator.hasNext()) {
      Map.Entry me=(Map.Entry)iterator.next();
      ExtensionMetadata metadata=(ExtensionMetadata)me.getValue();
      buffer.append(separator).append(metadata.getQualifiedKey()).append("->").append(metadata.getValue());
      separator=", ";
    }
    // With no extensions the result is "" rather than "[]". One extension gives "[foo.bar->baz]".
    if(!separator.equals("[")) buffer.append("]");
    return buffer.toString();
  }

  ////1/ XML dumping ////////////////////////////////////////////////////////
  /**
   * Writes this object to the given XML writer without opening
   * or closing any element. Subclasses override it
   * and call super.writeXml.
   */
  public void writeXml(XmlWriter xw) {
    // Extensions come out in HashMap iteration order, which is not sorted.
    Iterator iterator=getExtensions().entrySet().iterator();
    while(iterator.hasNext()) {
      Map.Entry me=(Map.Entry)iterator.next();
      ExtensionMetadata em=(ExtensionMetadata)me.getValue();
      em.writeXml(xw);
    }
  }

  /**
   * Returns this element as an XML document. This is an helper
   * method.
   */
  public XmlWriter toXml() {
    XmlWriter xw=new XmlWriter();
    writeXml(xw);
    return xw;
  }

  ////2/ Manual serialization of this object ////////////////////////////////

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    // A null map is written as null and read back as null, so getExtensions still falls back to
    // the shared empty map.
    out.writeObject(extensions);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    extensions=(Map)in.readObject();
  }

  ////5/ Sharable empty map //////////////////////////////////////////////////

  private static final Map EMPTY_EXTENSIONS=Collections.unmodifiableMap(new HashMap());

  private Map extensions;

  static final long versionUID = -2149485798136599198L;
}
