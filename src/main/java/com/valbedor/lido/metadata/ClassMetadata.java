package com.valbedor.lido.metadata;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOFatalUserException;

import com.valbedor.lido.metadata.loader.XmlWriter;

/**
 * Holds metadata for a class.
 *
 */
public class ClassMetadata
  extends ExtensibleMetadata {

  /**
   * The identity type is stored, compared and serialized as one of these int codes.
   */
  public static final int APPLICATION_IDENTITY = 0;
  public static final int DATASTORE_IDENTITY = 1;
  public static final int NONDURABLE_IDENTITY = 2;

  /**
   * Creates a metadata object for the class with the specified name.
   * A null identity class or table name is stored as "null"; a null detachable
   * value means detachable.
   */
  public ClassMetadata(String name,String identityClass,int identity,
                       String tableName, String detachable) {
    this.name=name;
    // writeUTF throws NullPointerException on null, so a missing identity class or table name is
    // kept as the string "null".
    this.identityClassName= identityClass == null ? "null" : identityClass;
    identityType=identity;
    this.tableName= tableName == null ? "null" : tableName;
    // Null means detachable. Any other string is true only if it equals "true", ignoring case.
    this.detachable=detachable == null ? true : Boolean.valueOf(detachable).booleanValue();
  }

  void setPackage(PackageMetadata packageMetadata) {
    this.packageMetadata=packageMetadata;
    String packageName= packageMetadata.getName();
    // An empty package name gives no leading dot. Package "a.b" with name "C" gives "a.b.C".
    if(packageName.equals("")) {
      qualifiedName=packageName;
    } else {
      qualifiedName= packageName + ".";
    }
    qualifiedName+=name;
  }

  public PackageMetadata getPackageMetadata() {
    return packageMetadata;
  }

  /**
   * Finds metadata for the named field in the class.
   * @return a metadata object for the field
   * or null if the field is not found.
   */
  public FieldMetadata findField(String fieldName) {
    // This is a linear search returning the first field whose name matches.
    Iterator fieldIterator=fields.iterator();
    while(fieldIterator.hasNext()) {
      FieldMetadata fieldMetadata=(FieldMetadata)fieldIterator.next();
      if(fieldMetadata.getFieldName().equals(fieldName))
        return fieldMetadata;
    }
    return null;
  }

  public List getFields() {
    return fields;
  }

  public List getKeyFields() {
    // The list is built once. Fields added or replaced afterwards are not reflected in it.
    if (keyFields==null) {
      keyFields=new ArrayList();
      Iterator fieldIterator=fields.iterator();
      while(fieldIterator.hasNext()) {
        FieldMetadata fieldMetadata=(FieldMetadata)fieldIterator.next();
        if(fieldMetadata.isPrimaryKey()) {
          keyFields.add(fieldMetadata);
        }
      }
    }
    return keyFields;
  }

  /**
   * Fields are numbered 0, 1, 2 in list order. addField assigns no number.
   */
  public void setFields(List fields) {
    this.fields = fields;
    int fieldNumber=0;
    Iterator fieldIterator=this.fields.iterator();
    while(fieldIterator.hasNext()) {
      FieldMetadata fieldMetadata=(FieldMetadata)fieldIterator.next();
      fieldMetadata.setFieldNumber(fieldNumber++);
    }
  }

  /**
   * Returns the name of this class.
   */
  public String getName() {
    return name;
  }

  public int getIdentityType() {
    return identityType;
  }

  public void setIdentityType(int identityType) {
    this.identityType = identityType;
  }

  public boolean isApplicationIdentity() {
    return identityType == APPLICATION_IDENTITY;
  }

  public boolean isDatastoreIdentity() {
    return identityType == DATASTORE_IDENTITY;
  }

  public boolean isNonDurableIdentity() {
    return identityType == NONDURABLE_IDENTITY;
  }

  public String getTableName() {
    return tableName;
  }

  public String getQualifiedTableName() {
    // The result is cached once computed. A null table name returns null and is not cached.
    if(qualifiedTableName==null) {
      if(tableName==null || tableName.equals("null")) {
        return null;
      }
      // A table name without a dot gets the package name prefixed, so package "a.b" and table "T"
      // give "a.b.T". The package must already be set.
      if(tableName.indexOf('.')==-1) {
        qualifiedTableName=packageMetadata.getName()+"."+tableName;
      } else {
        qualifiedTableName=tableName;
      }
    }
    return qualifiedTableName;
  }

  public boolean getDetachable() {
    return detachable;
  }


  /**
   * Returns the name of the identity class for this class,
   * or "null" if none was given.
   */
  public String getIdentityClassName() {
    return identityClassName;
  }

  /**
   * Returns the metadata object for the superclass of this class
   * or null if this class does not extend anything.
   */
  public ClassMetadata getSuperClass() {
    return superClass;
  }

  /**
   * Sets the superclass metadata for this class.
   */
  public void setSuperClass(ClassMetadata superClassMetadata) {
    superClass=superClassMetadata;
    // Each call adds this class to the superclass's subclass list, so calling it twice with the
    // same superclass adds it twice.
    if(superClass!=null) {
      superClassMetadata.addSubclass(this);
    }
  }

  public void addField(FieldMetadata field) {
    fields.add(field);
  }

  public boolean containsField(FieldMetadata field) {
    return fields.contains(field);
  }


  /**
   * Returns a string representation of this class metadata.
   * The string representation is a concatenation of
   * <ul>
   * <li> qualified name
   * <li> " extends " if there is a superclass
   * <li> superclass qualified name if there is a superclass
   * <li> extensions, using {@link ExtensibleMetadata#toString ExtensibleMetadata.toString()}
   * <li> " in package "
   * <li> package
   * </ul>
   * ex : <pre>
   * my.package.Too extends my.package.Bar[a->b] in package my.package</pre>
   */
  public String toString() {
    StringBuffer buffer=new StringBuffer();
    buffer.append(getQualifiedName());
    if(superClass!=null) {
      buffer.append(" extends ");
      buffer.append(superClass.getQualifiedName());
    }
    buffer.append(super.toString());
    buffer.append(" in package ");
    buffer.append(packageMetadata);
    return buffer.toString();
  }

  /**
   * Returns the qualified name for this class (package+name).
   */
  public String getQualifiedName() {
    return qualifiedName;
  }

  /**
   * Returns true if the corresponding java class is abstract.
   */
  public boolean isAbstract() {
    loadClass();
    return abstractClass;
  }

  /**
   * Equality and hash use only the qualified name. setPackage must run before instances are put in
   * hashed collections.
   */
  public boolean equals(Object o) {
    ClassMetadata other=(ClassMetadata)o;
    return qualifiedName.equals(other.qualifiedName);
  }

  public int hashCode() {
    return qualifiedName.hashCode();
  }

  /**
   * Returns the subclasses of this class.
   */
  public List getSubclasses() {
    return subclasses;
  }

  public Class getJavaClass() {
    loadClass();
    return javaClass;
  }

  /**
   * Load javaClass and set abstractClass.
   */
  private void loadClass() {
    // A null javaClass marks "not loaded yet". The class is loaded once, initialized, through the
    // context class loader. A missing class becomes JDOFatalUserException.
    if(javaClass==null) {
      try {
        javaClass=Class.forName(getQualifiedName(), true ,Thread.currentThread().getContextClassLoader());
        abstractClass=Modifier.isAbstract(javaClass.getModifiers());
      } catch(ClassNotFoundException classNotFound) {
        throw new JDOFatalUserException(classNotFound.getMessage(),classNotFound);
      }
    }
  }

  private void addSubclass(ClassMetadata subclass) {
    subclasses.add(subclass);
  }

  ////1/ XML dumping ////////////////////////////////////////////////////////

  public void writeXml(XmlWriter xw) {
    xw.startElement("class-d");
    // The fromXML attribute carries the modified flag.
    xw.addAttribute("fromXML", getModified()?"true":"false");
    xw.addAttribute("name",getName());
    if(superClass!=null) {
      xw.addAttribute("superclass",superClass.getQualifiedName());
    }
    super.writeXml(xw);
    Iterator subclassIterator=subclasses.iterator();
    while(subclassIterator.hasNext()) {
      ClassMetadata subclass=(ClassMetadata)subclassIterator.next();
      xw.startElement("subclass");
      xw.commentCurrent();
      xw.addAttribute("name",subclass.getQualifiedName());
      xw.endElement();
    }
    Iterator fieldIterator=getFields().iterator();
    while(fieldIterator.hasNext()) {
      FieldMetadata fm=(FieldMetadata)fieldIterator.next();
      fm.writeXml(xw);
    }
    xw.endElement();
  }

  /**
   * Application identity needs at least one primary key field. Datastore and nondurable identity
   * must have none.
   */
  public void validate() {    
    boolean hasKey=false;

    Iterator iterator=fields.iterator();
    while (iterator.hasNext()) {
      FieldMetadata fieldMetadata=(FieldMetadata)iterator.next();
      if (fieldMetadata.isPrimaryKey()) {
        hasKey=true;
        break;
      }
    }
    if (hasKey && !isApplicationIdentity()) {
      throw new JDOFatalUserException("Primary key should not be provided in non application identity mode");
    } else if (!hasKey && isApplicationIdentity()) {
      throw new JDOFatalUserException("Primary key should be provided in application identity mode");
    }
  }

  /**
   * The superclass and subclasses are written as objects, so serializing one class carries its
   * whole hierarchy. readExternal must match this order.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeLong(1L); // version number
    out.writeUTF(name);
    out.writeInt(identityType);
    out.writeUTF(tableName);
    out.writeUTF(identityClassName);
    out.writeUTF(qualifiedName);
    out.writeBoolean(detachable);
    out.writeObject(fields);
    out.writeObject(packageMetadata);
    out.writeObject(superClass);
    out.writeObject(subclasses);
    super.writeExternal(out);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    in.readLong(); // version number
    name=in.readUTF();
    identityType=in.readInt();
    tableName=in.readUTF();
    identityClassName=in.readUTF();
    qualifiedName=in.readUTF();
    detachable=in.readBoolean();
    fields=(List)in.readObject();
    packageMetadata=(PackageMetadata)in.readObject();
    superClass=(ClassMetadata)in.readObject();
    subclasses=(List)in.readObject();
    super.readExternal(in);
  }

   
  /**
   * Transient caches are rebuilt on demand after deserialization. capableClass stays null until
   * setCapableClass is called again.
   */
  private transient String qualifiedTableName;
  private transient Class javaClass;
  private transient boolean abstractClass;
  private PackageMetadata packageMetadata;
  private String name;
  private int identityType;
  private String tableName;
  private boolean detachable;
  private String identityClassName;
  private String qualifiedName;
  /**
   * The lists are ready for both constructors; readExternal replaces them.
   */
  private List fields= new ArrayList();
  /**
   * This is constructed from fields, whenever getKeyFields() is
   * called for the first time (lazy construction). This may happen
   * at runtime after deserializing this object.
   */
  private List keyFields;
  private ClassMetadata superClass;
  private List subclasses= new ArrayList();
  private transient Class capableClass;

  public Class getCapableClass() {
    return capableClass;
  }

  public void setCapableClass(Class capableClass) {
    this.capableClass = capableClass;
  }

  /**
   * Constructor used to reconstruct a class metadata from its
   * serialized form (see its external form).
   *
   */
  public ClassMetadata() {
  }

  static final long versionUID = -3329213482555897743L;

  /**
   * The inheritance mapping of this class: the "valbedor.sql-relation-mapping" extension
   * (for example "single-table"), inherited ones included, or null when none is set.
   */
  public String getInheritance() {
    return getExtensionValue("valbedor.sql-relation-mapping", true);
  }
}
