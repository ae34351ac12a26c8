package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Holds metadata for a package.
 *
 */
public class PackageMetadata extends ExtensibleMetadata {

  /**
   * Creates a package metadata object with the specified name.
   */
  public PackageMetadata(String name) {
    classes=new ArrayList();
    this.name=name;
  }

  /**
   * Find in the given package a class with name className.
   * @returns a metadata object of the class or null if not found
   */
  public ClassMetadata findClass(String className) {
    // This is a linear search by simple class name and returns the first match. A null className
    // throws NullPointerException.
    Iterator classIterator=classes.iterator();
    while(classIterator.hasNext()) {
      ClassMetadata classMetadata=
        (ClassMetadata)classIterator.next();
      if(className.equals(classMetadata.getName()))
        return classMetadata;
    }
    return null;
  }

  /**
   * Returns an Iterator of ClassMetadata for this package.
   */
  public Iterator classIterator() {
    return classes.iterator();
  }

  /**
   * Returns the name of this package.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns a string representation of this package metadata.
   */
  public String toString() {
    StringBuffer buffer=new StringBuffer();
    // The name is followed by the extension listing, for example "my.pkg[valbedor.x->1]", or by
    // nothing if there are none.
    buffer.append(name).append(super.toString());
    return buffer.toString();
  }

  /**
   * Add <code>clazz</code> as the metadata for a given class in this
   * package;
   */
  public void addClass(ClassMetadata clazz) {
    // The back-reference is set first because the class derives its qualified name from this
    // package. Duplicates are not checked.
    clazz.setPackage(this);
    classes.add(clazz);
  }

  ////2/ XML dumping ////////////////////////////////////////////////////////

  public void writeXml(XmlWriter xw) {
    xw.startElement("package");
    xw.addAttribute("name",getName());
    super.writeXml(xw);
    Iterator classIterator=classIterator();
    while(classIterator.hasNext()) {
      ClassMetadata classMetadata=(ClassMetadata)classIterator.next();
      classMetadata.writeXml(xw);
    }
    xw.endElement();
  }

  ////3/ Manual serialization of this object ////////////////////////////////

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    out.writeUTF(name);
    // Each class writes its package reference back to this object. The stream writes an already
    // written object as a handle, not a second copy.
    out.writeObject(classes);
    super.writeExternal(out);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    name=in.readUTF();
    classes=(List)in.readObject();
    super.readExternal(in);
  }


  /**
   * Constructor used to reconstruct a package metadata from its
   * serialized form (see its external form).
   *
   */
  public PackageMetadata() {
  }

  /**
   * After the no-arg constructor this list is null until readExternal runs.
   */
  private List classes;
  private String name;

  static final long versionUID = -2311442629055421672L;

  /**
   * Validation stops at the first class that throws, and the classes after it are not checked.
   */
  public void validateClasses() {
    List classes=this.classes;
    Iterator iterator=classes.iterator();
    while (iterator.hasNext()) {
      ClassMetadata classMetadata=(ClassMetadata)iterator.next();
      classMetadata.validate();
    }
  }
}
