package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.api.renamer.DefaultRenamer;
import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.core.TypeMapper;
import com.valbedor.lido.ds.core.column.Column;
import com.valbedor.lido.ds.core.column.ColumnNamer;
import com.valbedor.lido.ds.core.field.CollectionFieldMapper;
import com.valbedor.lido.ds.core.field.ColumnRef;
import com.valbedor.lido.ds.core.field.MappedField;
import com.valbedor.lido.ds.core.field.SimpleFieldMapper;
import com.valbedor.lido.ds.core.field.factory.DefaultFieldMapperFactory;
import com.valbedor.lido.ds.core.field.factory.FieldMapperFactory;
import com.valbedor.lido.ds.core.field.reverse.ReverseLinkMapper;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.mapper.AbstractTypeMapper;
import com.valbedor.lido.ds.jdbc.mapper.JdbcReversedTypeMapper;
import com.valbedor.lido.ds.jdbc.mapper.JdbcTypeMapper;
import com.valbedor.lido.ds.jdbc.query.pool.impl.BatchConnectionPool;
import com.valbedor.lido.ds.jdbc.query.pool.impl.ConnectionPool;
import com.valbedor.lido.ds.jdbc.query.pool.impl.DirectConnectionPool;
import com.valbedor.lido.ds.jdbc.query.pool.impl.SimpleConnectionPool;
import com.valbedor.lido.ds.jdbc.query.pool.impl.TracingBatchConnectionPool;
import com.valbedor.lido.ds.jdbc.query.pool.impl.TracingConnectionPool;
import com.valbedor.lido.ds.jdbc.query2.QueryExecutor;
import com.valbedor.lido.internal.ClassResolver;
import com.valbedor.lido.internal.InstanceCache;
import com.valbedor.lido.internal.log.Logger2;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.ExtensionMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.MemberMetadata;
import com.valbedor.lido.metadata.Metadata;
import com.valbedor.lido.metadata.RelationMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;

public class MetadataMapper {

    private FieldMapperFactory fieldFactory;
    private JdbcMappingManager datastore;
    private AbstractDictionary sqlContext;
    /**
     * Static, but assigned by every constructor, so the most recently built instance decides the
     * resolver for all instances and for the static helpers. createConnectionPool, getPoolSize and
     * getConfiguration need an instance to have been built first.
     */
    private static ClassResolver configuration;
    private ColumnNamer columnNamer;
    private Renamer defaultRenamer;
    private boolean defaultRenaming = false;
    private static Map renamerCache = new HashMap();

    public MetadataMapper(JdbcMappingManager datastore, AbstractDictionary sqlContext, ClassResolver configuration) {
        this.datastore = datastore;
        this.sqlContext = sqlContext;
        this.configuration = configuration;
    }

    public void buildMappings(JdbcMappingManager datastore, Metadata metadata, Map mappersCache, InstanceCache instanceCache) {
        fieldFactory = new DefaultFieldMapperFactory(configuration, datastore);
        columnNamer = new ColumnNamer(fieldFactory, sqlContext, configuration, metadata);
        // Phase order matters. Every context and its oid column must exist before any field mapper
        // is built, because link fields take the oid column of their target class. Every class
        // mapper must exist before field mappers, because each field mapper receives
        // queryContext.mapper.
        Map mapperCache = createMappers(metadata, instanceCache);
        Iterator iterator = mapperCache.values().iterator();
        QueryContext queryContext;
        TypeMapper mappingType;
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            mappingType = createClassMapping(queryContext, datastore, mappersCache);
            datastore.addMapper(mappingType.getKey(), mappingType);
        }
        List queryList = collectMappers(metadata, mapperCache);
        iterator = queryList.iterator();
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            createFieldMappers(queryContext, mapperCache);
        }
        iterator = queryList.iterator();
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            createCollectionMappers(queryContext, mapperCache);
        }
        // The findSuperField lookup in createCollectionMappers casts the parent's parameters to
        // CollectionFieldMapper, so a parent class must come before its subclasses in
        // metadata.getClasses(). Otherwise its parameters still hold FieldMetadata and the cast
        // ends in the ClassCastException handler.
        finishMappers(queryList, metadata, datastore, mapperCache);

        datastore.setQueryExecutor(new QueryExecutor(datastore, configuration.getLogger()));
    }

    private Map createMappers(Metadata metadata, InstanceCache instanceCache) {

        // Single-table at the metadata level makes every class unnamed in isUnnamed.
        defaultRenaming = MappingHelper.isSingleTable((ExtensionMetadata) metadata);
        defaultRenamer = loadRenamer(metadata);
        if (defaultRenamer == null) {
            defaultRenamer = new DefaultRenamer();
        }

        Iterator mappers = metadata.getClasses().iterator();
        // Creates Map<String, QueryContext>()
        Map mapperCache = new HashMap();
        while (mappers.hasNext()) {
            ClassMetadata classMetadata = (ClassMetadata) mappers.next();
            getOrCreateMapper(metadata, mapperCache, classMetadata, classMetadata.getName(), instanceCache);
        }
        return mapperCache;
    }

    private QueryContext getOrCreateMapper(Metadata metadata, Map mapperCache, ClassMetadata classMetadata, String lookup, InstanceCache instanceCache) {

        QueryContext queryContext = (QueryContext) mapperCache.get(lookup);
        if (queryContext == null) {
            queryContext = new QueryContext();
            initMapper(metadata, mapperCache, queryContext, classMetadata, instanceCache);
            mapperCache.put(lookup, queryContext);
        }
        return queryContext;
    }

    private void initMapper(Metadata metadata, Map mapperCache, QueryContext queryContext, ClassMetadata classMetadata, InstanceCache instanceCache) {

        boolean unnamed = isUnnamed(classMetadata);
        Renamer classRenamer = getRenamer(classMetadata);
        if (classRenamer == null) {
            classRenamer = defaultRenamer;
        }

        String classname = classMetadata.getName();
        boolean identity = classMetadata.isIdentity();
        Column oidClass = null;
        oidClass = columnNamer.createColumn("duplicate", identity);

        // we test here if name was not set then format using Renamer
        String alias = MappingHelper.sqlName(classMetadata, false);
        // An explicit SQL table name wins. Otherwise the renamer derives one from the class name
        // using the dialect's naming mode.
        if (alias == null) {
            alias = classRenamer.getTableName(classname, sqlContext.getNamingMode());
        }

        queryContext.classMetadata = classMetadata;
        // Registered under the class name before classifyMembers runs, so a reverse relation that
        // leads back to this class, directly or through a cycle, finds this context instead of
        // recursing without end.
        mapperCache.put(classname, queryContext);
        queryContext.identity = identity;
        queryContext.oidClass = oidClass;
        queryContext.alias = alias;
        queryContext.renamer = classRenamer;
        queryContext.candidateClass = classMetadata.getCandidateClass();
        queryContext.unnamed = unnamed;
        // Recording only the parent's name here lets linkTemporaryMapper resolve the parent
        // context later, after every context exists.
        ClassMetadata parentMetadata = classMetadata.getParentMetadata();
        if (parentMetadata != null) {
            queryContext.mapperName = parentMetadata.getName();
        }

        // split the fields between parameters and select fields,
        // registering reverse links on the target class context
        classifyMembers(queryContext, metadata, mapperCache, instanceCache);
    }

    private void classifyMembers(QueryContext queryContext, Metadata metadata, Map mapperCache, InstanceCache instanceCache) {
        Iterator iterator = queryContext.classMetadata.getFields().iterator();
        while (iterator.hasNext()) {
            FieldMetadata fieldMetadata = (FieldMetadata) iterator.next();
            if (fieldMetadata.isRelation()) {
                RelationMetadata relation = fieldMetadata.getRelation();
                String extensionName = MappingHelper.sqlReverseName(relation);
                if (extensionName != null) {
                    String targetClassName = relation.getElementTypeName();
                    Class targetClass = configuration.loadClass(targetClassName);
                    // A reverse link needs a persistent target. PersistenceCapable is resolved
                    // once and cached in a static field.
                    if (!(persistenceCapableClass == null ? (persistenceCapableClass = classForName("javax.jdo.spi.PersistenceCapable")) : persistenceCapableClass).isAssignableFrom(targetClass)) {
                        throw new JDOFatalUserException("Unable to map reverse relation, collection type must be a Persistence Capable type " + targetClass.getName());
                    }
                    // The target is resolved through metadata, so it may be a class that
                    // getClasses() does not list.
                    ClassMetadata reverseClass = metadata.findClass(targetClassName);
                    if (reverseClass == null) {
                        throw new JDOFatalUserException("Unable to find type for reverse link ==> Class: " + queryContext.classMetadata.getName() + " extension: " + extensionName);
                    }
                    QueryContext reverseQueryContext = getOrCreateMapper(metadata, mapperCache, reverseClass, targetClassName, instanceCache);

                    reverseQueryContext.related = true;
                    // ordering and conditions are parallel lists: entry n of each describes the
                    // same reverse link. createRelatedMapper walks them in lockstep, so they must
                    // always be appended together.
                    reverseQueryContext.ordering.add(queryContext);
                    reverseQueryContext.conditions.add(extensionName);
                }
                queryContext.parameters.add(fieldMetadata);
            } else {
                // Arrays of byte, Byte, byte[] or Byte[] are mapped as plain column values. Any
                // other array, like a collection, becomes a parameter handled by
                // createCollectionMappers.
                if (fieldMetadata.isArray()) {
                    Class type = fieldMetadata.getType();
                    if (isByteArray(type)) {
                        queryContext.selectFields.add(fieldMetadata);
                    } else {
                        queryContext.parameters.add(fieldMetadata);
                    }
                } else {
                    if (fieldMetadata.isCollection()) {
                        queryContext.parameters.add(fieldMetadata);
                    } else {
                        queryContext.selectFields.add(fieldMetadata);
                    }
                }
            }
        }
    }

    private static TypeMapper createClassMapping(QueryContext queryContext, JdbcMappingManager datastore, Map mappersCache) {

        JdbcTypeMapper mappingThing;

        if (queryContext.related) {
            mappingThing = createRelatedMapper(queryContext, datastore);
        } else {
            mappingThing = createEmptyMapper(queryContext);
        }

        // Must be set before createFieldMappers and createCollectionMappers, which hand this
        // mapper to each field mapper.
        queryContext.mapper = mappingThing;

        configureMapper(mappingThing, queryContext, datastore, mappersCache);

        return mappingThing;
    }

    private void createFieldMappers(QueryContext queryContext, Map temporaryCache) {

        List fields = queryContext.selectFields;
        List duplicate = new ArrayList(fields.size());
        Iterator i = fields.iterator();
        Map aliases = queryContext.aliases;

        while (i.hasNext()) {
            FieldMetadata fieldMetadata = (FieldMetadata) i.next();
            // A field-level renamer overrides the class renamer for this field only.
            Renamer fieldRenamer = loadRenamer(fieldMetadata);
            if (fieldRenamer == null) {
                fieldRenamer = queryContext.renamer;
            }

            Column oid = null;
            // search target class mapping fot this field
            Class type = fieldMetadata.getType();
            boolean isReferenceType = isReferenceType(type);
            // The target class's oid column is used only for a persistent reference: not embedded,
            // not declared as Object, and not an interface. Any other field uses this class's own
            // oid column.
            if (isReferenceType == true && !(((MemberMetadata) fieldMetadata).isEmbedded()) && type != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && !type.isInterface()) {
                String typeName = type.getName();
                // The lookup is by the field's declared type name, so the target class must have a
                // context in mapperCache, either from getClasses() or as a reverse target.
                QueryContext tmpQueryContext = (QueryContext) temporaryCache.get(typeName);
                if (tmpQueryContext == null) {
                    throw new JDOFatalUserException("Unable to match link field " + fieldMetadata.getName() + " with type " + typeName + " class: " + type.getName());
                }
                oid = tmpQueryContext.oidClass;
            } else {
                oid = queryContext.oidClass;
            }
            try {
                SimpleFieldMapper fieldMapper = fieldFactory.createSimpleField(queryContext.alias, type, fieldMetadata, sqlContext, isReferenceType, oid, fieldRenamer);
                if (fieldMapper.isLink()) {
                    queryContext.linkFields.add(fieldMapper);
                } else {
                    if (fieldMapper.isColumn()) {
                        queryContext.fields.add(fieldMapper);
                    }
                }
                // The aliases map goes from FieldMetadata to its mapper. linkFieldMappers later
                // reads it for every declared field.
                duplicate.add(fieldMapper);
                aliases.put(fieldMetadata, fieldMapper);
                ((MappedField) fieldMapper).setMapper(queryContext.mapper);
            } catch (ClassCastException e) {
                throw new JDOFatalInternalException(("Unable to initialize field(" + fieldMetadata.getName() + "), only simples are allowed type(" + queryContext.candidateClass.getName() + ")"), e);
            }
        }

        // Swaps the FieldMetadata list for the mappers built from it, in the same order. From here
        // on, selectFields holds SimpleFieldMapper objects.
        queryContext.selectFields = duplicate;

    }

    private void createCollectionMappers(QueryContext queryContext, Map temporaryCache) {

        List fields = queryContext.parameters;
        List duplicate = new ArrayList(fields.size());
        Iterator i = fields.iterator();
        Map aliases = queryContext.aliases;

        while (i.hasNext()) {
            FieldMetadata fieldMetadata = (FieldMetadata) i.next();
            Renamer fieldRenamer = loadRenamer(fieldMetadata);
            if (fieldRenamer == null) {
                fieldRenamer = queryContext.renamer;
            }

            Column oid = null;
            Class type = fieldMetadata.getType();
            oid = queryContext.oidClass;

            try {
                CollectionFieldMapper fieldMapper = null;
                boolean single = false;
                // Shared or not, a collection counts as single-table when its class is unnamed or
                // the field itself carries the single-table extension.
                if (queryContext.unnamed == true || MappingHelper.isSingleTable((ExtensionMetadata) fieldMetadata)) {
                    single = true;
                }
                // a single table subclass reuses the mapper of the inherited field
                if (single == true && queryContext.mapperName != null) {
                    // A single-table subclass shares the parent's mapper instance for an inherited
                    // collection field. When no ancestor declares the field, this returns null and
                    // a new mapper is created below.
                    fieldMapper = findSuperField(fieldMetadata.getName(), queryContext, temporaryCache);
                }
                if (fieldMapper == null) {
                    fieldMapper = fieldFactory.createCollectionField(queryContext.alias, type, fieldMetadata, sqlContext, oid, fieldRenamer);
                    fieldMapper.setSingleTable(single);
                }
                duplicate.add(fieldMapper);
                aliases.put(fieldMetadata, fieldMapper);
                ((MappedField) fieldMapper).setMapper(queryContext.mapper);
            } catch (ClassCastException e) {
                throw new JDOFatalInternalException(("Unable to initialize field(" + fieldMetadata.getName() + "), only manies is allowed type(" + queryContext.candidateClass.getName() + ")"), e);
            }
        }

        // Swaps the FieldMetadata list for the collection mappers, in the same order.
        // findSuperField relies on this for parent contexts.
        queryContext.parameters = duplicate;

    }

    /**
     * Each phase runs over every context before the next phase starts. Subclasses add themselves
     * to their parent's mapperList in linkTemporaryMapper, so no setSubMappers call may run until
     * every class is linked. In the same way, complete, the clearing of relation fields, bind and
     * initialize each see all mappers already at the previous stage.
     */
    private final static void finishMappers(List queryList, Metadata metadata, JdbcMappingManager datastore, Map mappersCache) {
        QueryContext queryContext;
        Iterator i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            linkFieldMappers(queryContext);
            linkTemporaryMapper(mappersCache, queryContext);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.setSubMappers(queryContext.getMapperArray());
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.complete();
        }
        // Relation fields are cleared after every mapper has completed and before any mapper is
        // bound.
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            clearFieldMappers(queryContext.mapper);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.bind(datastore);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.initialize(datastore);
        }
    }

    /**
     * Returns contexts in metadata.getClasses() order, which fixes the order of every later phase.
     * A class missing from mapperCache is an internal error.
     */
    private final static List collectMappers(Metadata metadata, Map temporaryMapper) {
        List rootMetadata = metadata.getClasses();
        List queriesList = new ArrayList(rootMetadata.size());
        Iterator i = rootMetadata.iterator();
        while (i.hasNext()) {
            ClassMetadata classMetadata = (ClassMetadata) i.next();
            String key = classMetadata.getName();
            Object queryContext = temporaryMapper.get(key);
            if (queryContext == null) {
                throw new JDOFatalInternalException("Unable to fing temporary mapper for " + key);
            }
            queriesList.add(queryContext);
        }
        return queriesList;
    }

    private final static void clearFieldMappers(TypeMapper mapper) {
        ColumnRef[] relationFields = mapper.getRelationFields();
        for (int i = 0; i < relationFields.length; i++) {
            relationFields[i].clear();
        }
    }


    private final static void configureMapper(JdbcTypeMapper classMapper, QueryContext queryContext, JdbcMappingManager datastore, Map temporaryCache) {
        ClassMetadata classMetadata = queryContext.classMetadata;
        ((AbstractTypeMapper) classMapper).setClassName(classMetadata.getName());
        ((AbstractTypeMapper) classMapper).setTableName(queryContext.alias);
        ((AbstractTypeMapper) classMapper).setOidColumn(queryContext.oidClass);
        ((AbstractTypeMapper) classMapper).setRenamer(queryContext.renamer);
        ((AbstractTypeMapper) classMapper).setIdentity(queryContext.identity);
        ((AbstractTypeMapper) classMapper).setCandidateClass(queryContext.candidateClass);
        ((AbstractTypeMapper) classMapper).setDatastore(datastore);
        ((AbstractTypeMapper) classMapper).setInheritance(classMetadata.getInheritance());
        // Only root classes without identity are published in mappersCache, under
        // classMetadata.getKey(), not under the class name.
        if (queryContext.identity == false && classMetadata.getParentMetadata() == null) {
            temporaryCache.put(classMetadata.getKey(), classMapper);
        }
    }

    private static JdbcTypeMapper createEmptyMapper(QueryContext queryContext) {
        JdbcTypeMapper mapper = new JdbcTypeMapper();
        return mapper;
    }

    /**
     * Takes one condition per related context from the parallel conditions list. It relies on both
     * lists having the same length.
     */
    private static JdbcReversedTypeMapper createRelatedMapper(QueryContext queryContext, JdbcMappingManager datastore) {
        JdbcReversedTypeMapper reversedMapper = new JdbcReversedTypeMapper(datastore);

        int offset = 0;
        Iterator i = queryContext.ordering.iterator();
        Iterator j = queryContext.conditions.iterator();
        while (i.hasNext()) {
            QueryContext relationQueryContext = (QueryContext) i.next();
            String condition = (String) j.next();

            ReverseLinkMapper relationMapper = new ReverseLinkMapper(datastore, relationQueryContext.classMetadata.getName(), condition, offset);
            reversedMapper.addReference(relationQueryContext.classMetadata.getName(), relationMapper);
        }
        return reversedMapper;
    }

    /**
     * Link fields mapping to the mapper itself Set the fields list for the physical record
     *
     * @param queryContext the context of the mapped class
     */
    private static void linkFieldMappers(QueryContext queryContext) {
        List fieldsList = queryContext.classMetadata.getFields();
        TypeMapper mapper = queryContext.mapper;
        ColumnRef fieldMapper;
        Iterator iterator = fieldsList.iterator();
        List fields = queryContext.joinFields;
        Map aliases = queryContext.aliases;
        FieldMetadata fieldMetadata;
        while (iterator.hasNext()) {
            fieldMetadata = (FieldMetadata) iterator.next();
            // Every declared field must have received a mapper in createFieldMappers or
            // createCollectionMappers. joinFields ends up in declaration order, with simple and
            // collection fields mixed.
            fieldMapper = (ColumnRef) aliases.get(fieldMetadata);
            if (fieldMapper == null) {
                throw new JDOFatalInternalException("Unable to find fieldMapper " + fieldMetadata.getName());
            }
            fields.add(fieldMapper);
        }
        mapper.setFields(queryContext.getFieldArray());
        mapper.setSelectFields(queryContext.getSelectFieldArray());
        mapper.setParameters(queryContext.getParameterArray());
        mapper.setLinkFields(queryContext.getLinkFieldArray());
        mapper.setColumnFields(queryContext.getFieldsList());
    }

    private static void linkTemporaryMapper(Map mapperCache, QueryContext queryContext) {
        TypeMapper mapper = queryContext.mapper;
        if (queryContext.mapperName != null) {
            QueryContext superQueryContext = (QueryContext) mapperCache.get(queryContext.mapperName);
            if (superQueryContext == null) {
                throw new JDOFatalInternalException("Unable to find temporary mapper " + queryContext.mapperName);
            }
            TypeMapper superMapper = superQueryContext.mapper;
            mapper.setSuperMapper(superMapper);
            // Collected here and turned into the parent's sub-mapper array in the second phase of
            // finishMappers.
            superQueryContext.mapperList.add(mapper);
        }
    }


    /**
     * A class counts as unnamed when single-table is set at metadata, package or class level,
     * checked in that order.
     */
    private final boolean isUnnamed(ClassMetadata classMetadata) {
        boolean unnamed = false;
        if (defaultRenaming) {
            unnamed = true;
        } else {
            if (MappingHelper.isSingleTable(classMetadata.getPackageMetadata())) {
                unnamed = true;
            } else {
                if (MappingHelper.isSingleTable(classMetadata)) {
                    unnamed = true;
                }
            }
        }

        return unnamed;
    }

    /**
     * A class-level renamer wins over a package-level one. If neither is set, the caller falls
     * back to defaultRenamer.
     */
    private Renamer getRenamer(ClassMetadata classMetadata) {
        Renamer renamer = loadRenamer(classMetadata);
        if (renamer == null) {
            renamer = loadRenamer(classMetadata.getPackageMetadata());
        }
        return renamer;
    }

    /**
     * The extension value is either "className" or "className,initializer". Only the first comma
     * splits it. For "a.B,x,y" the class is "a.B" and the initializer is "x,y". Without a comma,
     * init receives null. Returns null when no renamer extension is set.
     */
    private final static Renamer loadRenamer(ExtensionMetadata extensionMetadata) {

        Renamer renamer = null;
        String renamerName = MappingHelper.renamerName(extensionMetadata);

        //if we have a classname this is loadable class
        String className = renamerName;
        String initializer = null;

        //that supports initializer
        if (className != null) {
            int initializerStart = renamerName.indexOf(',');

            //if we have an custom initializer, we parse the value
            if (initializerStart != -1) {
                className = renamerName.substring(0, initializerStart);
                initializer = renamerName.substring(initializerStart + 1, renamerName.length());
            }

            Class classType = null;
            try {
                classType = configuration.loadClass(className);
            } catch (Exception eVoid) {
                throw new JDOFatalUserException("Unable to load renamer class " + className, eVoid);
            }

            try {
                // The cache is keyed by the whole extension string, so one class with two
                // initializers gives two instances. Because the map is static, instances are
                // shared across every MetadataMapper. The class is still loaded on each call, so a
                // bad class name fails even when an entry is cached.
                renamer = (Renamer) renamerCache.get(renamerName);
                if (renamer == null) {
                    renamer = (Renamer) classType.newInstance();
                    renamer.init(initializer);
                    renamerCache.put(renamerName, renamer);
                }
            } catch (InstantiationException e) {
                throw new JDOFatalUserException("Unable to instanciate renamer class " + className, e);
            } catch (IllegalAccessException e) {
                throw new JDOFatalUserException("Unable to acces renamer class " + className, e);
            }
        }
        return renamer;

    }

    /**
     * Walks up the parent chain by mapperName and stops at the first ancestor that declares a
     * parameter with this field name. It returns null when the root has none.
     */
    private CollectionFieldMapper findSuperField(String fieldName, QueryContext queryContext, Map temporaryCache) {
        CollectionFieldMapper fieldMapper = null;
        QueryContext superQueryContext = (QueryContext) temporaryCache.get(queryContext.mapperName);
        if (superQueryContext == null) {
            throw new JDOFatalInternalException("Unable to find super for Temporary mapper " + queryContext.mapper.getKey());
        }
        Iterator parameters = superQueryContext.parameters.iterator();
        boolean found = false;
        while (parameters.hasNext() && found == false) {
            CollectionFieldMapper candidateMapper = (CollectionFieldMapper) parameters.next();
            if (fieldName.equals(((MappedField) candidateMapper).getFieldName())) {
                fieldMapper = candidateMapper;
                found = true;
            }
        }
        if (found == false && superQueryContext.mapperName != null) {
            fieldMapper = findSuperField(fieldName, superQueryContext, temporaryCache);
        }
        return fieldMapper;
    }

    /**
     * Types are compared by identity, so subclasses of java.util.Date, such as java.sql.Timestamp,
     * are not simple.
     */
    public final static boolean isSimpleType(Class fieldType) {
        if (fieldType.isPrimitive()) {
            return true;
        }
        if (fieldType == (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)
                || fieldType == (doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)
                || fieldType == (floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)
                || fieldType == (longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)
                || fieldType == (byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)
                || fieldType == (characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass)
                || fieldType == (shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass)
                || fieldType == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)) {
            return true;
        }
        if (fieldType == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)
                || fieldType == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass)
                || fieldType == (bigIntegerClass == null ? (bigIntegerClass = classForName("java.math.BigInteger")) : bigIntegerClass)
                || fieldType == (bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass)) {
            return true;
        }

        return false;
    }

    public static Logger2 getConfiguration() {
        return configuration.getLogger();
    }

    public static ConnectionPool createConnectionPool(AbstractDictionary sqlContext, boolean instanceCache) {

        // This local shadows the static field, which is why the field is qualified with the class
        // name below.
        Logger2 configuration = MetadataMapper.configuration.getLogger();

        ConnectionPool connectionPool = null;

        int maxBatch = 0;
        // Batching is used only when the dialect supports identity. The default batch size is 20,
        // lido.sql.maxbatch overrides it, and a value of 0 switches back to the non-batch pools.
        if (sqlContext.supportsIdentity() == true) {
            maxBatch = 20;
            maxBatch = MetadataMapper.configuration.getInt("lido.sql.maxbatch", maxBatch);
        }

        // Defaults: 70 pooled statements (lido.objectpool) and 50 connections (lido.sql.poolsize).
        int statementPoolSize = 70;
        statementPoolSize = MetadataMapper.configuration.getInt("lido.objectpool", statementPoolSize);
        boolean prepareStatement = MetadataMapper.configuration.isEnabled(Logger2.TRACE_STATEMENTS);
        int connectionPoolSize = getPoolSize();

        if (maxBatch != 0) {
            // When an instance cache is in use, the direct pool is chosen whatever the batch or
            // trace settings.
            if (instanceCache == true) {
                connectionPool = new DirectConnectionPool();
            } else {
                if (prepareStatement == true) {
                    connectionPool = new TracingBatchConnectionPool(maxBatch, statementPoolSize, connectionPoolSize, configuration);
                } else {
                    connectionPool = new BatchConnectionPool(maxBatch, statementPoolSize, connectionPoolSize, configuration);
                }
            }
        } else {
            if (instanceCache == true) {
                connectionPool = new DirectConnectionPool();
            } else {
                if (prepareStatement == true) {
                    connectionPool = new TracingConnectionPool(statementPoolSize, connectionPoolSize, configuration);
                } else {
                    connectionPool = new SimpleConnectionPool(statementPoolSize, connectionPoolSize, configuration);
                }
            }
        }
        return connectionPool;

    }

    public static int getPoolSize() {
        int poolSize = 50;
        return configuration.getInt("lido.sql.poolsize", poolSize);
    }

    /**
     * Simple types give false. PersistenceCapable types and Object give true. Collection or Map
     * types give false, other concrete classes give false, and any remaining interface gives true.
     * For example, java.util.List gives false, while an interface outside those groups gives true.
     */
    public final static boolean isReferenceType(Class fieldType) {
        boolean reference = true;
        if (isSimpleType(fieldType)) {
            reference = false;
        } else {
            if ((persistenceCapableClass == null ? (persistenceCapableClass = classForName("javax.jdo.spi.PersistenceCapable")) : persistenceCapableClass).isAssignableFrom(fieldType)
                    || fieldType == (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)) {
                reference = true;
            } else {
                if (isCollection(fieldType)) {
                    reference = false;
                } else {
                    if (!fieldType.isInterface()) {
                        reference = false;
                    }
                }
            }
        }
        return reference;
    }

    /**
     * Filled lazily by classForName on first use. Reassigning the field always yields the same
     * Class object.
     */
    static Class persistenceCapableClass;
    static Class objectClass;
    static Class integerClass;
    static Class doubleClass;
    static Class floatClass;
    static Class longClass;
    static Class byteClass;
    static Class characterClass;
    static Class shortClass;
    static Class booleanClass;
    static Class stringClass;
    static Class dateClass;
    static Class bigIntegerClass;
    static Class bigDecimalClass;
    static Class collectionClass;
    static Class mapClass;

    static Class byteArrayClass;
    static Class byteWrapperArrayClass;
    static Class byteArrayArrayClass;
    static Class byteWrapperArrayArrayClass;

    private final static boolean isCollection(Class fieldType) {
        return (collectionClass == null ? (collectionClass = classForName("java.util.Collection")) : collectionClass).isAssignableFrom(fieldType)
                || (mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass).isAssignableFrom(fieldType);
    }


    /**
     * Exact matches only. Other array types go to parameters.
     */
    private final static boolean isByteArray(Class fieldType) {
        return fieldType == (byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass)
                || fieldType == (byteWrapperArrayClass == null ? (byteWrapperArrayClass = classForName("[Ljava.lang.Byte;")) : byteWrapperArrayClass)
                || fieldType == (byteArrayArrayClass == null ? (byteArrayArrayClass = classForName("[[B")) : byteArrayArrayClass)
                || fieldType == (byteWrapperArrayArrayClass == null ? (byteWrapperArrayArrayClass = classForName("[[Ljava.lang.Byte;")) : byteWrapperArrayArrayClass);
    }


    /**
     * Turns the checked exception into an Error, so the lazy lookups can sit inside expressions
     * without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
