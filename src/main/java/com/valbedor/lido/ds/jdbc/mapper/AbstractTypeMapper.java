/*
 * Holds the mapping of one persistent class to its table: its class, type and table names, its
 * place in the inheritance tree, its field mappers grouped by kind, its key information and the
 * stores and strategy it works with. Setters fill this state, and the MemberMapping methods at the
 * bottom reach the same fields through those setters and getters under the interface's names.
 * Binding takes two passes in order: setClassMapping stores the class mapping and runs initialize,
 * then attachToClass resolves references and collection fields. Subclasses supply initialize, the
 * resolve steps, field filtering, value formatting, reference creation and printing.
 */
package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;

import java.util.ArrayList;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

public abstract class AbstractTypeMapper implements MemberMapping {
    protected Class              pcClass;
    /**
     * Prototype instance built by initialize, from the class itself or, failing that, from one of
     * its subtypes.
     */
    protected PersistenceCapable pcInstance;
    protected String             typeName;
    protected String             tableName;
    /**
     * Kept as passed to setSubTypes; concreteSubTypes is derived there from it, leaving out each
     * subtype whose isReversed is true.
     */
    protected MemberMapping[]       subTypes;
    protected MemberMapping         parent;
    protected MemberMapping[]       concreteSubTypes;
    protected FieldMapper[]        attributes;
    protected FieldMapper[]        inheritedAttributes;
    protected SimpleFieldMapper[]           identityFields;
    protected LinkFieldMapper[]   referenceFields;
    protected SimpleFieldMapper[]           simpleFields;
    protected ManyFieldMapper[]        manyFields;
    protected KeyFieldManager        mappingInfo;
    protected JdbcMappingManager store;
    protected BasePersistenceManager context;
    /**
     * Strategy that JdbcTypeMapper uses to build the key, format values, create reference fields
     * and flatten simple fields; setMappingRegistry and setOidColumn both set it.
     */
    protected DuplicateStrategy    mappingRegistry;
    protected boolean            isDS;
    /**
     * JdbcTypeMapper.initialize sets this when the class gives no instance and one is borrowed
     * from a subtype; isReversed reports it.
     */
    protected boolean            usesFallback;
	protected Renamer renamer;
    /**
     * The inheritance mapping named in the class metadata, or null.
     */
    protected String             inheritance;
 

    /**
     * All fields start null, so the arrays must be set before the find and resolve methods run:
     * they read .length with no null check.
     */
    protected AbstractTypeMapper() {
    } 


  /** 
   * Cherche parmi les sous-types une instance pouvant être instanciee
   */
  static protected PersistenceCapable createPersistenceInstance(MemberMapping tm) {
    PersistenceCapable pc_result = null;
    MemberMapping[] subTypes = tm.getMembers();

    // Depth-first in array order: each subtype's class is tried directly, and only on a null
    // result are that subtype's own subtypes searched before the next sibling. For A with subtypes
    // [B, C], where B gives null and B has subtype D, the result is D's instance and C is never
    // tried; a type with no subtypes, or whose whole tree gives null, yields null.
    for (int i = 0; i < subTypes.length; i++) {
      MemberMapping subType = subTypes[i];
      Class pcClass1 = subType.getJavaType();
      pc_result = JDOImplHelper.getInstance().newInstance(pcClass1, null);

      if (pc_result != null) {
        break;
      } else {
        pc_result = createPersistenceInstance(subType);
        if (pc_result != null) {
          break;
        }
      }
    }

    return pc_result;
  } 


  /**
   * Linear scan that returns the first mapper with that field name, or null when none matches; a
   * null attributeName throws NullPointerException, since equals is called on it.
   */
  public FieldMapper findAttribute(String attributeName) {
    int length = attributes.length;

    for (int i = 0; i < length; i++) {
      FieldMapper a = attributes[i];
      if (attributeName.equals(a.getFieldName())) {
        return a;
      }
    } 

    return null;
  } 


  /**
   * Same scan over referenceFields; the cast requires each reference mapper to also be a
   * FieldMapper, or it throws ClassCastException.
   */
  public LinkFieldMapper findReferenceField(String fieldName) {
    int length = referenceFields.length;

    for (int i = 0; i < length; i++) {
      LinkFieldMapper f = referenceFields[i];
      if (fieldName.equals(((FieldMapper) f).getFieldName())) {
        return f;
      }
    } 

    return null;
  } 


  /**
   * Same scan and cast as findReferenceField, over simpleFields.
   */
  public SimpleFieldMapper findSimpleField(String fieldName) {
    int length = simpleFields.length;

    for (int i = 0; i < length; i++) {
      SimpleFieldMapper f = simpleFields[i];
      if (fieldName.equals(((FieldMapper) f).getFieldName())) {
        return f;
      }
    } 

    return null;
  } 


  /**
   * Same scan and cast as findReferenceField, over manyFields.
   */
  public ManyFieldMapper findManyField(String fieldName) {
    int length = manyFields.length;

    for (int i = 0; i < length; i++) {
      ManyFieldMapper f = manyFields[i];
      if (fieldName.equals(((FieldMapper) f).getFieldName())) {
        return f;
      }
    } 

    return null;
  } 


  public Class getPcClass() {
    return pcClass;
  } 


  public PersistenceCapable getPcInstance() {
    return pcInstance;
  } 


  public String getTypeName() {
    return typeName;
  } 


  public String getTableName() {
    return tableName;
  } 


  public MemberMapping getParent() {
    return parent;
  } 


  public MemberMapping[] getSubTypes() {
    return subTypes;
  } 


  public MemberMapping[] getConcreteSubTypes() {
    return concreteSubTypes;
  } 


  public FieldMapper[] getAttributes() {
    return attributes;
  } 


  /**
   * Here the same array as getAttributes; JdbcReversedTypeMapper overrides it to put reference
   * columns in front, and getIndexedFields reads through this method.
   */
  public FieldMapper[] getAllAttributes() {
    return attributes;
  } 


  public FieldMapper[] getInheritedAttributes() {
    return inheritedAttributes;
  } 


  public SimpleFieldMapper[] getIdentityFields() {
    return identityFields;
  } 


  public LinkFieldMapper[] getReferenceFields() {
    return referenceFields;
  } 


  public SimpleFieldMapper[] getSimpleFields() {
    return simpleFields;
  } 


  public ManyFieldMapper[] getManyFields() {
    return manyFields;
  } 


  public KeyFieldManager getMappingInfo() {
    return mappingInfo;
  } 


  public ClassMapping getStore() {
    return store;
  } 


  public DuplicateStrategy getMappingRegistry() {
    return mappingRegistry;
  } 


  public BasePersistenceManager getContext() {
    return context;
  } 


  public boolean isDS() {
    return isDS;
  } 


  public boolean usesFallback() {
    return usesFallback;
  } 


  public Renamer getRenamer() {
    return renamer;
  } 


  public void setPcClass(Class clazz) {
    pcClass = clazz;
  } 


  public void setPcInstance(PersistenceCapable persistenceCapable) {
    pcInstance = persistenceCapable;
  } 


  public void setTypeName(String string) {
    typeName = string;
  } 


  public void setTableName(String string) {
    tableName = string;
  } 


  public void setParent(MemberMapping type) {
    parent = type;
  } 


  /**
   * The filter reads each subtype's isReversed at this call, so a flag that initialize sets later
   * is not reflected here. Example: three subtypes of which one reports true give a
   * concreteSubTypes of the other two, in their order; with none reversed the two fields hold the
   * same array. A null types throws NullPointerException.
   */
  public void setSubTypes(MemberMapping[] types) {
    ArrayList concretes = new ArrayList(types.length);

    for (int i = 0; i < types.length; i++) {
      MemberMapping type = types[i];
      if (!type.isReversed()) {
        concretes.add(type);
      }
    } 

    subTypes = types;

    if (concretes.size() == types.length) {
      concreteSubTypes = subTypes;
    } else {
      concreteSubTypes = (MemberMapping[]) concretes.toArray(new MemberMapping[concretes.size()]);
    }
  } 


  public void setAttributes(FieldMapper[] fields) {
    attributes = fields;
  } 


  public void setInheritedAttributes(FieldMapper[] columns) {
    inheritedAttributes = columns;
  } 


  public void setIdentityFields(SimpleFieldMapper[] fields) {
    identityFields = fields;
  } 


  public void setReferenceFields(LinkFieldMapper[] fields) {
    referenceFields = fields;
  } 


  public void setSimpleFields(SimpleFieldMapper[] fields) {
    simpleFields = fields;
  } 


  public void setManyFields(ManyFieldMapper[] fields) {
    manyFields = fields;
  } 


  public void setMappingInfo(KeyFieldManager mapperInfo) {
    mappingInfo = mapperInfo;
  } 


  public void setStore(JdbcMappingManager s) {
    store = s;
  } 


  public void setMappingRegistry(DuplicateStrategy registry) {
    mappingRegistry = registry;
  } 


  public void setContext(BasePersistenceManager c) {
    context = c;
  } 


  public void setDS(boolean b) {
    isDS = b;
  } 


  public void setUsesFallback(boolean fallback) {
    usesFallback = fallback;
  } 


  public void setRenamer(Renamer rrenamer) {
    renamer = rrenamer;
  } 


  /**
   * Steps left to each concrete mapper; the MemberMapping methods below call them as setListener,
   * setClassMapping, attachToClass, filterFieldMappings, formatField and createReference.
   */
  abstract public void printMapping(Logger logger);
  abstract public void initialize();
  
  abstract public void resolveManyFields(ClassMapping manager);
  abstract public void resolveReferences(ClassMapping manager);
  
  abstract public SimpleFieldMapper[] mapFields(SimpleFieldMapper[] fields);
  
  abstract public String formatValue(SqlWriter type, Object value,
      BasePersistenceManager context1, boolean rValue);
  abstract public LinkFieldMapper createReferenceField(MappingFactory link, String name, String attribute);


  /**
   * The oid strategy of the class is its mapping registry.
   */
  public void setOidColumn(DuplicateStrategy registry) {
    setMappingRegistry(registry);
  }

  public void setInheritance(String inheritanceMapping) {
    inheritance = inheritanceMapping;
  }

  //----------------------
  // - MemberMapping: the names the mapping layer calls, over the arrays above
  //----------------------

  public ClassMapping getClassMapping() {
    return getStore();
  }

  public DuplicateStrategy getSchemaBuilder() {
    return getMappingRegistry();
  }

  public String getName() {
    return getTypeName();
  }

  /**
   * getField, getDatastoreFor, getFieldMapping and getFieldProperty each return null when no field
   * of that kind has the name.
   */
  public FieldMapper getField(String fieldname) {
    return findAttribute(fieldname);
  }

  public LinkFieldMapper getDatastoreFor(String aField) {
    return findReferenceField(aField);
  }

  public SimpleFieldMapper getFieldMapping(String fieldname) {
    return findSimpleField(fieldname);
  }

  public ManyFieldMapper getFieldProperty(String aName) {
    return findManyField(aName);
  }

  public Class getJavaType() {
    return getPcClass();
  }

  /**
   * The table of the class.
   */
  public String getColumnName() {
    return getTableName();
  }

  public MemberMapping getOwner() {
    return getParent();
  }

  public MemberMapping[] getMembers() {
    return getSubTypes();
  }

  public MemberMapping[] getKeyMembers() {
    return getConcreteSubTypes();
  }

  /**
   * The key fields (the primary key index and the key built in initialize).
   */
  public SimpleFieldMapper[] getFieldMappings() {
    return getIdentityFields();
  }

  /**
   * Goes through getAllAttributes, so a subclass override of that method changes what this
   * returns.
   */
  public FieldMapper[] getIndexedFields() {
    return getAllAttributes();
  }

  public FieldMapper[] getOwnedFields() {
    return getInheritedAttributes();
  }

  /**
   * Every field of the class, in declaration order: the columns of its table.
   */
  public FieldMapper[] getMappedFields() {
    return getAttributes();
  }

  /**
   * Every simple field of the class.
   */
  public SimpleFieldMapper[] getValueFields() {
    return getSimpleFields();
  }

  public ManyFieldMapper[] getFieldProperties() {
    return getManyFields();
  }

  public LinkFieldMapper[] getReferences() {
    return getReferenceFields();
  }

  /**
   * Sets the mapping of the superclass.
   */
  public void addMember(MemberMapping aMapping) {
    setParent(aMapping);
  }

  public void addMembers(MemberMapping[] aMapping) {
    setSubTypes(aMapping);
  }

  /**
   * Fills identityFields, the array getFieldMappings returns; setFieldMappings instead fills
   * simpleFields.
   */
  public void addFieldMappings(SimpleFieldMapper[] aMapping) {
    setIdentityFields(aMapping);
  }

  public void addIndexedFields(FieldMapper[] fields) {
    setInheritedAttributes(fields);
  }

  public void setKey(boolean key) {
    setDS(key);
  }

  /**
   * Writes the mapping to the logger.
   */
  public void setListener(Logger listener) {
    // The logger is not kept: the mapping is written once, at this call.
    printMapping(listener);
  }

  public void addFieldProperties(ManyFieldMapper[] field) {
    setManyFields(field);
  }

  public void addReferences(LinkFieldMapper[] fields) {
    setReferenceFields(fields);
  }

  public String formatField(SqlWriter handler, Object value, BasePersistenceManager currentpm, boolean escape) {
    return formatValue(handler, value, currentpm, escape);
  }

  public KeyFieldManager getValues() {
    return getMappingInfo();
  }

  /**
   * Nothing is left to complete once the sub-mappings are set: setSubTypes derives the concrete
   * ones.
   */
  public void reset() {
  }

  public PersistenceCapable getPersistable() {
    return getPcInstance();
  }

  public LinkFieldMapper createReference(MappingFactory mappingFactory, String fieldName, String type) {
    return createReferenceField(mappingFactory, fieldName, type);
  }

  public boolean isKey() {
    return isDS();
  }

  /**
   * True when the class itself gives no instance (initialize borrowed one from a subtype): it
   * holds no rows of its own to look up.
   */
  public boolean isReversed() {
    return usesFallback();
  }

  /**
   * Hands the whole array to mapFields, which JdbcTypeMapper passes on to the registry's
   * flattenFields.
   */
  public SimpleFieldMapper[] filterFieldMappings(SimpleFieldMapper[] allsimplefields) {
    return mapFields(allsimplefields);
  }

  /**
   * First of the two binding passes: every mapper gets its class mapping and builds its key and
   * prototype instance, which the references resolved in attachToClass read from their targets.
   */
  public void setClassMapping(ClassMapping classmapping) {
    // Throws ClassCastException when the class mapping is not a JdbcMappingManager; the store is
    // set before initialize runs, so initialize already sees it through getStore.
    setStore((JdbcMappingManager) classmapping);
    initialize();
  }

  /**
   * Second binding pass: references and collection fields are resolved against the class mapping.
   */
  public void attachToClass(ClassMapping classmapping) {
    // References are resolved before collection fields; JdbcReversedTypeMapper overrides this with
    // a single resolveReferences call that does both.
    resolveReferences(classmapping);
    resolveManyFields(classmapping);
  }

  /**
   * Fills simpleFields, which getValueFields and findSimpleField read, not the identityFields that
   * getFieldMappings returns.
   */
  public void setFieldMappings(SimpleFieldMapper[] fields) {
    setSimpleFields(fields);
  }

  public void setMappedFields(FieldMapper[] memberfields) {
    setAttributes(memberfields);
  }
}
