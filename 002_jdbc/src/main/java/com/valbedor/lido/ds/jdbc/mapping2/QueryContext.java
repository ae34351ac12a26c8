package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.common.ClassMapping;
import com.valbedor.lido.ds.common.oid.OidType;
import com.valbedor.lido.ds.common.field.Column;
import com.valbedor.lido.ds.common.field.ColumnRef;
import com.valbedor.lido.ds.common.field.Parameter;
import com.valbedor.lido.ds.common.field.relation.RelationField;
import com.valbedor.lido.metadata.ClassMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class QueryContext {
    ClassMetadata classMetadata = null;
    Class candidateClass;
    ClassMapping mapper = null;
    String mapperName = null;
    String alias;
    OidType oidClass;
    Renamer renamer;
    boolean distinct;
    boolean fetchAll;
    boolean readOnly;
    ArrayList mapperList = new ArrayList();
    ArrayList fields = new ArrayList();
    ArrayList parameters = new ArrayList();
    ArrayList selectFields = new ArrayList();
    ArrayList linkFields = new ArrayList();
    ArrayList joinFields = new ArrayList();
    ArrayList ordering = new ArrayList();
    ArrayList conditions = new ArrayList();
    Map aliases = new HashMap();

    Column[] getFieldArray() {
        return (Column[]) fields.toArray(new Column[fields.size()]);
    }

    Parameter[] getParameterArray() {
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    Column[] getSelectFieldArray() {
        return (Column[]) selectFields.toArray(new Column[selectFields.size()]);
    }

    RelationField[] getLinkFieldArray() {
        return (RelationField[]) linkFields.toArray(new RelationField[linkFields.size()]);
    }

    ColumnRef[] getFieldsList() {
        return (ColumnRef[]) joinFields.toArray(new ColumnRef[joinFields.size()]);
    }

    public ClassMapping[] getMapperArray() {
        return (ClassMapping[]) mapperList.toArray(new ClassMapping[mapperList.size()]);
    }

}
