/*
 * Implements the JDBC storage layer for a persistence manager by delegating nearly every operation
 * to the mapping adapter, the query executor or the session taken from the connection manager. The
 * constructor wires these collaborators together, and most methods then pass the shared session,
 * connection and persistence manager through unchanged. The main logic of its own is batched
 * reloading: objects are grouped by class, their ids are fetched through a BatchedResultIterator,
 * and each returned row is matched back to its state manager by object id. Transaction hooks
 * forward to the session or adapter, and the JDBC isolation level is changed only for optimistic
 * transactions.
 */
package com.valbedor.lido.ds.jdbc;

import com.valbedor.lido.PersistenceManagerFactory;
import com.valbedor.lido.api.exception.DatastoreException;
import com.valbedor.lido.api.sequence.Sequence;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.datasource.ConnectionManager;
import com.valbedor.lido.ds.jdbc.datasource.JdbcSettings;
import com.valbedor.lido.ds.jdbc.query2.QueryExecutor;
import com.valbedor.lido.ds.jdbc.query.BatchedResultIterator;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.sequence.JdbcSequence;
import com.valbedor.lido.internal.DefaultStorage;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.Storage;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.state.ManagedStateManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

public class JdbcStoreManager extends DefaultStorage
{
    /**
     * Persistence manager this store serves; it is passed on to the adapter, field mappings,
     * iterators and sequences.
     */
    private BasePersistenceManager storeContext;
    private com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager adapter;
    private com.valbedor.lido.ds.jdbc.query.JdbcStoreManager session;
    private JdbcConnection jdbcConnection;
    /**
     * Class mappings keyed by fully qualified class name, taken from the adapter's loaded map and
     * used by getClassFor to find an id's mapping.
     */
    private Map metadataByClass;
    private String databaseName;
    private QueryExecutor valueTransformer;

    /**
     * Every cast here throws ClassCastException if the factory context or session context is of
     * another type.
     */
    public JdbcStoreManager(BasePersistenceManager storeContext)
    {
        PersistenceManagerFactory pmFactory = (PersistenceManagerFactory) storeContext.getPersistenceManagerFactory();
        ConnectionManager connMgrFactory = (ConnectionManager) pmFactory.getContext();
        JdbcSettings connInfo = (JdbcSettings) storeContext.getSessionContext();
        this.storeContext = storeContext;
        this.adapter = connInfo.getSettings();
        // Runs before any schema or map lookup, so the adapter already has its context when the
        // following calls use it.
        adapter.setContext(storeContext);

        this.databaseName = adapter.getSchema().getProductName();
        this.metadataByClass = adapter.getLoadedMap();

        // The session and the connection taken from its dispatcher are kept for the store's whole
        // life; close() closes the session.
        this.session = connMgrFactory.getConnection();
        this.jdbcConnection = (JdbcConnection) this.session.getDispatcher();
        this.valueTransformer = adapter.getExtentListener();
    }

    public void rollback()
    {
        // The batched statements are dropped and the main connection rolled back.
        session.rollback();
    }

    public String getName()
    {
        return this.databaseName;
    }

    /**
     * Parses the key as a decimal long, so "42" gives Long 42, while a null or non-numeric key
     * throws NumberFormatException.
     */
    public Object newObjectIdInstance(String serializedKey)
    {
        return new Long(serializedKey);
    }

    public FieldManager createHandler(Class type)
    {
        return adapter.getClassInfo(type, this);
    }

    public QueryResult createStateLoader(HashMap conditions,
                                          String aliasName,
                                          String ownerObjId,
                                          boolean include,
                                          boolean tryRequest,
                                          BasePersistenceManager associatedCtx)
    {
        return valueTransformer.executeFilter(
                conditions, adapter, this.session, associatedCtx,
                aliasName, ownerObjId, include, tryRequest);
    }

    /**
     * Ids whose class has a registered mapping are formatted by that mapping over the JDBC
     * connection; any other id falls back to the adapter's formatter, which uses the session.
     */
    public String getClassFor(Object oid, boolean op)
    {
        MemberMapping classMapping = null;
        classMapping = (MemberMapping) metadataByClass.get(oid.getClass().getName());
        if (classMapping == null) {
            return adapter.formatValue(this.session, oid, op);
        }
        else {
            return classMapping.formatField(this.jdbcConnection, oid, this.storeContext, op);
        }
    }

    /**
     * Unlike getClassFor, the mapping is chosen by the given class name rather than the id's
     * runtime class, and an unknown name fails at once instead of falling back.
     */
    public String getRestrictedClassFor(Object oid, String clsName)
    {
        MemberMapping classMapping = adapter.getMember(clsName);
        if (classMapping == null) {
            throw new JDOFatalInternalException("Unable to locate relational metadata for type [" + clsName + "]");
        }
        return classMapping.formatField(this.jdbcConnection, oid, this.storeContext, true);
    }

    public Object lookupCachedObject(String targetOid)
    {
        return adapter.getValue(this.session, targetOid);
    }

    /**
     * Each record method below forwards to a differently named adapter method, so read the adapter
     * call rather than the method name when tracing behaviour.
     */
    public void persistRecord(KeyFieldManager dataTable, MemberMapping classMapping)
    {
        adapter.updateRecord(this.session, dataTable, classMapping, this.storeContext);
    }

    public void updateRecord(KeyFieldManager dataTable,
                             MemberMapping classMapping,
                             SimpleFieldMapper[] fields,
                             ManyFieldMapper[] handlers)
    {
        adapter.insertRecord((EntityWriter) session, dataTable, classMapping, fields,
                handlers, this.storeContext);
    }

    public void insertRecord(KeyFieldManager dataTable,
                             MemberMapping classMapping,
                             SimpleFieldMapper[] fields,
                             ManyFieldMapper[] handlers)
    {
        adapter.updateMapped(this.session, dataTable, classMapping, fields,
                handlers, this.storeContext);
    }

    public void applyRecord(KeyFieldManager dataTable, MemberMapping classMapping)
    {
        adapter.deleteMapped(this.session, dataTable, classMapping);
    }

    public void updateFields(KeyFieldManager data,
                             MemberMapping mapping,
                             FieldMapper[] fieldsToUpdate,
                             int flags)
    {
        adapter.fetchRecords(this.session, data, mapping, fieldsToUpdate, flags, this.storeContext);
    }

    public void refreshRecord(KeyFieldManager refTable,
                              MemberMapping refMapping)
    {
        adapter.queryRecord(this.session, refTable, refMapping, this.storeContext);
    }

    /**
     * refreshObjects and mergeChanges run the same batched reload; only merge also calls
     * fetchFieldsWithFlags on each instance after registering it.
     */
    public void refreshObjects(List instances, List entries)
    {
        insertBatchInternal(instances, entries, false);
    }

    public void mergeChanges(List contexts, List objs)
    {
        insertBatchInternal(contexts, objs, true);
    }

    /**
     * contexts and objs are parallel lists: entry i of contexts is the instance and entry i of
     * objs is its ManagedStateManager. An empty contexts list issues no queries.
     */
    private void insertBatchInternal(List contexts,
                                     List objs,
                                     boolean loaded)
    {
        // Maps class name to the list of positions of that class. For example, instances [A, B, A]
        // give A to [0, 2] and B to [1].
        HashMap typeGroups = new HashMap();
        int currentPos = 0;
        String aType;
        ArrayList timestamps;
        Iterator e;
        for (e = contexts.iterator(); e.hasNext(); )
        {
            Object inst = e.next();
            aType = inst.getClass().getName();
            timestamps = (ArrayList) typeGroups.get(aType);
            if (timestamps == null)
            {
                timestamps = new ArrayList();
                typeGroups.put(aType, timestamps);
            }
            timestamps.add(new Integer(currentPos));
            ++currentPos;
        }

        HashMap index = new HashMap();
        // HashMap iteration means the classes are queried in no fixed order, one iterator per
        // class.
        for (Iterator it = typeGroups.keySet().iterator(); it.hasNext(); )
        {
            aType = (String) it.next();
            timestamps = (ArrayList) typeGroups.get(aType);
            Object[] oids = new Object[timestamps.size()];
            int j = 0;
            for (e = timestamps.iterator(); e.hasNext(); )
            {
                Integer pos = (Integer) e.next();
                ManagedStateManager pmRef = (ManagedStateManager) objs.get(pos.intValue());
                Object oid = pmRef.getObjectId2();

                oids[j++] = oid;
                // index lets each returned row, whose key arrives in the field mappers rather than
                // in request order, be matched back to its state manager.
                index.put(oid, pmRef);
            }
            AbstractFieldAction fm = adapter.getMappingByName(aType);
            // The no-op handler stays set only for this class's reload; the finally block restores
            // the default handler even if a query or reload throws.
            fm.useNoOpHandler();
            try
            {

            SimpleFieldMapper[] fields = fm.getKeyFields();
            ManyFieldMapper[] handlers = fm.getOtherFields();
            MemberMapping cm = fm.getClassMetadata();
            KeyFieldManager dataTable = cm.getValues();

            PersistenceCapable nullInst = cm.getPersistable();

            BatchedResultIterator batchedTrx =
                    adapter.createQueryHandler(storeContext,
                    jdbcConnection, cm, fields, handlers, oids, dataTable);

            while (batchedTrx.nextRow())
            {
                // The iterator has just read the key columns into dataTable, so the id built here
                // is the current row's. It must equal one of the ids collected above to find its
                // state manager.
                Object id = dataTable.createObjectId(nullInst);
                ManagedStateManager pmRef = (ManagedStateManager) index.get(id);
                // indexOf finds the state manager's position, which is also the instance's
                // position in contexts.
                int position = objs.indexOf(pmRef);
                PersistenceCapable instance = (PersistenceCapable) contexts.get(position);
                pmRef.bindObject(instance);
                // The row is in the field mappers; with the no-op handler set, the reload takes
                // its values from them.
                pmRef.onRegister(instance);
                if (loaded)
                {
                    pmRef.fetchFieldsWithFlags(instance, null, false, true);
                }
            }
            }
            finally
            {
                fm.useDefaultHandler();
            }
        }
    }

    /**
     * Only the LOADED state triggers work: the state manager's metadata loads every field of the
     * target from the callable. Any other state is ignored.
     */
    public void fetchField(PersistenceCapable target,
                                 ManagedStateManager pm,
                                 Object callable,
                                 int position,
                                 Storage.FieldState event)
    {
        if (event == Storage.LOADED)
        {
            AbstractFieldAction fm = (AbstractFieldAction) pm.getMetadata();
            fm.fetchAllFields(callable, target);
        }
    }

    public Storage.FieldState getFieldState(Object pc, int aState)
    {
        return super.getFieldState(pc, aState);
    }

    public void begin()
    {
    }

    public void flush()
    {
        adapter.createTables((EntityWriter) session);
    }

    public void commit()
    {
        adapter.closeMapping(session);
    }

    public void close()
    {
        session.close();
    }

    public Storage getInternal()
    {
        return this;
    }

    public String getStorageType()
    {
        return "JDBC";
    }

    public com.valbedor.lido.ds.mapping.ClassMapping getAdapter()
    {
        return this.adapter;
    }

    public void fetchState(HashMap dataMap,
                           Class selectedType,
                           boolean an_int,
                           ExpressionNode resultCollection)
    {
        valueTransformer.collectCandidates(
                dataMap, selectedType, an_int, resultCollection,
                this.storeContext, this.session);
    }

    /**
     * Returns the raw connection object held by the store's JdbcConnection, not a new connection.
     */
    public Object getConnection()
    {
        return this.jdbcConnection.getConnection();
    }

    /**
     * Changes the isolation level only when optimistic locking is requested and the schema does
     * not use the default isolation; otherwise the connection is left unchanged. A driver
     * SQLException is rethrown as DatastoreException with the original as cause.
     */
    public void setActive(boolean optimisticLocking)
    {
        if (optimisticLocking && !adapter.getSchema().useDefaultIsolation())
        {
            try
            {
                int level = adapter.getSchema().getOptimisticIsolationLevel();
                jdbcConnection.getConnection().setTransactionIsolation(level);
            }
            catch (SQLException e)
            {
                throw new DatastoreException("Could not set transaction level for optimistic locking in LiDO", e);
            }
        }
    }

    /**
     * @param name  a name for the sequence
     * @return  the sequence
     */
    public Sequence getSequence(String name)
    {
        // Each call builds a new sequence and registers it as a listener with the persistence
        // manager, so asking twice for the same name yields two separate registered instances.
        JdbcSequence jdbcSequence = new JdbcSequence(jdbcConnection, name,
                storeContext);
        storeContext.addListener(jdbcSequence);
        return jdbcSequence;
    }
}
