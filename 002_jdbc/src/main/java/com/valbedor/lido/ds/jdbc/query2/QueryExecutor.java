package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.ds.common.ClassMapping;
import com.valbedor.lido.ds.common.MappingManager;
import com.valbedor.lido.ds.common.access.RowAccessor;
import com.valbedor.lido.ds.common.access.StoreSession;
import com.valbedor.lido.ds.common.binding.BindContext;
import com.valbedor.lido.ds.common.field.Column;
import com.valbedor.lido.ds.common.field.ColumnRef;
import com.valbedor.lido.ds.common.field.FieldMapping;
import com.valbedor.lido.ds.common.field.MappedField;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcSession;
import com.valbedor.lido.ds.jdbc.holder.Parameter;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.query3.FilterBuilder;
import com.valbedor.lido.ds.jdbc.query3.JoinBuilder;
import com.valbedor.lido.ds.jdbc.query3.SqlConditionBuilder;
import com.valbedor.lido.internal.ClassResolver;
import com.valbedor.lido.internal.PersistenceManagerImpl;
import com.valbedor.lido.internal.lifecycle.PersistenceManager2;
import com.valbedor.lido.internal.log.Logger2;
import com.valbedor.lido.internal.query.QueryResult;
import com.valbedor.lido.internal.query.config.FetchGroupConfiguration;
import com.valbedor.lido.internal.query.tree.FetchGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class QueryExecutor {
	protected MappingManager manager;
	private Logger2 log;
	protected FilterBuilder filterBuilder;

	public QueryExecutor(JdbcMappingManager avec_mgr, Logger2 avec_log) {
		super();

		manager = avec_mgr;
		log = avec_log;
		createFilterBuilder();
	}

	protected void createFilterBuilder() {
		this.filterBuilder = new FilterBuilder(manager, log);
	}

	public QueryResult executeFilter(HashMap results,
			JdbcMappingManager avec_mappingmgr, JdbcSession avec_storemgr,
			PersistenceManagerImpl avec_mgr, String avec_filter, String avec_class,
			boolean clusterSearch, boolean avec_keepBindingContext) {
		Collection ids = null;
		QueryResult vec = null;

		ClassMapping avec_mapper = avec_mappingmgr.getMapper(avec_class);
		String avec_userFilter = avec_filter.trim();

		if (avec_mapper == null)
			throw new JDOFatalInternalException(
					"Unable to find relational metadata for type ["
							+ avec_class + "]");

		////////////////////////////////////////////////
		// Debug tracing
		//
		ClassResolver conf = avec_mappingmgr.getConfiguration();
		Logger2 log = conf.getLogger();
		log
				.log(
						Logger2.DEBUG,
						"############# EXECUTE SQL USER QUERY ################");

		// On recupere le premier mot du filtre (where, call ou select)
		String str = avec_userFilter;
		int pos = str.indexOf(' ');
		if (pos != -1) {
			str = str.substring(0, pos);
		}

		boolean internalCall = false;
		// On determine le type de filtre
		if (str.equalsIgnoreCase("where")) {
			ClassMapping rmd = avec_mappingmgr.getMapper(avec_class);
			Collection types = new ArrayList();

			if (!rmd.isAbstract())
				types.add(rmd);

			// Add the mapped subclasses
			if (clusterSearch) {
				SqlConditionBuilder.collectClasses(rmd, types);
			}

			// For each supported type build and execute query
			// Instantiate found classes
			java.util.Iterator iter = types.iterator();
			StringBuffer sql = new StringBuffer();
			ArrayList params = new ArrayList();

			// Execute a query per each classes
			while (iter.hasNext()) {
				rmd = (ClassMapping) iter.next();
				sql.append(" FROM ").append(rmd.getTableName()).append(' ').append(
						avec_userFilter);
				String tableAlias = "";

				// Execute query
				if (avec_keepBindingContext) {
					executeWhereClause(avec_mappingmgr, conf, results, rmd,
							tableAlias, params, sql, avec_storemgr, avec_mgr);
				} else {
					executeQueryInto(conf, results, rmd, tableAlias, params,
							sql, avec_storemgr, avec_mgr);
				}

				// Clean SQL buffer
				sql.delete(0, sql.length());
			}

			ids = results.keySet();
			vec = new CandidateResultCollection(results, avec_mgr, ids);
		}

		else if (str.equalsIgnoreCase("call")) {
			// PROCEDURE STOCKEE
			internalCall = true;

			// On ajoute le résultat à cette instance de requête.
			ids = executeStoredProcedure(avec_mappingmgr, avec_storemgr, avec_mgr,
					avec_userFilter, avec_mapper);

		} else if (str.equalsIgnoreCase("select")) {
			// CHAINE SQL COMPLETE
			internalCall = true;

			// Create a collection that will receive results of the query
			ids = new ArrayList(50);

			// Prepare to execute query
			// Get class info and prepare query
			JdbcConnection avec_dispatcher = (JdbcConnection) avec_storemgr.getDispatcher();
			BindContext ctx = avec_mapper.getBindContext();
			PersistenceCapable pc = avec_mapper.getPersistenceCapable();
			Column[] cols = ctx.getColumns();

			// Build and prepare query
			java.sql.Statement avec_statement = avec_dispatcher.createStatement();
			java.sql.ResultSet results_ = null;

			try {
				results_ = avec_statement.executeQuery(avec_userFilter);
			} catch (java.sql.SQLException e) {
				throw new JDOFatalDataStoreException("Unable to execute query SQLEXP :"
								+ e.getMessage(), e);
			}

			RowAccessor rit = avec_dispatcher.acquireCursor(results_,
					null);

			// For each rows
			Object id = null;
			while (rit.next()) {
				// Read column from current row
				for (int j = 0; j < cols.length; j++) {
					ColumnRef colRef = (ColumnRef) cols[j];
					colRef.read(avec_dispatcher, rit, ctx, avec_mgr);
				}

				// compute instance id
				id = ctx.createObjectId(pc);

				ids.add(id);
			}

			// Release result iterator
			rit.close();
		}

		else {
			throw new JDOFatalUserException(
					"Filter can't be executed this is not a where or call filter => "
							+ avec_userFilter);
		}

		// Used to create query activation
		if (internalCall) {
			vec = new RefreshingResultCollection(
					avec_mgr, ids, avec_mapper, clusterSearch);
		}

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.log(Logger2.DEBUG,
				"Total number of element(s) = {0}", new Long(ids.size()));
		log.log(Logger2.DEBUG,
				"##### End of Final Query \n");

		return vec;
	}

	private void executeWhereClause(
			JdbcMappingManager avec_mappingmgr, 
			ClassResolver conf, 
			HashMap results, 
			ClassMapping rmd, 
			String tableAlias,
			Collection parameters, 
			StringBuffer sql,
			JdbcSession avec_storemgr,
			PersistenceManagerImpl avec_mgr) {

		PersistenceManager2[] holder = new PersistenceManager2[1];

		// Get configuration
		Logger2 log = conf.getLogger();
		
		JdbcConnection avec_dispatcher = (JdbcConnection) avec_storemgr.getDispatcher();

		BindContext ctx = rmd.getBindContext();
		PersistenceCapable pc = rmd.getPersistenceCapable();
		
		Column[] cols = ctx.getColumns();

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.log(Logger2.DEBUG,
				"##### Final Query "
				);

		////////////////////////////////////////////
		// Launch query for this class
		final String className = rmd.getClassName();
		
		AbstractFieldAction handler = avec_mappingmgr.getMappingByName(className);
		handler.useNoOpHandler();
		final Column[] primary = handler.getKeyFields();
		final FieldMapping[] others = handler.getOtherFields();
		
		Column[] keys = rmd.mapColumns(primary);

		// Build SQL Query
		StringBuffer requete = new StringBuffer();
		requete.append("SELECT ");
		String coma = "";
		for (int i = 0; i < keys.length; i++) {
			requete.append(coma).append(keys[i].getColumnName());
			coma = ", ";
		}
		requete.append(sql);

		java.sql.ResultSet results_;
		try {
			DirectPreparedRequest request = avec_dispatcher.prepareQuery(requete.toString());
			java.sql.PreparedStatement avec_statement = request.getStatement();

			// Fill the parameters
			java.util.Iterator iter = parameters.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				param.bind(avec_statement);
			}

			// Execute query and get results
			results_ = request.executeQuery();
			
			RowAccessor rit = avec_dispatcher.acquireCursor(
					results_, null);
			Object id = null;

			int count = 0;
			while (rit.next()) {

				// inject key fields
				for (int j = 0; j < keys.length; j++) {
					MappedField colRef = (MappedField) keys[j];
					colRef.read(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// inject other columns
				for (int j = 0; j < cols.length; j++) {
					ColumnRef colRef = (ColumnRef) cols[j];
					colRef.read(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// compute instance id
				id = ctx.createObjectId(pc);
				
				// inject other fields
				for (int j = 0; j < others.length; j++) {
					others[j].read(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// De-serialize all instances
				holder[0] = null;
				PersistenceCapable svc = (PersistenceCapable) avec_mgr.loadObject(id, className, false,
						holder);

				if (holder[0] != null) {
					holder[0].apply(svc);
				}

				// add to results
				results.put(id, className);

				count++;
			}

			// Release result iterator
			rit.close();

			// Debug
			log.log(Logger2.DEBUG,
					"[{0}] Number of element(s) = {1}", rmd.getClassName(), new Long(
							count));
		} catch (java.sql.SQLException e) {
			throw new JDOFatalDataStoreException(
					"Unable to build query SQLEXP :" + e.getMessage(), e);
		}

		// Clean StringBuffer
		sql.delete(0, sql.length());
		
    // Restore default handler
		handler.useDefaultHandler();
	}

	private Collection executeStoredProcedure(JdbcMappingManager avec_mapper,
			StoreSession avec_store, PersistenceManagerImpl avec_mgr, String str_procedure,
			ClassMapping avec_mapperinfo) {

		Logger2 log = avec_mapper.getConfiguration().getLogger();

		JdbcConnection avec_dispatcher = (JdbcConnection) avec_store
					.getDispatcher();
		Collection ids = null;
		BindContext ctx;
		PersistenceCapable pc;
		Column[] cols;

		////////////////////////////////////////////
		// Launch query for this class
		ids = new HashSet();
		ctx = avec_mapperinfo.getBindContext();
		pc = avec_mapperinfo.getPersistenceCapable();
		cols = ctx.getColumns();

		// Create statement
		java.sql.PreparedStatement avec_statement = null;
		try {
			avec_statement = avec_dispatcher.prepareCall(str_procedure);
		} catch (java.sql.SQLException e2) {
			throw new JDOFatalDataStoreException(
					"Unable to create stored procedure "
							+ str_procedure
							+ " SQLEXP :"
							+ e2.getMessage(), e2);
		}

		java.sql.ResultSet results_;
		try {
			results_ = avec_statement.executeQuery();
		} catch (java.sql.SQLException e1) {
			throw new JDOFatalDataStoreException(
					"Unable to execute of stored procedure "
							+ str_procedure
							+ " SQLEXP :"
							+ e1.getMessage(), e1);
		}

		RowAccessor rit = avec_dispatcher.acquireCursor(results_,
				null);
		Object id = null;

		int count = 0;
		while (rit.next()) {

			for (int j = 0; j < cols.length; j++) {
				ColumnRef colRef = (ColumnRef) cols[j];
				colRef.read(avec_dispatcher, rit, ctx, avec_mgr);
			}

			// get id
			id = ctx.createObjectId(pc);

			ids.add(id);
			count++;
		}

		// Release result iterator
		rit.close();

		// Debug
		log.log(Logger2.DEBUG, (new StringBuffer().append(
				"[{0}] Number of element(s) = ").append(count)).toString(),
				avec_mapperinfo.getClassName());

		return ids;
	}

	public void executeQueryInto(ClassResolver conf, HashMap results, ClassMapping rmd,
			String tableAlias, Collection params, StringBuffer sql,
			JdbcSession avec_storemgr, PersistenceManagerImpl avec_mgr) {
		// Get configuration
		Logger2 log = conf.getLogger();

		StringBuffer requete = null;
		JdbcConnection avec_dispatcher = null;
		String className = null;
		BindContext ctx = null;
		PersistenceCapable pc = null;
		Object id = null;
		Column[] cols = null;
		int count = 0;
		boolean ok = false;

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.log(Logger2.DEBUG,
				"##### Final Query "
				);

		////////////////////////////////////////////
		// Launch query for this class
		avec_dispatcher = (JdbcConnection) avec_storemgr.getDispatcher();
		className = rmd.getClassName();
		ctx = rmd.getBindContext();
		pc = rmd.getPersistenceCapable();
		cols = ctx.getColumns();

		// Build SQL Query
		requete = new StringBuffer();
		requete.append("SELECT ");
		String coma = "";
		count = 0;
		ok = tableAlias.length() > 0;
		for (int j = 0; j < cols.length; j++) {
			requete.append(coma);
			if (ok)
				requete.append(tableAlias).append('.');
			requete.append(((ColumnRef) cols[j]).getColumnName());
			coma = ", ";
		}
		requete.append(sql);

		java.sql.ResultSet results_;
		try {
			DirectPreparedRequest j_requete = avec_dispatcher.prepareQuery(requete.toString());
			java.sql.PreparedStatement avec_statement = j_requete.getStatement();

			// Fill the parameters
			java.util.Iterator iter = params.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				param.bind(avec_statement);
			}

			// Execute query and get results
			results_ = j_requete.executeQuery();
			RowAccessor rit = avec_dispatcher.acquireCursor(
					results_, null);

			count = 0;
			while (rit.next()) {

				for (int j = 0; j < cols.length; j++) {
					ColumnRef colRef = (ColumnRef) cols[j];
					colRef.read(avec_dispatcher, rit, ctx, avec_mgr);
				}

				// get id
				id = ctx.createObjectId(pc);

				// add to results
				results.put(id, className);

				count++;
			}

			// Release result iterator
			rit.close();

			// Release statement from pool
			j_requete.release();

			// Debug
			log.log(Logger2.DEBUG, "[{0}] Number of element(s) = {1}", rmd
					.getClassName(), new Long(count));
		} catch (java.sql.SQLException e) {
			throw new JDOFatalDataStoreException("Unable to execute query "
					+ requete + " SQLEXP :" + e.getMessage(), e);
		}

		// debug
		log.log(Logger2.DEBUG,
				"Total number of element(s) = {0}", new Long(results.size()));
	}

	/**
	 * Collects the ids of all instances of the candidate class (and of its
	 * subclasses when asked) into results, with one query per mapped class,
	 * or with the join clauses built from the fetch group when one is given.
	 */
	public void collectCandidates(HashMap results, Class candidate,
			boolean avec_collectSubClass, FetchGroup fetchGroup,
			PersistenceManagerImpl avec_mgr, JdbcSession avec_manager) {

		ClassResolver conf = manager.getConfiguration();
		String avec_className = candidate.getName();

		if (fetchGroup == null) {
			// standard execution
			java.util.List types = new java.util.ArrayList();
			ClassMapping rmd = manager.getMapper(avec_className);

			if (!rmd.isAbstract())
				types.add(rmd);

			// Add the mapped subclasses
			if (avec_collectSubClass) {
				SqlConditionBuilder.collectClasses(rmd, types);
			}

			// For each supported type build and execute query
			// Instantiate found classes
			java.util.Iterator iter = types.iterator();
			String tableAlias = "t";
			ArrayList emptyParams = new ArrayList(0);
			StringBuffer buffer = new StringBuffer();

			// Scan classes
			while (iter.hasNext()) {
				rmd = (ClassMapping) iter.next();

				// Build SQL Query
				buffer.append(" FROM ").append(rmd.getTableName())
						.append(' ').append(tableAlias);

				executeQueryInto(conf, results, rmd, tableAlias,
						emptyParams, buffer, avec_manager, avec_mgr);

				// Clean
				buffer.delete(0, buffer.length());
			}

		}

		else {
			// execution using a join tables
			FetchGroupConfiguration fetchGroupConfig = new FetchGroupConfiguration();
			filterBuilder.startQuery(avec_className, avec_collectSubClass,
					avec_mgr);
			fetchGroupConfig.configure(fetchGroup, filterBuilder);
			JoinBuilder[] clauses = filterBuilder.getClauses();
			Collection parameters = filterBuilder.getTables();

			// For each supported type build and execute query
			// Instantiate found classes
			for (int i = 0; i < clauses.length; i++) {
				JoinBuilder jbuilder = clauses[i];
				ClassMapping rmd = jbuilder.getEntityType();
				String tableAlias = jbuilder.getEntityAlias();
				StringBuffer sql = jbuilder.getWhereClause();

				executeQueryInto(conf, results, rmd, tableAlias, parameters,
						sql, avec_manager, avec_mgr);
			}

			// reset for next query execution
			filterBuilder.reset();
		}
	}
}
