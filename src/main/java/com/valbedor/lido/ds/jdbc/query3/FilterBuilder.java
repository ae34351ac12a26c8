/*
 * Walks a parsed query filter and builds two things at once: a SQL condition, written into the
 * SqlConditionBuilder's where buffer, and a QueryPlan holding one JoinBuilder alternative per
 * combination of concrete target classes along the navigated paths. Call startQuery first. A
 * "this" path segment then creates or rebinds the plan, and each deeper or collection segment adds
 * joins, cloning a clause for every extra subclass. The entry hooks open parentheses and the
 * matching With hooks close them. The shared fields depth, pathPrefix, thisNodes, pendingOperators
 * and nodeIndexes carry alias levels and operand marks from the navigation hooks to the comparison
 * hooks.
 */
package com.valbedor.lido.ds.jdbc.query3;

import antlr.CommonAST;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.ds.mapper.ManyFieldMapper;
import com.valbedor.lido.ds.collection.mapping.AbstractCollectionMapper;
import com.valbedor.lido.ds.collection.mapping.impl.BaseCollectionMapper;
import com.valbedor.lido.ds.mapping.relation.reverse.ReverseCollectionMapper;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.tree.BinaryExpression;
import com.valbedor.lido.internal.query.tree.CollectionPathNode;
import com.valbedor.lido.internal.query.tree.BinaryComparisonNode;
import com.valbedor.lido.internal.query.tree.EndsWithExpression;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.PathNode;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.IsEmptyNode;
import com.valbedor.lido.internal.query.tree.PathSegmentNode;
import com.valbedor.lido.internal.query.tree.NotNode;
import com.valbedor.lido.internal.query.tree.MethodCallExpression;
import com.valbedor.lido.internal.query.tree.PathNode;
import com.valbedor.lido.internal.query.tree.StartsWithExpression;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.UnaryNode;
import com.valbedor.lido.internal.query.tree.literal.Literal;
import com.valbedor.lido.internal.query.visitor.BaseVisitor;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.util.IntegerCache;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.jdo.JDOFatalInternalException;

/**
 * Build restrictions and generate SQL query (partial).
 */
public class FilterBuilder extends BaseVisitor {

  /**
   * Database schema.
   */
  protected ClassMapping schema;

  /**
   * Used only through logTrace, at TRACE level.
   */
  private Logger logger;


  // query target
  protected String candidateClass;
  /**
   * When true, every class list built here is widened by SqlConditionBuilder.collectClasses, so
   * each join fans out to subclass tables as well.
   */
  protected boolean includeSubclasses;

  // conditions
  protected SqlConditionBuilder sqlBuilder;

  /**
   * Operand nodes that visitBase marked as type 80; bindNavigation removes such a node on its
   * first visit and records its depth instead of adding a join.
   */
  private HashSet thisNodes = new HashSet();
  /**
   * For each binary expression, whether visitBaseMatch must write the SQL operator between the
   * operands; the value is false when either operand has token type 84.
   */
  protected HashMap pendingOperators = new HashMap();
  /**
   * Depth at which each identifier or consumed path node was seen; the comparison handler unboxes
   * these values, so it needs an entry for every non-literal operand it reads.
   */
  protected HashMap nodeIndexes = new HashMap();

  // multi-level join
  protected QueryPlan currentQuery;

  // clause factory
  protected ClauseProvider clauseFactory;

  /**
   * Holds clause clones made during one fan-out; moveClauses empties it after each expansion, so
   * it is empty between path steps.
   */
  protected List pendingClauses = new ArrayList();

  // depth in the tree
  protected int depth = 0;
  /**
   * Suffix added to new table aliases, taken by aliasPrefix from the last named identifier:
   * "p.name" gives "_p", while "name" and "this.name" give "".
   */
  protected String pathPrefix = "";

  /**
   * Creates a new FilterBuilder.
   *
   * @param schema the schema catalog
   * @param log a <code>Logger2</code> value
   */
  public FilterBuilder(ClassMapping schema, Logger log) {
    this.schema =  schema;
    logger = log;
    this.sqlBuilder = new SqlConditionBuilder(schema);
    // Called last in the constructor and overridable, so a subclass can supply another
    // ClauseProvider; it runs before the subclass's own field initialisers.
    initClauseFactory();
  }

  protected void initClauseFactory() {
    this.clauseFactory = new ClauseFactory();
  }

  public ClauseProvider getClauseFactory() {
    return clauseFactory;
  }

  /**
   * Primes the SQL builder and drops the plan, so the next "this" segment builds a new QueryPlan;
   * unlike reset, it keeps thisNodes, nodeIndexes and depth.
   */
  public void startQuery(String candidateClass, boolean subclasses, BasePersistenceManager u) {
    this.sqlBuilder.initQuery(u, candidateClass, subclasses);
    this.candidateClass = candidateClass;
    this.includeSubclasses = subclasses;
    this.pendingClauses.clear();
    this.pendingOperators.clear();
    currentQuery = null;
  }

  /**
   * Clears every per-query field except pathPrefix and the clause factory, and resets the SQL
   * builder too.
   */
  public void reset() {
    sqlBuilder.reset();
    candidateClass = null;
    includeSubclasses = false;
    thisNodes.clear();
    pendingClauses.clear();
    pendingOperators.clear();
    nodeIndexes.clear();
    currentQuery = null;
    depth = 0;
  }

  public SqlConditionBuilder getSqlBuilder() {
    return this.sqlBuilder;
  }

  public QueryPlan getCurrentQuery() {
    return currentQuery;
  }

  /**
   * Returns the SQL builder's parameter collection.
   */
  public Collection getTables() {
    return sqlBuilder.getParameters();
  }

  /**
   * Opens the parenthesis that visitBaseWith(BinaryExpression) closes. Whether the operator is
   * written is decided here, but the operator itself is written later by visitBaseMatch, once the
   * left operand's SQL is already in the buffer.
   */
  protected void visitBase(BinaryExpression comparison) {
    CommonAST left = comparison.getLeft();
    CommonAST right = comparison.getRight();
    // remember whether the operator has to be written between the operands
    if (left.getType() != 84 && right.getType() != 84) {
      pendingOperators.put(comparison, Boolean.TRUE);
    } else {
      pendingOperators.put(comparison, Boolean.FALSE);
    }
    // comparisons are operator nodes too: a compared reference (type 80) gets no join, as in
    // visitBase(MethodCallExpression)
    if (left.getType() == 80) {
      thisNodes.add(left);
    }
    if (right.getType() == 80) {
      thisNodes.add(right);
    }

    sqlBuilder.getWhereBuffer().append('(');
  }

  /**
   * Opens " NOT (" for visitNotWith to close, so the SQL of the negated subtree lands inside it.
   */
  public void visitNot(NotNode nott) {
    sqlBuilder.getWhereBuffer().append(" NOT (");
  }

  public void beginGroup(ExpressionNode group) {
    sqlBuilder.getWhereBuffer().append('(');
  }

  /**
   * Sets pathPrefix before delegating, so aliases created while this identifier's segments are
   * visited carry its prefix.
   */
  public void visitNamed(IdentifierNode path) {
    pathPrefix = aliasPrefix(((CommonAST)path).getText());
    super.visitNamed(path);
  }

  /**
   * Joins are added once the children return, in visitPathSegmentWith, so nothing happens on
   * entry.
   */
  public void visitPathSegment(PathSegmentNode nav) {
  }

  protected Object visitBaseWith(BinaryExpression binary, Object[] args) {
    sqlBuilder.getWhereBuffer().append(')');
    return binary;
  }


  /**
   * Called between children. At position 1 it looks up this node's token type in operatorNames and
   * writes the operator with spaces around it; for example type 31 gives " AND ". It always
   * returns true, so every child is visited. It needs the entry that visitBase stored, otherwise
   * the unboxing fails.
   */
  protected boolean visitBaseMatch(BinaryExpression comparison, Object arg, int position) {
    if (position == 1) {
      boolean append = ((Boolean) pendingOperators.get(comparison)).booleanValue();
      if (append) {
        Integer key = new Integer(((CommonAST) comparison).getType());
        String operator = (String) operatorNames.get(key);
        sqlBuilder.getWhereBuffer().append(' ').append(operator).append(' ');
      }
      // Dropped once used, so the map only holds expressions whose right side has not yet been
      // visited.
      pendingOperators.remove(comparison);
    }
    return true;
  }

  public Object visitNotWith(NotNode nott, Object[] o) {
    sqlBuilder.getWhereBuffer().append(')');
    return nott;
  }

  public void visitIsEmpty(IsEmptyNode unary) {
    // do nothing
  }

  /**
   * Expects args[0] to be the identifier of a collection field on the plan's current root class.
   * It moves the root to the key "(MANY_ISEMPTY) " + class name + 'X' + join column and to the
   * node's result class. If that key already has clauses, it returns the plan unchanged. Otherwise
   * it adds correlated exists conditions to the clauses stored under the previous root alias, or
   * to every clause when none are stored there.
   */
  public Object visitIsEmptyWith(IsEmptyNode unary, Object[] args) {
    IdentifierNode path = (IdentifierNode) args[0];
    String fieldName = path.getIdentifier();
    QueryPlan query = currentQuery;
    MemberMapping aclass = query.getRootClass();
    FieldMapper field = aclass.getField(fieldName);
    if (field == null) {
      throw new JDOFatalInternalException("Unable to find many field = " + fieldName + " in type = " + aclass.getName());
    }

    // first init
    List prevClauseSet = query.getItemsFor(query.getRootAlias());
    String key = "(MANY_ISEMPTY) " + query.getRootClass().getName() + 'X' + ((ManyFieldMapper) field).getJoinColumn();
    query.setRootAlias(key);
    query.setRootClass(schema.getMember(((ExpressionNode) unary).getResultClass().getName()));

    if (query.getItemsFor(key) != null) {
      return query;
    }

    // update last fields
    List fromClauses = null;
    if (prevClauseSet == null) {
      fromClauses = new ArrayList(query.getItems());
    } else {
      fromClauses = new ArrayList(prevClauseSet);
    }

    // process the multiple collection
    if (field instanceof ReverseCollectionMapper) {
      addExistsClauses((AbstractCollectionMapper) field, fromClauses);
    } else {
      addIndexClauses((AbstractCollectionMapper) field, fromClauses);
    }
    return unary;  }

  /**
   * Handles collections that are not reverse-mapped. Each clause gets one correlated exists on the
   * field name against an alias of the join-column table at the current depth; no subclass fan-out
   * happens here.
   */
  private void addIndexClauses(AbstractCollectionMapper field, List fromClauses)  {
    String indexTable = field.getJoinColumn();
    String collectionFk = field.getFieldName();
    String elementAlias = sqlBuilder.aliasFor(indexTable, depth);

    // add correlated based on current level
    for (Iterator clauseIt = fromClauses.iterator(); clauseIt.hasNext();) {
      JoinBuilder clone = (JoinBuilder) clauseIt.next();
      clone.addCorrelatedExists(collectionFk, elementAlias);
    }
  }

  /**
   * Handles reverse-mapped collections. Each clause gets one correlated exists per element class,
   * and all of them share a single alias for the element table at the current depth.
   */
  private void addExistsClauses(AbstractCollectionMapper field, List fromClauses) {
    String elementTypeName = field.getRelationType();
    MemberMapping elementType = schema.getMember(elementTypeName);
    String elementAlias = sqlBuilder.aliasFor(elementType.getColumnName(), depth);

    // setup all possible tables associated with the field
    Collection elements = new ArrayList();
    // Abstract element types are left out. With subclasses off and an abstract type, the list
    // stays empty and no condition is added.
    if (!Modifier.isAbstract(elementType.getJavaType().getModifiers()))
      elements.add(elementType);

    if (includeSubclasses)
      SqlConditionBuilder.collectClasses(elementType, elements);

    // extract the fk field
    String collectionFk = field.getFieldName();
    // add correlated based on current level
    for (Iterator clauseIt = fromClauses.iterator(); clauseIt.hasNext();) {
      JoinBuilder clone = (JoinBuilder) clauseIt.next();
      for (Iterator ci = elements.iterator(); ci.hasNext();) {
        MemberMapping value = (MemberMapping) ci.next();
        // add the new element that is an extension of current elements
        clone.addCorrelatedExistsWith(collectionFk, value, elementAlias);
      }
    }
  }

  /**
   * Navigates a collection-valued field. args[0] is the plan built so far. The root class becomes
   * the element type, and the join work is split by mapper kind.
   */
  public Object visitCollectionPathWith(CollectionPathNode many, Object[] args) {
    QueryPlan query = (QueryPlan) args[0];

    // extract the correct target
    String fieldName = ((IdentifierNode) many).getIdentifier();
    MemberMapping aclass = query.getRootClass();
    FieldMapper field = aclass.getField(fieldName);
    if (field == null) {
      throw new JDOFatalInternalException("Unable to find many field = " + fieldName + " in type = " + aclass.getName());
    }

    // first init
    List prevClauseSet = query.getItemsFor(query.getRootAlias());
    // The "(MANY) " prefix keeps these keys apart from the single-valued keys built in
    // bindNavigation, which have no prefix.
    query.setRootAlias("(MANY) " + query.getRootClass().getName() + 'X' + ((ManyFieldMapper) field).getJoinColumn());
    query.setRootClass(schema.getMember(((ExpressionNode) many).getResultClass().getName()));

    // update last fields
    List fromClauses = null;
    if (prevClauseSet == null) {
      fromClauses = new ArrayList(query.getItems());
    } else {
      fromClauses = new ArrayList(prevClauseSet);
    }

    // process the multiple collection
    if (field instanceof ReverseCollectionMapper) {
      expandCollection((AbstractCollectionMapper) field, query, fromClauses);
    } else {
      expandIndexed((AbstractCollectionMapper) field, query, fromClauses);
    }

    return query;
  }


  /**
   * Raises depth by one. For each plan clause, it joins the field to the first class in the list
   * and adds a copy joined to each further class. Example: clauses [c1] and classes [A, B, C] give
   * c1 joined to A, plus new copies joined to B and to C. The class list must not be empty,
   * because its first entry is used for the original clause.
   */
  protected void expandCollection(AbstractCollectionMapper field, QueryPlan query, List fromClauses) {
    logTrace("################### ProcessMultiple");
    depth ++;

    // extract the fk field
    String elementFkName = field.getFieldName();
    logTrace("===============> " + elementFkName);
    MemberMapping aclass = query.getRootClass();

    // setup all possible tables associated with the field
    List elements = new ArrayList();

    // add target alias
    String rootAlias = sqlBuilder.aliasFor(aclass.getColumnName(), depth);
    // The prefix separates aliases of the same table reached through different named paths; for
    // example, after "p.x" the alias gets "_p" appended.
    String aliasWithPrefix = rootAlias + pathPrefix;

    // setup subclasses
    if (!Modifier.isAbstract(aclass.getJavaType().getModifiers()))
      elements.add(aclass);

    if (includeSubclasses)
      SqlConditionBuilder.collectClasses(aclass, elements);

    // add next join
    MemberMapping baseClass = (MemberMapping) elements.get(0);

    // Clones wait in pendingClauses and join the plan only after this loop, so the list being
    // iterated does not change during the iteration.
    for (Iterator clauseIt = query.getItems().iterator(); clauseIt.hasNext();) {
      JoinBuilder clause = (JoinBuilder) clauseIt.next();

      // add clones with next join
      if (elements.size() > 1) {
        for (ListIterator ci = elements.listIterator(1); ci.hasNext();) {
          MemberMapping value = (MemberMapping) ci.next();
          JoinBuilder clone = clause.copy();
          clone.addJoinByField(elementFkName, value, aliasWithPrefix);
          pendingClauses.add(clone);
        }
      }
      // add the last join to the current clause
      clause.addJoinByField(elementFkName, baseClass, aliasWithPrefix);
      logTrace("Clause = " + clause.getWhereClause().toString() + " , tables = " + clause.getFromList().toString());
    }

    // process pending joins
    moveClauses(pendingClauses, query.getItems(), fromClauses);
  }

  /**
   * Works like expandCollection but goes through the join-column table. It takes two depth steps,
   * one for the index table alias and one for the element table alias, and each join uses both
   * aliases.
   */
  protected void expandIndexed(AbstractCollectionMapper field, QueryPlan query, List fromClauses) {
    logTrace("################### ProcessMultiple");
    depth ++;

    // extract the fk field
    String elementFkName = field.getFieldName();
    logTrace("===============> " + elementFkName);

    // setup all possible tables associated with the field
    List elements = new ArrayList();

    // add target alias
    String indexTable = field.getJoinColumn();
    String indexAlias = sqlBuilder.aliasFor(indexTable, depth);
    String indexAliasWithPrefix = indexAlias + pathPrefix;

    // add target alias
    MemberMapping aclass = query.getRootClass();
    // A second depth step, so after this method depth is two higher than on entry.
    depth++;
    String rootAlias = sqlBuilder.aliasFor(aclass.getColumnName(), depth);
    String rootAliasWithPrefix = rootAlias + pathPrefix;

    // setup subclasses
    if (!Modifier.isAbstract(aclass.getJavaType().getModifiers()))
      elements.add(aclass);

    if (includeSubclasses)
      SqlConditionBuilder.collectClasses(aclass, elements);

    // add next join
    MemberMapping baseClass = (MemberMapping) elements.get(0);

    for (Iterator clauseIt = query.getItems().iterator(); clauseIt.hasNext();) {
      JoinBuilder clause = (JoinBuilder) clauseIt.next();

      // add clones with next join
      if (elements.size() > 1) {
        for (ListIterator ci = elements.listIterator(1); ci.hasNext();) {
          MemberMapping value = (MemberMapping) ci.next();
          JoinBuilder clone = clause.copy();
          clone.addJoinThroughField(elementFkName, value, indexAliasWithPrefix, rootAliasWithPrefix);
          pendingClauses.add(clone);
        }
      }
      // add the last join to the current clause
      clause.addJoinThroughField(elementFkName, baseClass, indexAliasWithPrefix, rootAliasWithPrefix);
      logTrace("Clause = " + clause.getWhereClause().toString() + " , tables = " + clause.getFromList().toString());
    }

    // process pending joins
    moveClauses(pendingClauses, query.getItems(), fromClauses);
  }

  /**
   * Copies the pending clauses into both target collections and clears the source.
   *
   * @param tmp            a <code>Collection</code> value
   * @param multiplesClone a <code>Collection</code> value
   * @param finalMultiples a <code>Collection</code> value
   */
  private final static void moveClauses(Collection tmp, Collection multiplesClone, Collection finalMultiples) {
    for (Iterator in = tmp.iterator(); in.hasNext();) {
      Object value = in.next();
      multiplesClone.add(value);
      finalMultiples.add(value);
    }
    // Both target collections now share the same clause objects, so a later change to a clause
    // shows up in both.
    tmp.clear();
  }

  /**
   * Recalculate the final prefix.
   *
   * @param path   a <code>String</code> value
   * @return a <code>String</code> value
   */
  private final static String aliasPrefix(String path) {
    if (path == null)
      return "";

    // Only the first segment counts: "a.b.c" gives "_a", and a text without a dot gives "".
    int dot = path.indexOf('.');
    if (dot == -1) {
      return "";
    }
    String head = path.substring(0, dot);
    // check for this
    if (head.equalsIgnoreCase("this")) {
      return "";
    }

    return new StringBuffer().append("_").append(head).toString();
  }

  /**
   * Passes the current plan to the SQL builder; the plan stays null until a "this" path segment is
   * visited.
   */
  public JoinBuilder[] getClauses() {
    return sqlBuilder.buildQueriesFor(currentQuery);
  }

  /**
   * Tests and removes in one step, so each marked node skips its join only on its first visit.
   */
  private boolean consumeThisNode(ExpressionNode t) {
    return thisNodes.remove(t);
  }

  private final void logTrace(String s) {
    logger.log(Logger.TRACE, s);
  }

  /**
   * Comparison nodes write nothing between their children; visitBaseWith renders the whole
   * condition after both operands are visited.
   */
  protected boolean visitBaseMatch(BinaryComparisonNode node, Object arg, int position) {
    return true; // go down the tree
  }

  public boolean visitBaseMatch(UnaryNode node, Object arg, int position) {
    return super.visitBaseMatch(node, arg, position);
  }

  public boolean visitBaseMatch(IdentifierNode node, Object arg, int position) {
    return true;
  }

  /**
   * "this" starts again at depth 0 and binds the candidate table; any other segment goes one level
   * deeper before it joins. For example, "this.a.b" is visited at depths 0, 1 and 2.
   */
  public Object visitPathSegmentWith(PathSegmentNode fieldExpr, Object[] args) {
    Object localQuery;
    if (((IdentifierNode) fieldExpr).getIdentifier().equals("this")) {
      // reset depth
      depth = 0;
      localQuery = bindRootTable();
    } else {
      // add the pathname to the current table
      depth ++;
      localQuery = bindNavigation(fieldExpr, args);
    }

    return localQuery;
  }

  /**
   * Passes a quote plus '%' as the prefix and a plain quote as the suffix, so the pattern matches
   * values that end with the operand. The appended ")" closes the parenthesis opened by
   * visitBase(MethodCallExpression).
   */
  public Object visitEndsWithWith(EndsWithExpression func, Object[] args) {
    sqlBuilder.addLikeCondition("'%", "'", args, func, depth, pathPrefix);
    sqlBuilder.getWhereBuffer().append(")");
    return func;
  }

  /**
   * The reverse of visitEndsWithWith: the '%' goes after the value, so the pattern matches values
   * that start with it.
   */
  public Object visitStartsWithWith(StartsWithExpression func, Object[] args) {
    sqlBuilder.addLikeCondition("'", "%'", args, func, depth, pathPrefix);
    sqlBuilder.getWhereBuffer().append(")");
    return func;
  }

  // nothing to do at this level
  public Object visitConstantWith(Literal operand, Object[] args) {
    return operand;
  }

  // remember the navigation depth of this path
  public Object visitNamedWith(IdentifierNode operand, Object[] args) {
    // The comparison handler reads this value back to choose the alias depth for the operand.
    nodeIndexes.put(operand, IntegerCache.valueOf(depth));
    return operand;
  }

  /**
   * On the first "this", it creates the plan with one JoinBuilder per concrete candidate class,
   * plus subclasses when enabled, each starting from its own table under the depth-0 alias. On
   * later calls it keeps the existing clauses and only points each clause's current entity back at
   * the candidate class.
   */
  private QueryPlan bindRootTable() {
    logTrace("################### ProcessThis");

    // extract the initial table
    MemberMapping aclass = schema.getMember(candidateClass);
    String aliasName = sqlBuilder.aliasFor(aclass.getColumnName(), depth);

    // add the root element
    if (currentQuery == null) {

      currentQuery = new QueryPlan();
      QueryPlan query = currentQuery;
      query.setRootClass(aclass);
      // Cleared so that the next navigation looks up its base clauses under this alias; when none
      // are found there, all plan clauses serve as the base.
      query.setRootAlias((String) null);

      // setup all possible tables associated with the field
      Collection elements = new ArrayList();
      if (!Modifier.isAbstract(aclass.getJavaType().getModifiers()))
        elements.add(aclass);

      if (includeSubclasses)
        SqlConditionBuilder.collectClasses(aclass, elements);

      for (Iterator ci = elements.iterator(); ci.hasNext();) {
        MemberMapping value = (MemberMapping) ci.next();
        JoinBuilder clean = clauseFactory.getQueryClause();
        clean.setEntity(value, aliasName);
        clean.setCurrent(value, aliasName);
        // The FROM entry is the table name, a space, and then the alias.
        clean.getFromList().add(new StringBuffer().append(value.getColumnName()).append(' ').append(aliasName).toString());
        logTrace("Clause = " + clean.getWhereClause().toString() + " , tables = " + clean.getFromList().toString());
        query.getItems().add(clean);
      }

      return query;
    } else {
      currentQuery.setRootClass(aclass);
      currentQuery.setRootAlias((String) null);
      for (Iterator clauseIt = currentQuery.getItems().iterator(); clauseIt.hasNext();) {
        JoinBuilder clause = (JoinBuilder) clauseIt.next();
        clause.setCurrent(aclass, aliasName);
      }
      return currentQuery;
    }
  }

  /**
   * Adds a single-valued navigation. The root moves to the key root class name + 'X' + target
   * class name; for example, the names Person and Address give "PersonXAddress". If clauses
   * already exist under that key, an earlier path built this join and the plan is returned
   * unchanged. Otherwise the base clauses are stored under the key, and each plan clause gets a
   * join on the field to the first target class, with a copy for each further target class.
   */
  private Object bindNavigation(PathSegmentNode fieldExpr, Object[] args) {
    logTrace("################### ProcessSimple");

    // node recorded by visitParameters
    if (consumeThisNode(fieldExpr)) {
      // Stores one level up because visitPathSegmentWith has already raised depth; for example,
      // depth 1 is recorded as 0.
      nodeIndexes.put(fieldExpr, IntegerCache.valueOf(depth-1));
      return fieldExpr;
    }

    QueryPlan query = (QueryPlan) args[0];
    String fieldName = ((IdentifierNode) fieldExpr).getIdentifier();
    String fieldType = ((ExpressionNode) fieldExpr).getResultClass().getName();
    MemberMapping aclass = schema.getMember(fieldType);

    // first init
    List prevClauseSet = query.getItemsFor(query.getRootAlias());
    String key = query.getRootClass().getName() + 'X' + aclass.getName();
    query.setRootAlias(key);
    query.setRootClass(aclass);

    if (query.getItemsFor(key) != null) {
      return query;
    }

    // update last fields
    List fromClauses = null;
    if (prevClauseSet == null) {
      fromClauses = new ArrayList(query.getItems());
    } else {
      fromClauses = new ArrayList(prevClauseSet);
    }
    // so lets put it in the queue
    query.putItemsFor(key, fromClauses);

    String contextTableAlias = sqlBuilder.aliasFor(aclass.getColumnName(), depth);
    // An alias reached through a named path such as "p.x" gets the suffix "_p", so it differs from
    // the aliases of other named paths at the same depth.
    if (!pathPrefix.equals("")) {
      contextTableAlias = new StringBuffer().append(contextTableAlias).append(pathPrefix).toString();
    }
    // setup all possible tables associated with the field
    List elements = new ArrayList();
    if (!Modifier.isAbstract(aclass.getJavaType().getModifiers()))
      elements.add(aclass);

    if (includeSubclasses)
      SqlConditionBuilder.collectClasses(aclass, elements);

    // first generate a join expression for each target class
    MemberMapping firstTarget = (MemberMapping) elements.get(0);
    for (Iterator clauseIt = query.getItems().iterator(); clauseIt.hasNext();) {
      JoinBuilder clause = (JoinBuilder) clauseIt.next();

      // add clones with next join
      if (elements.size() > 1) {
        for (ListIterator ci = elements.listIterator(1); ci.hasNext();) {
          MemberMapping value = (MemberMapping) ci.next();
          JoinBuilder clone = clause.copy();
          clone.addJoin(value, fieldName, contextTableAlias);
          logTrace("Clause = " + clone.getWhereClause().toString() + " , tables = " + clone.getFromList().toString());
          pendingClauses.add(clone);
        }
      }

      // add the last join to the current clause
      clause.addJoin(firstTarget, fieldName, contextTableAlias);
      logTrace("Clause = " + clause.getWhereClause().toString() + " , tables = " + clause.getFromList().toString());
    }

    // update and move from clauses
    moveClauses(pendingClauses, query.getItems(), fromClauses);
    return query;
  }

  public void visitBase(MethodCallExpression op) {
    // opens the "(" that visitStartsWithWith / visitEndsWithWith close
    sqlBuilder.getWhereBuffer().append('(');
    // Reads two children. Those of type 80 are marked so that bindNavigation records their depth
    // instead of joining them.
    ExpressionNode[] params = ((ExpressionNode) op).getChildren();
    if (((CommonAST) params[0]).getType() == 80) {
      thisNodes.add(params[0]);
    }
    if (((CommonAST) params[1]).getType() == 80) {
      thisNodes.add(params[1]);
    }
    super.visitBase(op);
  }

  /**
   * Renders a whole comparison once both operands are visited. It classifies each side as a
   * literal, type 78 or type 80, then calls the SQL builder with the operand depths from
   * nodeIndexes. A literal on the left is passed second, with the last argument set to true. If
   * the left side fits none of these classes, or the builder returns false, it throws.
   */
  protected Object visitBaseWith(BinaryComparisonNode node, Object[] args) {

    logTrace("################### leave Comparison Node");
    Integer key = new Integer(((CommonAST)node).getType());
    String operator = (String) operatorNames.get(key);
    ExpressionNode left = (ExpressionNode) args[0];
    ExpressionNode right = (ExpressionNode) args[1];

    boolean leftLit = SqlConditionBuilder.isLiteralToken(left);
    boolean leftParam = !leftLit && ((CommonAST)left).getType() == 78;
    boolean leftVar = !leftParam && ((CommonAST)left).getType() == 80;
    boolean rightParam = !SqlConditionBuilder.isLiteralToken(right) && ((CommonAST)right).getType() == 78;
    boolean rightVar = !rightParam && ((CommonAST)right).getType() == 80;

    String contextAlias = "";
    String contextPrefix = "";
    boolean handled = false;

    if (leftVar) {
      int lindex = ((Integer)nodeIndexes.get(left)).intValue();
      if (rightVar) {
        int rindex = ((Integer)nodeIndexes.get(right)).intValue();
        handled = sqlBuilder.addColumnEquality((IdentifierNode) left, (IdentifierNode) right, operator, lindex, rindex, contextAlias, contextPrefix, false);
      } else {
        handled = sqlBuilder.addParamCondition((IdentifierNode) left, (Literal) right, operator, lindex, contextAlias, false);
      }
    } else if (leftParam) {
      // For type 78 operands the alias suffix comes from the operand text; for example, "p.age"
      // gives "_p".
      contextPrefix = aliasPrefix(((CommonAST)left).getText());
      int lindex = ((Integer)nodeIndexes.get(left)).intValue();
      if (rightParam) {
        int rindex = ((Integer)nodeIndexes.get(right)).intValue();
        handled = sqlBuilder.addColumnEquality((IdentifierNode) left, (IdentifierNode) right, operator, lindex, rindex, contextPrefix, contextAlias, false);
      } else {
        handled = sqlBuilder.addParamCondition((IdentifierNode) left, (Literal) right, operator, lindex, contextPrefix, false);
      }
    } else if (leftLit) {
      if (rightParam) {
        contextPrefix = aliasPrefix(((CommonAST)right).getText());
        int rindex = ((Integer)nodeIndexes.get(right)).intValue();
        handled = sqlBuilder.addParamCondition((IdentifierNode) right, (Literal) left, operator, rindex, contextPrefix, true);
      } else {
        int rindex = ((Integer)nodeIndexes.get(right)).intValue();
        handled = sqlBuilder.addParamCondition((IdentifierNode) right, (Literal) left, operator, rindex, contextAlias, true);
      }
    }

    // no combination matched
    if (!handled) {
      throw new JDOFatalInternalException("Unable to process comparison node type: left = " + ((CommonAST)left).getType() + " right = " + ((CommonAST)right).getType());
    }

    sqlBuilder.getWhereBuffer().append(")");
    logTrace("Filter = " + sqlBuilder.getWhereBuffer());
    return node;
  }

  /**
   * Static and shared by all instances. It maps boxed token types to SQL operator text, and both
   * readers look it up with Integer keys. Two token types map to "=" (70 and 20) and two map to
   * "<>" (71 and 21).
   */
  static HashMap operatorNames = new HashMap();
  public final static String AND_OP = "AND";
  public final static String OR_OP = "OR";
  public final static String GT_OP = ">";
  public final static String LT_OP = "<";
  public final static String GE_OP = ">=";
  public final static String LE_OP = "<=";
  public final static String EQ_OP = "=";
  public final static String NE_OP = "<>";

  static {
    operatorNames.put(new Integer(31), AND_OP);
    operatorNames.put(new Integer(30), OR_OP);
    // '&' and '|' (LAND, LOR) are boolean operators as well
    operatorNames.put(new Integer(94), AND_OP);
    operatorNames.put(new Integer(93), OR_OP);
    operatorNames.put(new Integer(23), GT_OP);
    operatorNames.put(new Integer(25), LT_OP);
    operatorNames.put(new Integer(22), GE_OP);
    operatorNames.put(new Integer(24), LE_OP);
    operatorNames.put(new Integer(70), EQ_OP);
    operatorNames.put(new Integer(20), EQ_OP);
    operatorNames.put(new Integer(71), NE_OP);
    operatorNames.put(new Integer(21), NE_OP);
  }

}
