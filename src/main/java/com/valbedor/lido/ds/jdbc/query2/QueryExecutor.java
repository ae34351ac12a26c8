/*
 * Runs queries over JDBC for a persistence layer and gathers the object ids of matching instances.
 * executeFilter looks at the first word of a user filter. A "where" clause is appended to a FROM
 * on each mapped class table and run through executeWhereClause or executeQueryInto, a "call" runs
 * a stored procedure, and a full "select" runs as given. collectCandidates gathers the ids of all
 * instances of a class, either with one SELECT per mapped class or with the join clauses that the
 * filterBuilder field builds from a fetch-group tree. Every path reads each row through field
 * mappers into the class's KeyFieldManager and derives the id from it, so that holder is shared
 * state that each row overwrites.
 */
package com.valbedor.lido.ds.jdbc.query2;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.sql.ResultValueReader;
import com.valbedor.lido.ds.sql.EntityWriter;
import com.valbedor.lido.ds.fieldmanager.KeyFieldManager;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.jdbc.action.AbstractFieldAction;
import com.valbedor.lido.ds.jdbc.mapping.JdbcMappingManager;
import com.valbedor.lido.ds.jdbc.query.JdbcConnection;
import com.valbedor.lido.ds.jdbc.query.JdbcStoreManager;
import com.valbedor.lido.ds.jdbc.query.StatementExecutor;
import com.valbedor.lido.ds.jdbc.holder.Parameter;
import com.valbedor.lido.ds.jdbc.statement.DirectPreparedRequest;
import com.valbedor.lido.ds.jdbc.query3.FilterBuilder;
import com.valbedor.lido.ds.jdbc.query3.JoinBuilder;
import com.valbedor.lido.ds.jdbc.query3.SqlConditionBuilder;
import com.valbedor.lido.internal.ConfigContext;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.java.QueryResult;
import com.valbedor.lido.internal.query.visitor.TreeEvaluator;
import com.valbedor.lido.internal.query.tree.ExpressionNode;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;
import javax.jdo.spi.PersistenceCapable;

public class QueryExecutor {
	/**
	 * Holds the mapping manager given to the constructor. collectCandidates uses it for metadata
	 * and member lookups.
	 */
	protected ClassMapping manager;
	private Logger log;
	/**
	 * Created once per executor and reused by every fetch-group query in collectCandidates, which
	 * resets it after each use.
	 */
	protected FilterBuilder filterBuilder;

	public QueryExecutor(JdbcMappingManager avec_mgr, Logger avec_log) {
		super();

		manager = avec_mgr;
		log = avec_log;
		// Runs after manager and log are set, because the builder is constructed from both. A
		// subclass override also runs during construction.
		createFilterBuilder();
	}

	protected void createFilterBuilder() {
		this.filterBuilder = new FilterBuilder(manager, log);
	}

	/**
	 * Fills results (id to class name) only in "where" mode and wraps its key set. The "call" and
	 * "select" modes gather ids into their own collection and wrap it in a
	 * RefreshingResultCollection. Any other first word throws JDOFatalUserException.
	 */
	public QueryResult executeFilter(HashMap results,
			JdbcMappingManager avec_mappingmgr, JdbcStoreManager avec_storemgr,
			BasePersistenceManager avec_mgr, String avec_filter, String avec_class,
			boolean clusterSearch, boolean avec_keepBindingContext) {
		Collection ids = null;
		QueryResult vec = null;

		MemberMapping avec_mapper = avec_mappingmgr.getMember(avec_class);
		String avec_userFilter = avec_filter.trim();

		// The lookup comes before the trim on the line above in order, but that trim does not
		// depend on it. A class without relational metadata fails here before any SQL is built.
		if (avec_mapper == null)
			throw new JDOFatalInternalException(
					"Unable to find relational metadata for type ["
							+ avec_class + "]");

		////////////////////////////////////////////////
		// Debug tracing
		//
		ConfigContext conf = avec_mappingmgr.getMetadataContext();
		// This local logger comes from the metadata context and hides the field of the same name
		// for the rest of the method.
		Logger log = conf.getLogger();
		log
				.log(
						Logger.DEBUG,
						"############# EXECUTE SQL USER QUERY ################");

		// On recupere le premier mot du filtre (where, call ou select)
		String str = avec_userFilter;
		// Takes the text before the first space as the keyword. Example: "where NAME = 'x'" gives
		// "where", and a filter with no space is compared whole. A leading tab or newline would
		// keep the keyword from matching.
		int pos = str.indexOf(' ');
		if (pos != -1) {
			str = str.substring(0, pos);
		}

		boolean internalCall = false;
		// On determine le type de filtre
		if (str.equalsIgnoreCase("where")) {
			MemberMapping rmd = avec_mappingmgr.getMember(avec_class);
			Collection types = new ArrayList();

			// An abstract class gets no query of its own. With clusterSearch false, types stays
			// empty, no SQL runs, and the result wraps whatever results already held.
			if (!Modifier.isAbstract(rmd.getJavaType().getModifiers()))
				types.add(rmd);

			// Add the mapped subclasses
			if (clusterSearch) {
				// Appends the mapped subclasses of rmd to types, so each subclass table is queried
				// in turn.
				SqlConditionBuilder.collectClasses(rmd, types);
			}

			// For each supported type build and execute query
			// Instantiate found classes
			java.util.Iterator iter = types.iterator();
			StringBuffer sql = new StringBuffer();
			// The where branch never adds to this list, so the called method binds no parameters.
			ArrayList params = new ArrayList();

			// Execute a query per each classes
			while (iter.hasNext()) {
				rmd = (MemberMapping) iter.next();
				// rmd.getColumnName() is used as the table name. Example: table ITEM and filter
				// "where PRICE > 3" give " FROM ITEM where PRICE > 3", and the callee prepends the
				// SELECT list.
				sql.append(" FROM ").append(rmd.getColumnName()).append(' ').append(
						avec_userFilter);
				// An empty alias makes executeQueryInto emit bare column names, since the user
				// filter refers to the table without an alias.
				String tableAlias = "";

				// Execute query
				if (avec_keepBindingContext) {
					// This path also loads each instance through the persistence manager and binds
					// its state manager. The else path only records ids.
					executeWhereClause(avec_mappingmgr, conf, results, rmd,
							tableAlias, params, sql, avec_storemgr, avec_mgr);
				} else {
					executeQueryInto(conf, results, rmd, tableAlias, params,
							sql, avec_storemgr, avec_mgr);
				}

				// Clean SQL buffer
				sql.delete(0, sql.length());
			}

			// Because results is a map, an id returned by more than one class query appears once,
			// with the class name of the last query that returned it.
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
			// The same value holder is refilled on every row, and the id is computed from it right
			// after each row is read.
			KeyFieldManager ctx = avec_mapper.getValues();
			PersistenceCapable pc = avec_mapper.getPersistable();
			SimpleFieldMapper[] cols = ctx.getFields();

			// Build and prepare query
			java.sql.Statement avec_statement = avec_dispatcher.createStatement();
			java.sql.ResultSet results_ = null;

			try {
				results_ = avec_statement.executeQuery(avec_userFilter);
			} catch (java.sql.SQLException e) {
				throw new JDOFatalDataStoreException("Unable to execute query SQLEXP :"
								+ e.getMessage(), e);
			}

			ResultValueReader rit = avec_dispatcher.acquireCursor(results_,
					null);

			// For each rows
			Object id = null;
			while (rit.next()) {
				// Read column from current row
				for (int j = 0; j < cols.length; j++) {
					// Each mapper of the class's fields reads its own columns from the current row
					// into ctx.
					FieldMapper colRef = (FieldMapper) cols[j];
					colRef.readValue(avec_dispatcher, rit, ctx, avec_mgr);
				}

				// compute instance id
				id = ctx.createObjectId(pc);

				// ids is a list here, so duplicate rows give duplicate ids.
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
			// Both "call" and "select" end here. A "where" filter has already built vec above.
			vec = new RefreshingResultCollection(
					avec_mgr, ids, avec_mapper, clusterSearch);
		}

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.logWithArg(Logger.DEBUG,
				"Total number of element(s) = {0}", new Long(ids.size()));
		log.log(Logger.DEBUG,
				"##### End of Final Query \n");

		return vec;
	}

	/**
	 * Runs one class query that selects key columns and rebuilds each instance. It takes the
	 * class's action handler out of default mode for the whole run.
	 */
	private void executeWhereClause(
			JdbcMappingManager avec_mappingmgr, 
			ConfigContext conf, 
			HashMap results, 
			MemberMapping rmd, 
			String tableAlias,
			Collection parameters, 
			StringBuffer sql,
			JdbcStoreManager avec_storemgr,
			BasePersistenceManager avec_mgr) {

		// A one-element array that loadFieldValue can fill with a state manager.
		ManagedStateManager[] holder = new ManagedStateManager[1];

		// Get configuration
		Logger log = conf.getLogger();
		
		JdbcConnection avec_dispatcher = (JdbcConnection) avec_storemgr.getDispatcher();

		KeyFieldManager ctx = rmd.getValues();
		PersistenceCapable pc = rmd.getPersistable();
		
		SimpleFieldMapper[] cols = ctx.getFields();

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.log(Logger.DEBUG,
				"##### Final Query "
				);

		////////////////////////////////////////////
		// Launch query for this class
		final String className = rmd.getName();
		
		AbstractFieldAction handler = avec_mappingmgr.getMappingByName(className);
		// The outer finally restores the default handler, whether the query succeeds or throws.
		handler.useNoOpHandler();
		try {
		final SimpleFieldMapper[] primary = handler.getKeyFields();
		final FieldMapper[] others = handler.getOtherFields();
		
		// Keeps those primary key mappers that rmd selects. Only their columns go into the SELECT
		// list.
		SimpleFieldMapper[] keys = rmd.filterFieldMappings(primary);

		// Build SQL Query
		StringBuffer requete = new StringBuffer();
		requete.append("SELECT ");
		String coma = "";
		// Example: key columns ID and VER give "SELECT ID, VER" followed by the FROM text in sql.
		for (int i = 0; i < keys.length; i++) {
			requete.append(coma).append(keys[i].getColumnName());
			coma = ", ";
		}
		requete.append(sql);

		java.sql.ResultSet results_;
		try {
			DirectPreparedRequest request = avec_dispatcher.prepareQuery(requete.toString());
			try {
			java.sql.PreparedStatement avec_statement = request.getStatement();

			// Fill the parameters
			java.util.Iterator iter = parameters.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				// Each parameter binds itself to the prepared statement in iteration order.
				param.apply(avec_statement);
			}

			// Execute query and get results
			results_ = request.executeQuery();
			
			ResultValueReader rit = avec_dispatcher.acquireCursor(
					results_, null);
			Object id = null;

			int count = 0;
			// Per row, the key mappers read first, then every field of ctx. The id is computed
			// from ctx before the other fields are read, so those fields do not affect it.
			while (rit.next()) {

				// inject key fields
				for (int j = 0; j < keys.length; j++) {
					FieldMapper colRef = (FieldMapper) keys[j];
					colRef.readValue(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// inject other columns
				for (int j = 0; j < cols.length; j++) {
					FieldMapper colRef = (FieldMapper) cols[j];
					colRef.readValue(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// compute instance id
				id = ctx.createObjectId(pc);
				
				// inject other fields
				for (int j = 0; j < others.length; j++) {
					others[j].readValue(avec_dispatcher, rit, ctx, avec_mgr);
				}
				
				// De-serialize all instances
				holder[0] = null;
				PersistenceCapable svc = (PersistenceCapable) avec_mgr.loadFieldValue(id, className, false,
						holder);

				// Binding happens only when loadFieldValue supplied a state manager.
				if (holder[0] != null) {
					holder[0].bindObject(svc);
				}

				// add to results
				results.put(id, className);

				count++;
			}

			// Release result iterator
			rit.close();

			// Debug
			log.logWithTwoArgs(Logger.DEBUG,
					"[{0}] Number of element(s) = {1}", rmd.getName(), new Long(
							count));
			} finally {
				// Releases the prepared request even when binding, execution or reading throws.
				request.release();
			}
		} catch (java.sql.SQLException e) {
			// Any SQL failure while preparing, binding or executing becomes a fatal data store
			// error.
			throw new JDOFatalDataStoreException(
					"Unable to build query SQLEXP :" + e.getMessage(), e);
		}

		// Clean StringBuffer
		sql.delete(0, sql.length());
		
		} finally {
    // Restore default handler
			handler.useDefaultHandler();
		}
	}

	/**
	 * Runs a stored procedure whose result rows carry the class's field columns, and returns their
	 * ids as a set.
	 */
	private Collection executeStoredProcedure(JdbcMappingManager avec_mapper,
			EntityWriter avec_store, BasePersistenceManager avec_mgr, String str_procedure,
			MemberMapping avec_mapperinfo) {

		Logger log = avec_mapper.getMetadataContext().getLogger();

		// Uses the statement writer of the store instead of the dispatcher used by the other query
		// methods.
		JdbcConnection avec_dispatcher = (JdbcConnection) avec_store
					.getStatementWriter();
		Collection ids = null;
		KeyFieldManager ctx;
		PersistenceCapable pc;
		SimpleFieldMapper[] cols;

		////////////////////////////////////////////
		// Launch query for this class
		ids = new HashSet();
		ctx = avec_mapperinfo.getValues();
		pc = avec_mapperinfo.getPersistable();
		cols = ctx.getFields();

		// Create statement
		java.sql.PreparedStatement avec_statement = null;
		try {
			// The full "call ..." text goes to prepareCall unchanged.
			avec_statement = avec_dispatcher.prepareCall(str_procedure);
		} catch (java.sql.SQLException e2) {
			throw new JDOFatalDataStoreException(
					"Unable to create stored procedure "
							+ str_procedure
							+ " SQLEXP :"
							+ e2.getMessage(), e2);
		}

		int count = 0;
		try {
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

		ResultValueReader rit = avec_dispatcher.acquireCursor(results_,
				null);
		Object id = null;

		while (rit.next()) {

			for (int j = 0; j < cols.length; j++) {
				FieldMapper colRef = (FieldMapper) cols[j];
				colRef.readValue(avec_dispatcher, rit, ctx, avec_mgr);
			}

			// get id
			id = ctx.createObjectId(pc);

			ids.add(id);
			count++;
		}

		// Release result iterator
		rit.close();
		} finally {
			// Closes the statement whether reading succeeds or fails. A prepareCall failure has
			// already thrown before this try.
			StatementExecutor.closeQuietly(avec_statement);
		}

		// Debug
		log.logWithArg(Logger.DEBUG, (new StringBuffer().append(
				"[{0}] Number of element(s) = ").append(count)).toString(),
				avec_mapperinfo.getName());

		return ids;
	}

	/**
	 * Selects every field column of rmd, with the given FROM/WHERE text and parameters, and
	 * records each row's id mapped to the class name. It loads no instances.
	 */
	public void executeQueryInto(ConfigContext conf, HashMap results, MemberMapping rmd,
			String tableAlias, Collection params, StringBuffer sql,
			JdbcStoreManager avec_storemgr, BasePersistenceManager avec_mgr) {
		// Get configuration
		Logger log = conf.getLogger();

		StringBuffer requete = null;
		JdbcConnection avec_dispatcher = null;
		String className = null;
		KeyFieldManager ctx = null;
		PersistenceCapable pc = null;
		Object id = null;
		SimpleFieldMapper[] cols = null;
		int count = 0;
		boolean ok = false;

		////////////////////////////////////////////////
		// Debug tracing
		//
		log.log(Logger.DEBUG,
				"##### Final Query "
				);

		////////////////////////////////////////////
		// Launch query for this class
		avec_dispatcher = (JdbcConnection) avec_storemgr.getDispatcher();
		className = rmd.getName();
		ctx = rmd.getValues();
		pc = rmd.getPersistable();
		cols = ctx.getFields();

		// Build SQL Query
		requete = new StringBuffer();
		requete.append("SELECT ");
		String coma = "";
		count = 0;
		// Example: alias "t" with columns ID and NAME gives "SELECT t.ID, t.NAME". An empty alias
		// gives "SELECT ID, NAME".
		ok = tableAlias.length() > 0;
		for (int j = 0; j < cols.length; j++) {
			requete.append(coma);
			if (ok)
				requete.append(tableAlias).append('.');
			requete.append(((FieldMapper) cols[j]).getColumnName());
			coma = ", ";
		}
		requete.append(sql);

		java.sql.ResultSet results_;
		try {
			DirectPreparedRequest j_requete = avec_dispatcher.prepareQuery(requete.toString());
			try {
			java.sql.PreparedStatement avec_statement = j_requete.getStatement();

			// Fill the parameters
			java.util.Iterator iter = params.iterator();
			while (iter.hasNext()) {
				Parameter param = (Parameter) iter.next();
				param.apply(avec_statement);
			}

			// Execute query and get results
			results_ = j_requete.executeQuery();
			ResultValueReader rit = avec_dispatcher.acquireCursor(
					results_, null);
			// The inner finally closes the cursor, and the outer one releases the statement, so
			// both are freed when a row read throws.
			try {

			count = 0;
			while (rit.next()) {

				for (int j = 0; j < cols.length; j++) {
					FieldMapper colRef = (FieldMapper) cols[j];
					colRef.readValue(avec_dispatcher, rit, ctx, avec_mgr);
				}

				// get id
				id = ctx.createObjectId(pc);

				// add to results
				results.put(id, className);

				count++;
			}

			} finally {
			// Release result iterator
			rit.close();
			}

			} finally {
			// Release statement from pool
			j_requete.release();
			}

			// Debug
			log.logWithTwoArgs(Logger.DEBUG, "[{0}] Number of element(s) = {1}", rmd
					.getName(), new Long(count));
		} catch (java.sql.SQLException e) {
			// Unlike executeWhereClause, the message includes the full SQL text.
			throw new JDOFatalDataStoreException("Unable to execute query "
					+ requete + " SQLEXP :" + e.getMessage(), e);
		}

		// debug
		log.logWithArg(Logger.DEBUG,
				"Total number of element(s) = {0}", new Long(results.size()));
	}

	/**
	 * Collects the ids of all instances of the candidate class (and of its
	 * subclasses when asked) into results, with one query per mapped class,
	 * or with the join clauses built from the fetch group when one is given.
	 */
	public void collectCandidates(HashMap results, Class candidate,
			boolean avec_collectSubClass, ExpressionNode fetchGroup,
			BasePersistenceManager avec_mgr, JdbcStoreManager avec_manager) {

		ConfigContext conf = manager.getMetadataContext();
		String avec_className = candidate.getName();

		// With no fetch group, the classes are scanned directly, without joins.
		if (fetchGroup == null) {
			// standard execution
			java.util.List types = new java.util.ArrayList();
			MemberMapping rmd = manager.getMember(avec_className);

			// Abstract candidates are skipped. They contribute rows only through their subclasses
			// when avec_collectSubClass is true.
			if (!Modifier.isAbstract(rmd.getJavaType().getModifiers()))
				types.add(rmd);

			// Add the mapped subclasses
			if (avec_collectSubClass) {
				SqlConditionBuilder.collectClasses(rmd, types);
			}

			// For each supported type build and execute query
			// Instantiate found classes
			java.util.Iterator iter = types.iterator();
			// Every table gets alias "t", which fits because each query reads a single table.
			String tableAlias = "t";
			// No parameters are needed, since these queries have no WHERE clause.
			ArrayList emptyParams = new ArrayList(0);
			StringBuffer buffer = new StringBuffer();

			// Scan classes
			while (iter.hasNext()) {
				rmd = (MemberMapping) iter.next();

				// Build SQL Query
				buffer.append(" FROM ").append(rmd.getColumnName())
						.append(' ').append(tableAlias);

				executeQueryInto(conf, results, rmd, tableAlias,
						emptyParams, buffer, avec_manager, avec_mgr);

				// Clean
				buffer.delete(0, buffer.length());
			}

		}

		else {
			// execution using a join tables
			TreeEvaluator fetchGroupConfig = new TreeEvaluator();
			// The shared builder is started for this class, fed by evaluating the tree, and then
			// read for clauses and tables. The reset after the loop clears it for the next call.
			filterBuilder.startQuery(avec_className, avec_collectSubClass,
					avec_mgr);
			fetchGroupConfig.evaluate(fetchGroup, filterBuilder);
			JoinBuilder[] clauses = filterBuilder.getClauses();
			// The same parameter collection is bound for every clause below.
			Collection parameters = filterBuilder.getTables();

			// For each supported type build and execute query
			// Instantiate found classes
			for (int i = 0; i < clauses.length; i++) {
				JoinBuilder jbuilder = clauses[i];
				MemberMapping rmd = jbuilder.getEntityType();
				String tableAlias = jbuilder.getEntityAlias();
				// Each clause supplies its own entity, alias and FROM/WHERE text, and
				// executeQueryInto prepends the SELECT list for that alias.
				StringBuffer sql = jbuilder.getWhereClause();

				executeQueryInto(conf, results, rmd, tableAlias, parameters,
						sql, avec_manager, avec_mgr);
			}

			// reset for next query execution
			filterBuilder.reset();
		}
	}
}
