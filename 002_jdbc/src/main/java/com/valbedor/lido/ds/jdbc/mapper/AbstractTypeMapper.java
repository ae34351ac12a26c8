package com.valbedor.lido.ds.jdbc.mapper;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.core.MappingManager;
import com.valbedor.lido.ds.core.TypeMapper;
import com.valbedor.lido.ds.core.bind.BindContext;
import com.valbedor.lido.ds.core.context.StoreContext;
import com.valbedor.lido.ds.core.field.Column;
import com.valbedor.lido.ds.core.field.ColumnRef;
import com.valbedor.lido.ds.core.field.ManyField;
import com.valbedor.lido.ds.core.field.MappedField;
import com.valbedor.lido.ds.core.field.link.ReferenceLink;
import com.valbedor.lido.ds.core.field.reference.ReferenceField;
import com.valbedor.lido.ds.core.registry.MappingRegistry;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.internal.PersistenceContext;
import com.valbedor.lido.internal.trace.Logger;

import java.util.ArrayList;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

/**
 * Per-type mapping state, filled through the setters. The finders scan their array linearly and
 * throw a NullPointerException if that array was never set.
 */
public abstract class AbstractTypeMapper implements TypeMapper {
    protected Class              pcClass;
    protected PersistenceCapable pcInstance;
    protected String             typeName;
    protected String             tableName;
    protected TypeMapper[]       subTypes;
    protected TypeMapper         parent;
    protected TypeMapper[]       concreteSubTypes;
    protected ColumnRef[]        attributes;
    protected ColumnRef[]        inheritedAttributes;
    protected Column[]           identityFields;
    protected ReferenceField[]   referenceFields;
    protected Column[]           simpleFields;
    protected ManyField[]        manyFields;
    protected BindContext        mappingInfo;
    protected JdbcMappingManager store;
    protected PersistenceContext context;
    protected MappingRegistry    mappingRegistry;
    protected boolean            isDS;
    protected boolean            usesFallback;
	protected Renamer renamer;
 

    protected AbstractTypeMapper() {
    } 


  /** 
   * Cherche parmi les sous-types une instance pouvant être instanciee
   */
  static protected PersistenceCapable createPersistenceInstance(TypeMapper tm) {
    // Depth-first search. The first subtype whose class yields an instance wins. If a subtype
    // yields none, its own subtypes are searched before the next sibling. Returns null when no
    // type in the tree yields one, including when there are no subtypes.
    PersistenceCapable pc_result = null;
    TypeMapper[] subTypes = tm.getSubTypes();

    for (int i = 0; i < subTypes.length; i++) {
      TypeMapper subType = subTypes[i];
      Class pcClass1 = subType.getPcClass();
      // A null result here is treated as "cannot instantiate this class" and falls through to the
      // subtype's own children.
      pc_result = JDOImplHelper.getInstance().newInstance(pcClass1, null);

      if (pc_result != null) {
        break;
      } else {
        pc_result = createPersistenceInstance(subType);
      }
    }

    return pc_result;
  } 


  /**
   * Exact, case-sensitive match on the name, and null when nothing matches. Only the mapper's own
   * attributes are searched, not inherited ones. A null name throws.
   */
  public ColumnRef findAttribute(String attributeName) {
    int length = attributes.length;

    for (int i = 0; i < length; i++) {
      ColumnRef a = attributes[i];
      if (attributeName.equals(a.getName())) {
        return a;
      }
    } 

    return null;
  } 


  public ReferenceField findReferenceField(String fieldName) {
    int length = referenceFields.length;

    for (int i = 0; i < length; i++) {
      ReferenceField f = referenceFields[i];
      // Each reference field must also be a ColumnRef, otherwise the cast throws
      // ClassCastException.
      if (fieldName.equals(((ColumnRef) f).getName())) {
        return f;
      }
    } 

    return null;
  } 


  public Column findSimpleField(String fieldName) {
    int length = simpleFields.length;

    for (int i = 0; i < length; i++) {
      Column f = simpleFields[i];
      // Each simple field must also be a MappedField to expose its name.
      if (fieldName.equals(((MappedField) f).getName())) {
        return f;
      }
    } 

    return null;
  } 


  public ManyField findManyField(String fieldName) {
    int length = manyFields.length;

    for (int i = 0; i < length; i++) {
      ManyField f = manyFields[i];
      // Each many field must also be a MappedField to expose its name.
      if (fieldName.equals(((MappedField) f).getName())) {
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


  public TypeMapper getParent() {
    return parent;
  } 


  public TypeMapper[] getSubTypes() {
    return subTypes;
  } 


  public TypeMapper[] getConcreteSubTypes() {
    return concreteSubTypes;
  } 


  public ColumnRef[] getAttributes() {
    return attributes;
  } 


  /**
   * Same array as getAttributes here. JdbcReversedTypeMapper overrides this to put reference
   * columns first.
   */
  public ColumnRef[] getAllAttributes() {
    return attributes;
  } 


  public ColumnRef[] getInheritedAttributes() {
    return inheritedAttributes;
  } 


  public Column[] getIdentityFields() {
    return identityFields;
  } 


  public ReferenceField[] getReferenceFields() {
    return referenceFields;
  } 


  public Column[] getSimpleFields() {
    return simpleFields;
  } 


  public ManyField[] getManyFields() {
    return manyFields;
  } 


  public BindContext getMappingInfo() {
    return mappingInfo;
  } 


  public MappingManager getStore() {
    return store;
  } 


  public MappingRegistry getMappingRegistry() {
    return mappingRegistry;
  } 


  public PersistenceContext getContext() {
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


  public void setParent(TypeMapper type) {
    parent = type;
  } 


  /**
   * concreteSubTypes drops subtypes flagged usesFallback. Those flags are set in a subtype's
   * initialize, so subtypes initialized later are all counted as concrete. For example, three
   * types with one fallback give a concreteSubTypes of length 2.
   */
  public void setSubTypes(TypeMapper[] types) {
    ArrayList concretes = new ArrayList(types.length);

    for (int i = 0; i < types.length; i++) {
      TypeMapper type = types[i];
      if (!type.usesFallback()) {
        concretes.add(type);
      }
    } 

    subTypes = types;

    // With nothing dropped, both fields share one array instance, so writing into one changes the
    // other.
    if (concretes.size() == types.length) {
      concreteSubTypes = subTypes;
    } else {
      concreteSubTypes = (TypeMapper[]) concretes.toArray(new TypeMapper[concretes.size()]);
    }
  } 


  public void setAttributes(ColumnRef[] fields) {
    attributes = fields;
  } 


  public void setInheritedAttributes(ColumnRef[] columns) {
    inheritedAttributes = columns;
  } 


  public void setIdentityFields(Column[] fields) {
    identityFields = fields;
  } 


  public void setReferenceFields(ReferenceField[] fields) {
    referenceFields = fields;
  } 


  public void setSimpleFields(Column[] fields) {
    simpleFields = fields;
  } 


  public void setManyFields(ManyField[] fields) {
    manyFields = fields;
  } 


  public void setMappingInfo(BindContext mapperInfo) {
    mappingInfo = mapperInfo;
  } 


  public void setStore(JdbcMappingManager s) {
    store = s;
  } 


  public void setMappingRegistry(MappingRegistry registry) {
    mappingRegistry = registry;
  } 


  public void setContext(PersistenceContext c) {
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


  abstract public void printMapping(Logger logger);
  abstract public void initialize();
  
  abstract public void resolveManyFields(MappingManager manager);
  abstract public void resolveReferences(MappingManager manager);
  
  abstract public Column[] mapFields(Column[] fields);
  
  abstract public String formatValue(StoreContext type, Object value,
      PersistenceContext context1, boolean rValue);
  abstract public ReferenceField createReferenceField(ReferenceLink link, String name, String attribute);

}
