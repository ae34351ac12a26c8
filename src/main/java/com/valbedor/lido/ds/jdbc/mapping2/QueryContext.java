/*
 * Mutable holder for the state gathered while building one query over a mapped class: the
 * candidate class, its metadata and mapper, alias and naming details, and lists of fields,
 * parameters, selected, link and join fields, ordering, conditions and aliases. Its fields are
 * package-private and filled directly by other classes in this package.
 */
package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.link.mapper.LinkFieldMapper;
import com.valbedor.lido.metadata.ClassMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QueryContext {
    ClassMetadata classMetadata = null;
    Class candidateClass;
    MemberMapping mapper = null;
    String mapperName = null;
    String alias;
    DuplicateStrategy oidClass;
    Renamer renamer;
    boolean identity;
    boolean unnamed;
    boolean related;
    ArrayList mapperList = new ArrayList();
    ArrayList fields = new ArrayList();
    List parameters = new ArrayList();
    List selectFields = new ArrayList();
    ArrayList linkFields = new ArrayList();
    ArrayList joinFields = new ArrayList();
    ArrayList ordering = new ArrayList();
    ArrayList conditions = new ArrayList();
    Map aliases = new HashMap();

    /**
     * Each array helper copies its list into a typed array, so the list must hold only elements of
     * that type or toArray throws ArrayStoreException.
     */
    SimpleFieldMapper[] getFieldArray() {
        return (SimpleFieldMapper[]) fields.toArray(new SimpleFieldMapper[fields.size()]);
    }

    ManyFieldMapper[] getParameterArray() {
        return (ManyFieldMapper[]) parameters.toArray(new ManyFieldMapper[parameters.size()]);
    }

    SimpleFieldMapper[] getSelectFieldArray() {
        return (SimpleFieldMapper[]) selectFields.toArray(new SimpleFieldMapper[selectFields.size()]);
    }

    LinkFieldMapper[] getLinkFieldArray() {
        return (LinkFieldMapper[]) linkFields.toArray(new LinkFieldMapper[linkFields.size()]);
    }

    /**
     * Reads joinFields, not fields.
     */
    FieldMapper[] getFieldsList() {
        return (FieldMapper[]) joinFields.toArray(new FieldMapper[joinFields.size()]);
    }

    public MemberMapping[] getMapperArray() {
        return (MemberMapping[]) mapperList.toArray(new MemberMapping[mapperList.size()]);
    }

}
