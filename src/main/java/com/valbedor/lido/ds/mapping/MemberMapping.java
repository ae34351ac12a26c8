/*
 * Declares a member-level mapping that points back to its ClassMapping and to an owner member, and
 * holds child and key members. It groups field mappers into simple, indexed, owned, mapped, value,
 * many-valued and reference arrays, filled through the add and set methods. Per-member state is
 * reached through getValues, reset and getPersistable. formatField renders a value for SQL with an
 * escape flag.
 */
package com.valbedor.lido.ds.mapping;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.sql.SqlWriter;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;

import javax.jdo.spi.PersistenceCapable;

public interface MemberMapping {
    ClassMapping getClassMapping();

    DuplicateStrategy getSchemaBuilder();

    String getName();

    FieldMapper getField(String fieldname);

    LinkFieldMapper  getDatastoreFor(String aField);

    SimpleFieldMapper getFieldMapping(String fieldname);
    ManyFieldMapper getFieldProperty(String aName);

    // the persistable member
    Class getJavaType();

    // this is for class metadata here
    String getColumnName(); //activate only on class meta data
    /**
     * getOwner returns another MemberMapping, so members can be chained, while getMembers and
     * getKeyMembers return the children.
     */
    MemberMapping getOwner();

    // all of this came from meta data
    MemberMapping[] getMembers();
    MemberMapping[] getKeyMembers();
    SimpleFieldMapper[] getFieldMappings();

    FieldMapper[] getIndexedFields();//owned + reference fields for primary key
    FieldMapper[] getOwnedFields();//owned fields,for copying mapping
    FieldMapper[] getMappedFields();//these field needs a valued buffer at initialization

    SimpleFieldMapper[] getValueFields(); //this is for fetching only
    ManyFieldMapper[] getFieldProperties();

    LinkFieldMapper[] getReferences();

    void addMember(MemberMapping aMapping);

    void addMembers(MemberMapping[] aMapping);
    void addFieldMappings(SimpleFieldMapper[] aMapping);
    void addIndexedFields(FieldMapper[] fields);

    void setKey(boolean  key);

    void setListener(Logger listener);

    void addFieldProperties(ManyFieldMapper[] field);
    void addReferences(LinkFieldMapper[] fields);

    String formatField(SqlWriter handler, Object value, BasePersistenceManager currentpm, boolean escape);
    KeyFieldManager   getValues();
    void reset();

    PersistenceCapable getPersistable();

    LinkFieldMapper createReference(MappingFactory mappingFactory, String fieldName, String type);

    boolean isKey();

    boolean isReversed();

    /**
     * Takes the full simple-field array and returns an array of the same type that
     * getFieldMappings returns.
     */
    SimpleFieldMapper[] filterFieldMappings(SimpleFieldMapper[] allsimplefields);

    Renamer getRenamer();

    void setClassMapping(ClassMapping classmapping);

	/**
	 * attachToClass and setClassMapping both take a ClassMapping but are declared as separate
	 * operations.
	 */
	void attachToClass(ClassMapping classmapping);

	void setFieldMappings(SimpleFieldMapper[] fields);

	void setMappedFields(FieldMapper[] memberfields);
}
