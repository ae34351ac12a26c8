/*
 * Builds the JDBC type mappers for every persistent class in a package's metadata and registers
 * them with the mapping manager. buildMappings first creates one QueryContext per class, holding
 * its table alias, renamer, oid-column strategy and its fields split into single-column and
 * multi-valued groups. It then makes a class mapper per context, with a reversed mapper for
 * classes targeted by reverse collection links. Next it builds the field mappers and finishes in
 * phases that wire inheritance, references and attachment. The configuration and renamer cache are
 * static and shared with the static helpers (type tests, statement-factory choice, pool size), so
 * a MetadataMapper must be constructed before those helpers run.
 */
package com.valbedor.lido.ds.jdbc.mapping2;

import com.valbedor.lido.api.renamer.DefaultRenamer;
import com.valbedor.lido.api.renamer.Renamer;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.duplicate.DuplicateStrategy;
import com.valbedor.lido.ds.duplicate.DuplicateStrategyRegistry;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.field.FieldMapperFactory;
import com.valbedor.lido.ds.mapping.field.MappingFactory;
import com.valbedor.lido.ds.link.mapper.ReversedLinkFieldMapper;
import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.mapper.AbstractTypeMapper;
import com.valbedor.lido.ds.jdbc.mapper.JdbcReversedTypeMapper;
import com.valbedor.lido.ds.jdbc.mapper.JdbcTypeMapper;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.BatchStatementFactory;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.StatementFactory;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.NoOpStatementFactory;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.UpdateStatementFactory;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.LoggingBatchStatementFactory;
import com.valbedor.lido.ds.jdbc.exec.cache.factory.LoggingUpdateStatementFactory;
import com.valbedor.lido.ds.jdbc.query2.QueryExecutor;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.ExtensibleMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.FieldMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;
import com.valbedor.lido.metadata.CollectionMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;

/**
 * Holds per-build state in instance fields that buildMappings resets on each call; the static
 * fields are shared by every instance and by the static helpers.
 */
public class MetadataMapper {

    /**
     * Recreated at the start of each buildMappings call, so field mappers from one build never
     * come from another build's factory.
     */
    private MappingFactory fieldFactory;
    private JdbcMappingManager datastore;
    private AbstractDictionary sqlContext;
    /**
     * Static, yet assigned by the constructor: the most recently constructed instance sets the
     * configuration used by all instances and static methods, including loadRenamer and
     * createConnectionPool.
     */
    private static ConfigContext configuration;
    /**
     * Source of the oid-column strategies stored in each QueryContext; rebuilt per buildMappings
     * call for the given package metadata.
     */
    private DuplicateStrategyRegistry columnNamer;
    /**
     * Package-wide fallback renamer set in createMappers; used when neither the class nor its
     * package names one.
     */
    private Renamer defaultRenamer;
    /**
     * True when the package passed to buildMappings carries the single-table extension; isUnnamed
     * then marks every class unnamed.
     */
    private boolean defaultRenaming = false;
    /**
     * Keyed by the full renamer extension string, including any initializer, and shared across all
     * instances, so equal strings reuse one initialized Renamer.
     */
    private static Map renamerCache = new HashMap();

    /**
     * Only stores the arguments; buildMappings does the real work. Assigning the static
     * configuration here is what makes the static helpers usable.
     */
    public MetadataMapper(JdbcMappingManager datastore, AbstractDictionary sqlContext, ConfigContext configuration) {
        this.datastore = datastore;
        this.sqlContext = sqlContext;
        this.configuration = configuration;
    }

    /**
     * Runs the build as strictly ordered passes, each finished for every class before the next
     * begins: contexts, class mappers, simple field mappers, multi-valued field mappers, then
     * finishMappers. mappersCache receives only root non-identity mappers (see configureMapper),
     * while the local mapperCache holds QueryContext objects keyed by class name.
     */
    public void buildMappings(JdbcMappingManager datastore, PackageMetadata2 metadata, Map mappersCache, BasePersistenceManager instanceCache) {
        fieldFactory = new FieldMapperFactory(configuration, datastore);
        columnNamer = new DuplicateStrategyRegistry(fieldFactory, sqlContext, configuration, metadata);
        // Creating every context first lets reverse links and reference fields of one class find
        // the context of any other class, whatever their order.
        Map mapperCache = createMappers(metadata, instanceCache);
        Iterator iterator = mapperCache.values().iterator();
        QueryContext queryContext;
        MemberMapping mappingType;
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            // The class mapper must exist on every context before field mappers are built, because
            // each field mapper is given queryContext.mapper as its parent.
            mappingType = createClassMapping(queryContext, datastore, mappersCache);
            datastore.addMapper(mappingType.getName(), mappingType);
        }
        // Fixes the processing order to the metadata's ordered entries; every later pass iterates
        // this list rather than the map.
        List queryList = collectMappers(metadata, mapperCache);
        iterator = queryList.iterator();
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            createFieldMappers(queryContext, mapperCache);
        }
        // Multi-valued mappers are built in a separate pass after all simple ones, and in list
        // order, because findSuperField reads a superclass context's parameters, which must
        // already have been replaced by ManyFieldMapper objects.
        iterator = queryList.iterator();
        while (iterator.hasNext()) {
            queryContext = (QueryContext) iterator.next();
            createCollectionMappers(queryContext, mapperCache);
        }
        finishMappers(queryList, metadata, datastore, mapperCache);

        // Installed last, after every mapper has been attached to the datastore.
        datastore.setExtentListener(new QueryExecutor(datastore, configuration.getLogger()));
    }

    /**
     * Sets the package-level renaming defaults, then creates a context for each class in
     * ordered-entry order. Classes reached earlier through a reverse link are already present and
     * are not created again.
     */
    private Map createMappers(PackageMetadata2 metadata, BasePersistenceManager instanceCache) {

        // The package-level single-table flag is computed before any context so that isUnnamed
        // sees it for every class.
        defaultRenaming = ExtensionParser.isSingleTable((ExtensibleMetadata) metadata);
        defaultRenamer = loadRenamer(metadata);
        if (defaultRenamer == null) {
            defaultRenamer = new DefaultRenamer();
        }

        Iterator mappers = metadata.getOrderedEntries().iterator();
        // Creates Map<String, QueryContext>()
        Map mapperCache = new HashMap();
        while (mappers.hasNext()) {
            ClassMetadata classMetadata = (ClassMetadata) mappers.next();
            getOrCreateMapper(metadata, mapperCache, classMetadata, classMetadata.getQualifiedName(), instanceCache);
        }
        return mapperCache;
    }

    /**
     * Looks up a context by the given key and builds it only if absent. Because initMapper
     * registers the new context under its class name before classifying members, a recursive
     * lookup through a reverse link reaches the context under construction instead of creating a
     * second one.
     */
    private QueryContext getOrCreateMapper(PackageMetadata2 metadata, Map mapperCache, ClassMetadata classMetadata, String lookup, BasePersistenceManager instanceCache) {

        QueryContext queryContext = (QueryContext) mapperCache.get(lookup);
        if (queryContext == null) {
            queryContext = new QueryContext();
            initMapper(metadata, mapperCache, queryContext, classMetadata, instanceCache);
            mapperCache.put(lookup, queryContext);
        }
        return queryContext;
    }

    /**
     * Fills a fresh context from the class metadata. The renamer is resolved from the class, then
     * its package, then the package-wide default. The table alias comes from an explicit SQL name
     * extension or from the renamer, limited to the dialect's maximum identifier length.
     */
    private void initMapper(PackageMetadata2 metadata, Map mapperCache, QueryContext queryContext, ClassMetadata classMetadata, BasePersistenceManager instanceCache) {

        boolean unnamed = isUnnamed(classMetadata);
        Renamer classRenamer = getRenamer(classMetadata);
        if (classRenamer == null) {
            classRenamer = defaultRenamer;
        }

        String classname = classMetadata.getQualifiedName();
        boolean identity = classMetadata.isDatastoreIdentity();
        DuplicateStrategy oidClass = null;
        // Every class asks the registry with the same key; only the identity kind (datastore or
        // application) changes the strategy returned.
        oidClass = columnNamer.getStrategy("duplicate", identity);

        // we test here if name was not set then format using Renamer
        String alias = ExtensionParser.sqlName(classMetadata, false);
        if (alias == null) {
            alias = classRenamer.getTableName(classname, sqlContext.getMaxLength());
        }

        queryContext.classMetadata = classMetadata;
        // Registering before classifyMembers breaks cycles. For example, if A reverse-links to B
        // and B reverse-links to A, building B finds A already in the map and does not restart A's
        // initialization.
        mapperCache.put(classname, queryContext);
        queryContext.identity = identity;
        queryContext.oidClass = oidClass;
        queryContext.alias = alias;
        queryContext.renamer = classRenamer;
        queryContext.candidateClass = classMetadata.getJavaClass();
        queryContext.unnamed = unnamed;
        // Only the direct superclass name is kept; linkTemporaryMapper and findSuperField walk
        // further up the chain by following mapperName.
        ClassMetadata parentMetadata = classMetadata.getSuperClass();
        if (parentMetadata != null) {
            queryContext.mapperName = parentMetadata.getQualifiedName();
        }

        // split the fields between parameters and select fields,
        // registering reverse links on the target class context
        classifyMembers(queryContext, metadata, mapperCache, instanceCache);
    }

    /**
     * Collection fields, non-byte arrays and map fields go to parameters, which become
     * multi-valued mappers. Byte arrays and every other field go to selectFields, which become
     * single-column mappers. A collection with a reverse-name extension also marks its element
     * class's context as related and appends this context and the extension name to that context's
     * parallel ordering and conditions lists.
     */
    private void classifyMembers(QueryContext queryContext, PackageMetadata2 metadata, Map mapperCache, BasePersistenceManager instanceCache) {
        Iterator iterator = queryContext.classMetadata.getFields().iterator();
        while (iterator.hasNext()) {
            FieldMetadata fieldMetadata = (FieldMetadata) iterator.next();
            if (fieldMetadata.hasCollection()) {
                CollectionMetadata relation = fieldMetadata.getCollection();
                String extensionName = ExtensionParser.sqlReverseName(relation);
                if (extensionName != null) {
                    String targetClassName = relation.getTypeName();
                    Class targetClass = configuration.getClassForName(targetClassName);
                    // The element type must implement javax.jdo.spi.PersistenceCapable; the Class
                    // object is loaded once and cached in the static field.
                    if (!(persistenceCapableClass == null ? (persistenceCapableClass = classForName("javax.jdo.spi.PersistenceCapable")) : persistenceCapableClass).isAssignableFrom(targetClass)) {
                        throw new JDOFatalUserException("Unable to map reverse relation, collection type must be a Persistence Capable type " + targetClass.getName());
                    }
                    ClassMetadata reverseClass = metadata.findEntry(targetClassName);
                    if (reverseClass == null) {
                        throw new JDOFatalUserException("Unable to find type for reverse link ==> Class: " + queryContext.classMetadata.getName() + " extension: " + extensionName);
                    }
                    // Creates the target context on demand, so a target listed later in the
                    // ordered entries is initialized at this point, recursively.
                    QueryContext reverseQueryContext = getOrCreateMapper(metadata, mapperCache, reverseClass, targetClassName, instanceCache);

                    // Both lists are appended together, so entry n of ordering and entry n of
                    // conditions always describe the same link; createRelatedMapper depends on
                    // that pairing.
                    reverseQueryContext.related = true;
                    reverseQueryContext.ordering.add(queryContext);
                    reverseQueryContext.conditions.add(extensionName);
                }
                queryContext.parameters.add(fieldMetadata);
            } else {
                // Only byte[], Byte[], byte[][] and Byte[][] are kept as single columns; for
                // example a String[] field becomes a parameter.
                if (fieldMetadata.hasArray()) {
                    Class type = fieldMetadata.getType();
                    if (isByteArray(type)) {
                        queryContext.selectFields.add(fieldMetadata);
                    } else {
                        queryContext.parameters.add(fieldMetadata);
                    }
                } else {
                    if (fieldMetadata.hasCollection() || fieldMetadata.hasMap()) {
                        queryContext.parameters.add(fieldMetadata);
                    } else {
                        queryContext.selectFields.add(fieldMetadata);
                    }
                }
            }
        }
    }

    /**
     * Chooses the mapper kind by the related flag set in classifyMembers, stores it on the
     * context, then copies the class settings into it through configureMapper.
     */
    private static MemberMapping createClassMapping(QueryContext queryContext, JdbcMappingManager datastore, Map mappersCache) {

        JdbcTypeMapper mappingThing;

        if (queryContext.related) {
            mappingThing = createRelatedMapper(queryContext, datastore);
        } else {
            mappingThing = createEmptyMapper(queryContext);
        }

        // Stored before configureMapper so that any later pass can reach the mapper through its
        // context.
        queryContext.mapper = mappingThing;

        configureMapper(mappingThing, queryContext, datastore, mappersCache);

        return mappingThing;
    }

    /**
     * Replaces each FieldMetadata in selectFields with a SimpleFieldMapper. Link mappers are also
     * collected in linkFields and non-link primary-key mappers in fields. Every mapper is recorded
     * in aliases under its metadata and given the class mapper as parent.
     */
    private void createFieldMappers(QueryContext queryContext, Map temporaryCache) {

        List fields = queryContext.selectFields;
        List duplicate = new ArrayList(fields.size());
        Iterator i = fields.iterator();
        Map aliases = queryContext.aliases;

        while (i.hasNext()) {
            FieldMetadata fieldMetadata = (FieldMetadata) i.next();
            // A renamer named on the field overrides the class renamer, which was itself resolved
            // from class, package or default.
            Renamer fieldRenamer = loadRenamer(fieldMetadata);
            if (fieldRenamer == null) {
                fieldRenamer = queryContext.renamer;
            }

            DuplicateStrategy oid = null;
            // search target class mapping fot this field
            Class type = fieldMetadata.getType();
            boolean isReferenceType = isReferenceType(type);
            // Only a reference field whose getEnabled() is false and whose type is a concrete
            // class other than Object needs the target context; its oid strategy then describes
            // the foreign-key column. Interfaces and Object have no single target, so they fall
            // through to the class's own strategy.
            if (isReferenceType == true && !(((FieldMetadata) fieldMetadata).getEnabled()) && type != (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && !type.isInterface()) {
                String typeName = type.getName();
                QueryContext tmpQueryContext = (QueryContext) temporaryCache.get(typeName);
                if (tmpQueryContext == null) {
                    // The target context is looked up by Class.getName, so a referenced type
                    // without persistent metadata in this package ends the build here.
                    throw new JDOFatalUserException("Unable to match link field " + fieldMetadata.getFieldName() + " with type " + typeName + " class: " + type.getName());
                }
                oid = tmpQueryContext.oidClass;
            } else {
                oid = queryContext.oidClass;
            }
            try {
                // The factory result is cast to SimpleFieldMapper; if another kind comes back, the
                // ClassCastException is turned into the fatal internal error below.
                SimpleFieldMapper fieldMapper = fieldFactory.mapSimpleField(queryContext.alias, type, fieldMetadata, sqlContext, isReferenceType, oid, fieldRenamer);
                if (fieldMapper.isLink()) {
                    queryContext.linkFields.add(fieldMapper);
                } else {
                    // fields holds the primary-key columns (getFieldMappings: the key of an
                    // application identity, its LIDOPK index).
                    if (fieldMapper.isPrimaryKey()) {
                        queryContext.fields.add(fieldMapper);
                    }
                }
                duplicate.add(fieldMapper);
                aliases.put(fieldMetadata, fieldMapper);
                ((FieldMapper) fieldMapper).setParentMapper(queryContext.mapper);
            } catch (ClassCastException e) {
                throw new JDOFatalInternalException(("Unable to initialize field(" + fieldMetadata.getFieldName() + "), only simples are allowed type(" + queryContext.candidateClass.getName() + ")"), e);
            }
        }

        // From here selectFields holds mappers, in metadata order; later phases read it that way.
        queryContext.selectFields = duplicate;

    }

    /**
     * Replaces each FieldMetadata in parameters with a ManyFieldMapper. Fields of a single-table
     * class, or fields carrying the single-table extension, are marked embedded. In a subclass
     * such a field reuses the mapper of the inherited field when one is found up the superclass
     * chain.
     */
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

            DuplicateStrategy oid = null;
            Class type = fieldMetadata.getType();
            oid = queryContext.oidClass;

            try {
                ManyFieldMapper fieldMapper = null;
                boolean single = false;
                // Either the class-level unnamed flag or the field-level single-table extension
                // makes the field single.
                if (queryContext.unnamed == true || ExtensionParser.isSingleTable((ExtensibleMetadata) fieldMetadata)) {
                    single = true;
                }
                // a single table subclass reuses the mapper of the inherited field
                if (single == true && queryContext.mapperName != null) {
                    fieldMapper = findSuperField(fieldMetadata.getFieldName(), queryContext, temporaryCache);
                }
                // Runs when no inherited mapper was found: for non-single fields, for root
                // classes, or when findSuperField returns null.
                if (fieldMapper == null) {
                    fieldMapper = fieldFactory.mapManyField(queryContext.alias, type, fieldMetadata, sqlContext, oid, fieldRenamer);
                    fieldMapper.setEmbedded(single);
                }
                duplicate.add(fieldMapper);
                aliases.put(fieldMetadata, fieldMapper);
                ((FieldMapper) fieldMapper).setParentMapper(queryContext.mapper);
            } catch (ClassCastException e) {
                throw new JDOFatalInternalException(("Unable to initialize field(" + fieldMetadata.getFieldName() + "), only manies is allowed type(" + queryContext.candidateClass.getName() + ")"), e);
            }
        }

        // After this swap parameters holds ManyFieldMapper objects, which is what findSuperField
        // casts to when a subclass is processed later.
        queryContext.parameters = duplicate;

    }

    /**
     * Each phase loops over every class before the next phase starts. addMembers reads subclass
     * mappers registered by linkTemporaryMapper, and that list is complete only after every class
     * has run the first loop.
     */
    private final static void finishMappers(List queryList, PackageMetadata2 metadata, JdbcMappingManager datastore, Map mappersCache) {
        QueryContext queryContext;
        Iterator i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            // Needs both field-mapper passes to have run for this class, since every field is
            // looked up in aliases.
            linkFieldMappers(queryContext);
            linkTemporaryMapper(mappersCache, queryContext);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            // By now each superclass context has collected its direct subclass mappers from
            // linkTemporaryMapper.
            queryContext.mapper.addMembers(queryContext.getMapperArray());
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.reset();
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            // Calls writeStatement on every reference mapper, once all mappers have been reset.
            clearFieldMappers(queryContext.mapper);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            queryContext.mapper.setClassMapping(datastore);
        }
        // Targets of reverse links resolve their references first: a reverse collection copies
        // its target's resolved reference when it is attached.
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            if (queryContext.related) queryContext.mapper.attachToClass(datastore);
        }
        i = queryList.iterator();
        while (i.hasNext()) {
            queryContext = (QueryContext) i.next();
            if (!queryContext.related) queryContext.mapper.attachToClass(datastore);
        }
    }

    /**
     * Returns the contexts in the order of getOrderedEntries, one per class. A class with no
     * context means createMappers did not cover it and is reported as an internal error.
     */
    private final static List collectMappers(PackageMetadata2 metadata, Map temporaryMapper) {
        List rootMetadata = metadata.getOrderedEntries();
        List queriesList = new ArrayList(rootMetadata.size());
        Iterator i = rootMetadata.iterator();
        while (i.hasNext()) {
            ClassMetadata classMetadata = (ClassMetadata) i.next();
            String key = classMetadata.getQualifiedName();
            Object queryContext = temporaryMapper.get(key);
            if (queryContext == null) {
                throw new JDOFatalInternalException("Unable to fing temporary mapper for " + key);
            }
            queriesList.add(queryContext);
        }
        return queriesList;
    }

    /**
     * Despite the name, this invokes writeStatement on every reference mapper of the class mapper;
     * an empty reference array does nothing.
     */
    private final static void clearFieldMappers(MemberMapping mapper) {
        FieldMapper[] relationFields = mapper.getReferences();
        for (int i = 0; i < relationFields.length; i++) {
            relationFields[i].writeStatement();
        }
    }


    /**
     * The casts require the class mapper to extend AbstractTypeMapper, which holds for both
     * JdbcTypeMapper and JdbcReversedTypeMapper as used here. setDS receives the
     * datastore-identity flag.
     */
    private final static void configureMapper(JdbcTypeMapper classMapper, QueryContext queryContext, JdbcMappingManager datastore, Map temporaryCache) {
        ClassMetadata classMetadata = queryContext.classMetadata;
        ((AbstractTypeMapper) classMapper).setTypeName(classMetadata.getQualifiedName());
        ((AbstractTypeMapper) classMapper).setTableName(queryContext.alias);
        ((AbstractTypeMapper) classMapper).setOidColumn(queryContext.oidClass);
        ((AbstractTypeMapper) classMapper).setRenamer(queryContext.renamer);
        ((AbstractTypeMapper) classMapper).setDS(queryContext.identity);
        ((AbstractTypeMapper) classMapper).setPcClass(queryContext.candidateClass);
        ((AbstractTypeMapper) classMapper).setStore(datastore);
        ((AbstractTypeMapper) classMapper).setInheritance(classMetadata.getInheritance());
        // Only root classes without identity are published in mappersCache, under the name of
        // their object id class (ClassElement keeps objectid-class in the table name slot), not
        // under the class name: JdbcStoreManager.getClassFor looks mappers up by oid class.
        if (queryContext.identity == false && classMetadata.getSuperClass() == null) {
            temporaryCache.put(classMetadata.getQualifiedTableName(), classMapper);
        }
    }

    /**
     * Returns a plain JdbcTypeMapper; the context argument is not read, and configureMapper
     * supplies all settings.
     */
    private static JdbcTypeMapper createEmptyMapper(QueryContext queryContext) {
        JdbcTypeMapper mapper = new JdbcTypeMapper();
        return mapper;
    }

    /**
     * Adds one ReversedLinkFieldMapper per reverse link targeting this class, keyed by the owning
     * class name, with an offset equal to the link's position. For example, if A and then B each
     * declare a reverse collection to C, C's mapper gets A's link at offset 0 and B's at offset 1.
     */
    private static JdbcReversedTypeMapper createRelatedMapper(QueryContext queryContext, JdbcMappingManager datastore) {
        JdbcReversedTypeMapper reversedMapper = new JdbcReversedTypeMapper(datastore);

        int offset = 0;
        Iterator i = queryContext.ordering.iterator();
        Iterator j = queryContext.conditions.iterator();
        while (i.hasNext()) {
            QueryContext relationQueryContext = (QueryContext) i.next();
            // Safe to advance without a hasNext check because classifyMembers appends to ordering
            // and conditions in pairs.
            String condition = (String) j.next();

            ReversedLinkFieldMapper relationMapper = new ReversedLinkFieldMapper(datastore, relationQueryContext.classMetadata.getQualifiedName(), condition, offset);
            reversedMapper.addReference(relationQueryContext.classMetadata.getQualifiedName(), relationMapper);
            offset++;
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
        MemberMapping mapper = queryContext.mapper;
        FieldMapper fieldMapper;
        Iterator iterator = fieldsList.iterator();
        List fields = queryContext.joinFields;
        Map aliases = queryContext.aliases;
        FieldMetadata fieldMetadata;
        while (iterator.hasNext()) {
            fieldMetadata = (FieldMetadata) iterator.next();
            // Every declared field was put in aliases by createFieldMappers or
            // createCollectionMappers, so a miss means a field was never classified.
            fieldMapper = (FieldMapper) aliases.get(fieldMetadata);
            if (fieldMapper == null) {
                throw new JDOFatalInternalException("Unable to find fieldMapper " + fieldMetadata.getFieldName());
            }
            fields.add(fieldMapper);
        }
        // The arrays come from the context lists rebuilt by the field-mapper passes: primary-key
        // mappers, select-field mappers, multi-valued mappers and link mappers, followed by the
        // per-field list gathered above.
        mapper.addFieldMappings(queryContext.getFieldArray());
        mapper.setFieldMappings(queryContext.getSelectFieldArray());
        mapper.addFieldProperties(queryContext.getParameterArray());
        mapper.addReferences(queryContext.getLinkFieldArray());
        mapper.setMappedFields(queryContext.getFieldsList());
    }

    /**
     * Connects a subclass mapper to its direct superclass mapper in both directions: the
     * superclass mapper becomes a member of this mapper, and this mapper is recorded in the
     * superclass context's mapperList. Root classes are left unchanged.
     */
    private static void linkTemporaryMapper(Map mapperCache, QueryContext queryContext) {
        MemberMapping mapper = queryContext.mapper;
        if (queryContext.mapperName != null) {
            QueryContext superQueryContext = (QueryContext) mapperCache.get(queryContext.mapperName);
            if (superQueryContext == null) {
                throw new JDOFatalInternalException("Unable to find temporary mapper " + queryContext.mapperName);
            }
            MemberMapping superMapper = superQueryContext.mapper;
            mapper.addMember(superMapper);
            superQueryContext.mapperList.add(mapper);
        }
    }


    /**
     * A class is unnamed if the package given to buildMappings, the class's own package or the
     * class itself carries the single-table extension; the first true check wins.
     */
    private final boolean isUnnamed(ClassMetadata classMetadata) {
        boolean unnamed = false;
        if (defaultRenaming) {
            unnamed = true;
        } else {
            if (ExtensionParser.isSingleTable(classMetadata.getPackageMetadata())) {
                unnamed = true;
            } else {
                if (ExtensionParser.isSingleTable(classMetadata)) {
                    unnamed = true;
                }
            }
        }

        return unnamed;
    }

    /**
     * Returns null when neither the class nor its package names a renamer, leaving the default to
     * the caller.
     */
    private Renamer getRenamer(ClassMetadata classMetadata) {
        Renamer renamer = loadRenamer(classMetadata);
        if (renamer == null) {
            renamer = loadRenamer(classMetadata.getPackageMetadata());
        }
        return renamer;
    }

    /**
     * The extension value is either a class name or "class,initializer". Returns null when the
     * extension is absent; otherwise the Renamer instance cached for that exact string.
     */
    private final static Renamer loadRenamer(ExtensibleMetadata extensionMetadata) {

        Renamer renamer = null;
        String renamerName = ExtensionParser.renamerName(extensionMetadata);

        //if we have a classname this is loadable class
        String className = renamerName;
        String initializer = null;

        //that supports initializer
        if (className != null) {
            // Only the first comma splits: for "pkg.Upper,40,x" the class is "pkg.Upper" and the
            // initializer is "40,x". Without a comma the initializer passed to init is null.
            int initializerStart = renamerName.indexOf(',');

            //if we have an custom initializer, we parse the value
            if (initializerStart != -1) {
                className = renamerName.substring(0, initializerStart);
                initializer = renamerName.substring(initializerStart + 1, renamerName.length());
            }

            Class classType = null;
            try {
                // The class is resolved through the configuration on every call, even when a
                // cached instance exists, so a class name that cannot be loaded always fails.
                classType = configuration.getClassForName(className);
            } catch (Exception eVoid) {
                throw new JDOFatalUserException("Unable to load renamer class " + className, eVoid);
            }

            try {
                // The cache key is the whole string, so the same class with two different
                // initializers yields two separately initialized renamers.
                renamer = (Renamer) renamerCache.get(renamerName);
                if (renamer == null) {
                    // Needs an accessible no-argument constructor. A loaded class that does not
                    // implement Renamer fails this cast with a ClassCastException that is not
                    // wrapped.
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
     * Searches the direct superclass context's parameters for a mapper with the same field name
     * and, failing that, climbs one level via that context's mapperName. For example, for C
     * extends B extends A, with the field declared only in A, B has no match and A's mapper is
     * returned. It returns null when the chain ends without a match.
     */
    private ManyFieldMapper findSuperField(String fieldName, QueryContext queryContext, Map temporaryCache) {
        ManyFieldMapper fieldMapper = null;
        QueryContext superQueryContext = (QueryContext) temporaryCache.get(queryContext.mapperName);
        if (superQueryContext == null) {
            throw new JDOFatalInternalException("Unable to find super for Temporary mapper " + queryContext.mapper.getName());
        }
        Iterator parameters = superQueryContext.parameters.iterator();
        boolean found = false;
        // Stops at the first mapper whose name matches; the cast assumes the superclass context
        // has already been through createCollectionMappers.
        while (parameters.hasNext() && found == false) {
            ManyFieldMapper candidateMapper = (ManyFieldMapper) parameters.next();
            if (fieldName.equals(((FieldMapper) candidateMapper).getFieldName())) {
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
     * Compares by identity, so only the exact listed classes count. For example, java.util.Date is
     * simple, while a subclass such as java.sql.Timestamp is not.
     */
    public final static boolean isSimpleType(Class fieldType) {
        if (fieldType.isPrimitive()) {
            return true;
        }
        // Each Class object is loaded on first use and cached in its static field.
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

    /**
     * Returns the logger of the static configuration, not the configuration itself; it needs a
     * MetadataMapper to have been constructed first.
     */
    public static Logger getConfiguration() {
        return configuration.getLogger();
    }

    /**
     * Picks the statement factory. The instanceCache flag selects NoOpStatementFactory. Otherwise
     * the dialect's supportsIdentity decides between batching and plain update factories, and a
     * TRACE_STATEMENTS log handler selects the logging variants. For example, with identity
     * support, no flag and no trace handler, the result is a BatchStatementFactory with a batch of
     * 20 unless lido.sql.maxbatch overrides it.
     */
    public static StatementFactory createConnectionPool(AbstractDictionary sqlContext, boolean instanceCache) {

        // The local name shadows the static field, which is why the static configuration is
        // reached through the class name below.
        Logger configuration = MetadataMapper.configuration.getLogger();

        StatementFactory connectionPool = null;

        // Batching stays off for dialects without identity support, whatever lido.sql.maxbatch
        // says. Setting that property to 0 also disables batching.
        int maxBatch = 0;
        if (sqlContext.supportsIdentity() == true) {
            maxBatch = 20;
            maxBatch = MetadataMapper.configuration.getIntProperty("lido.sql.maxbatch", maxBatch);
        }

        // Defaults to 70 when lido.objectpool is not set.
        int statementPoolSize = 70;
        statementPoolSize = MetadataMapper.configuration.getIntProperty("lido.objectpool", statementPoolSize);
        boolean prepareStatement = MetadataMapper.configuration.hasLogHandler(Logger.TRACE_STATEMENTS);
        int connectionPoolSize = getPoolSize();

        if (maxBatch != 0) {
            if (instanceCache == true) {
                connectionPool = new NoOpStatementFactory();
            } else {
                if (prepareStatement == true) {
                    connectionPool = new LoggingBatchStatementFactory(maxBatch, statementPoolSize, connectionPoolSize, configuration);
                } else {
                    connectionPool = new BatchStatementFactory(maxBatch, statementPoolSize, connectionPoolSize, configuration);
                }
            }
        } else {
            if (instanceCache == true) {
                connectionPool = new NoOpStatementFactory();
            } else {
                if (prepareStatement == true) {
                    connectionPool = new LoggingUpdateStatementFactory(statementPoolSize, connectionPoolSize, configuration);
                } else {
                    connectionPool = new UpdateStatementFactory(statementPoolSize, connectionPoolSize, configuration);
                }
            }
        }
        return connectionPool;

    }

    /**
     * Defaults to 50 when lido.sql.poolsize is not set; it needs the static configuration to be
     * set.
     */
    public static int getPoolSize() {
        int poolSize = 50;
        return configuration.getIntProperty("lido.sql.poolsize", poolSize);
    }

    /**
     * Simple types are not references. PersistenceCapable types and Object are. Collections and
     * maps are not, nor is any other concrete class. Any remaining interface is treated as a
     * reference. For example, List gives false, Comparable gives true and StringBuffer gives
     * false.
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
     * Lazily filled caches of the Class objects used in identity and assignability tests; each is
     * set on first use by classForName.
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

    /**
     * The four byte-array types tested by isByteArray: byte[], Byte[], byte[][] and Byte[][].
     */
    static Class byteArrayClass;
    static Class byteWrapperArrayClass;
    static Class byteArrayArrayClass;
    static Class byteWrapperArrayArrayClass;

    /**
     * True for any implementation of Collection or Map, including interfaces that extend them.
     */
    private final static boolean isCollection(Class fieldType) {
        return (collectionClass == null ? (collectionClass = classForName("java.util.Collection")) : collectionClass).isAssignableFrom(fieldType)
                || (mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass).isAssignableFrom(fieldType);
    }


    /**
     * Identity checks on the four array classes, so for example int[] or Byte[][][] are not
     * matched.
     */
    private final static boolean isByteArray(Class fieldType) {
        return fieldType == (byteArrayClass == null ? (byteArrayClass = classForName("[B")) : byteArrayClass)
                || fieldType == (byteWrapperArrayClass == null ? (byteWrapperArrayClass = classForName("[Ljava.lang.Byte;")) : byteWrapperArrayClass)
                || fieldType == (byteArrayArrayClass == null ? (byteArrayArrayClass = classForName("[[B")) : byteArrayArrayClass)
                || fieldType == (byteWrapperArrayArrayClass == null ? (byteWrapperArrayArrayClass = classForName("[[Ljava.lang.Byte;")) : byteWrapperArrayArrayClass);
    }


    /**
     * Rethrows a ClassNotFoundException as NoClassDefFoundError, so callers need no
     * checked-exception handling; the names used here are core platform classes plus
     * javax.jdo.spi.PersistenceCapable.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
