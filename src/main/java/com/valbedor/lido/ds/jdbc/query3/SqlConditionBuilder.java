package com.valbedor.lido.ds.jdbc.query3;

import antlr.BaseAST;
import antlr.CommonAST;

import com.valbedor.lido.ds.jdbc.holder.HolderFactory;
import com.valbedor.lido.ds.jdbc.holder.Parameter;
import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.mapping.ClassMapping;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapper.FieldMapper;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.query.tree.IdentifierNode;
import com.valbedor.lido.internal.query.tree.PathSegmentNode;
import com.valbedor.lido.internal.query.tree.MethodCallExpression;
import com.valbedor.lido.internal.query.tree.TypedAstNode;
import com.valbedor.lido.internal.query.tree.literal.Literal;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.jdo.JDOFatalUserException;
import javax.jdo.JDOHelper;
import javax.jdo.spi.PersistenceCapable;

/**
 * SqlConditionBuilder is a class which compute the JDO conditions and translate
 * it into a SQL clause.
 */
public class SqlConditionBuilder
{
	private static final char PLACEHOLDER = '?';

	private ClassMapping context;

	private BasePersistenceManager queryState;

	private String className;

	private boolean paramMode;

	private int paramIndex;

	/**
	 * Aliases already assigned, keyed by table name.
	 */
	private HashMap aliasMap;

	/**
	 * An explicit alias is required for each join since the table names in such
	 * a join will be ambiguous unless aliases are used.
	 */
	private int aliasCounter;

	/**
	 * List which contains instances of replacement parameters.
	 */
	private Collection parameters;

	/**
	 * Factory which creates the parameter holders.
	 */
	private HolderFactory paramFactory;

	private static final String ALIAS_PREFIX = "t"; //$NON-NLS-1$

	private StringBuffer whereBuffer;

	/**
	 * Constructor which initialize the facotry of parameters.
	 * 
	 * @param process
	 *            Process
	 */
	public SqlConditionBuilder(ClassMapping process)
	{
		context = process;
		aliasMap = new HashMap();
		paramFactory = new HolderFactory(0);
		parameters = new ArrayList();
	}

	/**
	 * Initialize the SqlConditionBuilder. normally this method is called fot
	 * each request to process by the builder.
	 * 
	 * @param state
	 *            QueryContext
	 * @param classname
	 *            the classname
	 * @param isParamMode
	 *            true if the mode is for parameters
	 */
	public void initQuery
		(BasePersistenceManager state, String classname, boolean isParamMode)
	{
		whereBuffer = new StringBuffer();

		/* Simple setter */
		queryState = state;
		className = classname;
		paramMode = isParamMode;

		/* Init "counters" */
		paramIndex = 1;
		aliasCounter = 1;

		/* pre-assign an alias for the "root" object */
		MemberMapping ecInfo = context.getMember(className);
		aliasFor(ecInfo.getColumnName(), 0);
		aliasMap.clear();

		parameters.clear();
	}

	public StringBuffer getWhereBuffer()
	{
		return whereBuffer;
	}

	/**
	 * Re'rieve the Process associated of the builder.
	 * 
	 * @return MappingRegistry
	 */
	public ClassMapping getContext()
	{
		return context;
	}

	/**
	 * Get list of parameters.
	 * 
	 * @return Collection a collecion which contains all parameters to apply
	 *         before the query execution
	 */
	public Collection getParameters()
	{
		return parameters;
	}

	/**
	 * Return true if the traitment is in paramter mode.
	 * 
	 * @return boolean true is the builder is currently in parameter mode.
	 */
	public boolean isParamMode()
	{
		return paramMode;
	}

//  ================================
//  Utility methods
//  ================================

	/**
	 * Create and initialize in place a parameter.
	 * 
	 * @param fieldClass
	 *            Class the parameter class
	 * @param value
	 *            Object the parameter value
	 * @return Parameter
	 */
	private final Parameter createParameter(Class fieldClass, Object value)
	{
		Parameter param = paramFactory.holderFor(fieldClass);
		param.bindObject(paramIndex++, value);
		return param;
	}

	/**
	 * Append to sql buffer a comparaison clause.
	 * 
	 * @param buffer
	 *            StringBuffer
	 * @param fieldName
	 *            String the field's name to compare
	 * @param comp
	 *            String the operator to use to compare
	 * @param reverse
	 *            boolean true is it is a way comparaison
	 * @param prefix
	 *            String the prefix to add before comparaison operation
	 */
	private void appendParamComparison(StringBuffer buffer,
									   String fieldName,
									   String comp,
									   boolean reverse,
									   String prefix)
	{
		if (reverse)
		{
			buffer.append(prefix).append(PLACEHOLDER).append(comp).append(fieldName);
		}
		else
		{
			buffer.append(prefix).append(fieldName).append(comp).append(PLACEHOLDER);
		}
	}

	/**
	 * Append in a sql query buffer a clause to know if the field's value is
	 * null, or not.
	 * 
	 * @param buffer
	 *            StringBuffer sql buffer where clause are append
	 * @param fieldName
	 *            String the name of the field to test
	 * @param prefix
	 *            String the prefix to append
	 * @param notNull
	 *            boolean if it is true then the test will be "is not null"
	 *            else it will be "is null"
	 */
	private final void appendNullCheck(StringBuffer buffer,
									   String fieldName,
									   String prefix,
									   boolean notNull)
	{
		if (notNull)
		{
			buffer.append(prefix)
		          .append(fieldName)
			      .append(" IS NOT NULL "); //$NON-NLS-1$
		}
		else
		{
			buffer.append(prefix)
                  .append(fieldName)
		          .append(" IS NULL "); //$NON-NLS-1$
		}
	}

	/**
	 * Add a parameter condition.
	 * 
	 * @param operand
	 *            FieldNode the node to analyse
	 * @param param
	 *            ValueNode the parameter value
	 * @param operator
	 *            String
	 * @param index
	 *            int
	 * @param suffix
	 *            String
	 * @param opHasReversed
	 *            boolean
	 * @return boolean
	 */
	public boolean addParamCondition(IdentifierNode operand,
							  Literal param,
							  String operator,
							  int index,
							  String suffix,
							  boolean opHasReversed)
	{
		String entityName = ((ExpressionNode)((BaseAST)operand).getFirstChild()).getResultClass().getName();
		MemberMapping ec = context.getMember(entityName);
		String alias = aliasFor(ec.getColumnName(), index);
		alias = new StringBuffer().append(alias).append(suffix).toString();
		SimpleFieldMapper c = ec.getFieldMapping(operand.getIdentifier());
		Object paramValue = param.getValue2();
		if (paramValue != null
		 && paramValue instanceof PersistenceCapable
		 && (!JDOHelper.isPersistent(paramValue)))
		{
			throw new JDOFatalUserException
				("LIDOEXC: Parameter object must be persistent"); //$NON-NLS-1$
		}

		SimpleFieldMapper cols[] = c.getColumns();

		((FieldMapper)c).setObject(paramValue,queryState);
		String pfx = "";
		for (int i=0; i < cols.length; i++)
		{
			SimpleFieldMapper myCol = (SimpleFieldMapper)cols[i];
			String fieldName = new StringBuffer()
                .append(alias)
			    .append('.')
                .append(myCol.getColumnName())
			    .toString();
			if (((FieldMapper)myCol).getObject(queryState, null, null, -1, null) != null)
			{
				addParameter(myCol.getJavaType(),((FieldMapper)myCol).getObject(queryState, null, null, -1, null));
				appendParamComparison(whereBuffer,
									  fieldName,
									  operator,
									  opHasReversed,
									  pfx);
			}
			else
			{
				if (operator.equals("=")) //$NON-NLS-1$
				{
					appendNullCheck(whereBuffer, fieldName, pfx, false);
				}
				else
				{
					if (operator.equals("<>")) //$NON-NLS-1$
					{
						appendNullCheck(whereBuffer, fieldName, pfx, true);
					}
				}
			}//else
			pfx = " AND ";
		}//for
		return true;
	}

	/**
	 * Append a comparison between the columns of two fields.
	 * 
	 * @param leftNode
	 *            FieldNode the left operand (which is an
	 *            association)
	 * @param rightNode
	 *            FieldNode the right operand (which is an
	 *            association)
	 * @param operator
	 *            String
	 * @param leftIndex
	 *            int
	 * @param rightIndex
	 *            int
	 * @param leftSuffix
	 *            String
	 * @param rightSuffix
	 *            String
	 * @param opHasReversed
	 *            boolean
	 * @return boolean
	 */
	public boolean addColumnEquality
		(IdentifierNode leftNode,
		 IdentifierNode rightNode,
		 String operator,
		 int leftIndex,
		 int rightIndex,
		 String leftSuffix,
		 String rightSuffix,
		 boolean opHasReversed)
	{
		String entityName = ((ExpressionNode)((BaseAST)leftNode).getFirstChild()).getResultClass().getName();
		MemberMapping ec = context.getMember(entityName);
		String leftAlias = aliasFor(ec.getColumnName(), leftIndex);
		leftAlias = new StringBuffer().append(leftAlias).append(leftSuffix).toString();
		SimpleFieldMapper c = ec.getFieldMapping(leftNode.getIdentifier());
		SimpleFieldMapper leftCols[] = c.getColumns();

		entityName = ((ExpressionNode)((BaseAST)rightNode).getFirstChild()).getResultClass().getName();
		ec = context.getMember(entityName);
		String rightAlias = aliasFor(ec.getColumnName(), rightIndex);
		rightAlias = new StringBuffer().append(rightAlias).append(rightSuffix).toString();
		c = ec.getFieldMapping(rightNode.getIdentifier());
		SimpleFieldMapper rightCols[] = c.getColumns();

		String pfx = ""; //$NON-NLS-1$
		for (int i=0; i < leftCols.length; i++)
		{
			String leftFieldName = new StringBuffer().append(leftAlias)
			                         .append('.')
			                         .append(leftCols[i].getColumnName())
			                         .toString();
			String rightFieldName = new StringBuffer().append(rightAlias)
			                          .append('.')
			                          .append(rightCols[i].getColumnName())
			                          .toString();

			if (opHasReversed)
			{
				whereBuffer.append(pfx).append(rightFieldName).append(operator).append(leftFieldName);
			}
			else
			{
				whereBuffer.append(pfx).append(leftFieldName).append(operator).append(rightFieldName);
			}

			pfx = " AND ";
		}//for
		return true;
	}

	/**
	 * Return true if the token type is a literal token for jdo language.
	 * 
	 * @param token
	 *            TokenNode
	 * @return boolean true if the token type is a literal token
	 */
	public static final boolean isLiteralToken(TypedAstNode token)
	{
		switch (((CommonAST)token).getType())
		{
			// literal token types of the JDOQL grammar
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 88:
			case 89:
			case 90:
			case 91:
				return true;
		}
		return false;
	}

	/**
	 * Return the alias name associated with a class name and the key which is a
	 * dentification number. If the alias is not 1st known, a new alias is
	 * generated.
	 * 
	 * @param className
	 *            String class name by which the alias will be identified
	 * @param key
	 *            int ID of the alias
	 * @return String
	 */
	public String aliasFor(String className, int key)
	{
		String alias = (String)aliasMap.get(className);
		if (alias == null)
		{
			alias = new StringBuffer().append(ALIAS_PREFIX).append(aliasCounter++).toString();
			aliasMap.put(className, alias);
		}
		return (new StringBuffer().append(alias).append("_").append(key).toString()); //$NON-NLS-1$
	}

	/**
	 * Compute the request plan.
	 * 
	 * @param plan
	 *            QueryPlan
	 * @return JoinBuilder[]
	 */
	public JoinBuilder[] buildQueriesFor(QueryPlan plan)
	{
		return buildQueries(plan.getItems());
	}

	/**
	 * Build the sql queries from the joins.
	 * 
	 * @param joins
	 *            Collection
	 * @return JoinBuilder[]
	 */
	public JoinBuilder[] buildQueries(Collection joins)
	{
		JoinBuilder[] queries = new JoinBuilder[joins.size()];
		int itemIndex = 0;
		for (Iterator iterator = joins.iterator(); iterator.hasNext();)
		{
			JoinBuilder join = (JoinBuilder)iterator.next();
			StringBuffer buffer = new StringBuffer();
			appendFromClause(buffer, join.getFromList());
			StringBuffer whereClause = join.getWhereClause();
			if (whereClause.length() > 0 || whereBuffer.length() > 0)
			{
				buffer.append(" WHERE ");
			}
			buffer.append(whereClause);
			if (whereBuffer.length() > 0)
			{
				if (whereClause.length() > 0)
				{
					buffer.append(" AND ");
				}
				buffer.append(whereBuffer);
			}
			join.setWhereClause(buffer);
			queries[itemIndex++] = join;
		}
		return queries;
	}

	/**
	 * @param buffer
	 *            StringBuffer
	 * @param fromList
	 *            Collection
	 * @return StringBuffer
	 */
	private static final StringBuffer appendFromClause
                		(StringBuffer buffer,
	 					 Collection fromList)
	{
		buffer.append(" FROM ");
		String pfx = "";
		for (Iterator fromItr = fromList.iterator(); fromItr.hasNext();)
		{
			buffer.append(pfx).append(fromItr.next());
			pfx = ", ";
		}
		return buffer;
	}

	/**
	 * @param top
	 *            ClassMapping
	 * @param classes
	 *            Collection
	 */
	public static final void collectClasses(MemberMapping top, Collection classes)
	{
		MemberMapping[] subReps = top.getMembers();
		if (subReps.length == 0)
		{
			return;
		}

		for (int i=0; i < subReps.length; i++)
		{
			MemberMapping subRep = subReps[i];
			if (Modifier.isAbstract(subRep.getJavaType().getModifiers()))
			{
				continue;
			}

			classes.add(subRep);
		}

		for (int i=0; i < subReps.length; i++)
		{
			collectClasses(subReps[i], classes);
		}
	}

	/**
	 * Append to the SP Buffer the like operator.
	 * 
	 * @param prefix
	 *            String
	 * @param suffix
	 *            String
	 * @param operands
	 *            Object[]
	 * @param operator
	 *            OperatorNode
	 * @param index
	 *            int
	 * @param suffix2
	 *            String
	 */
	public void addLikeCondition
		(String prefix,
		 String suffix,
		 Object[] operands,
		 MethodCallExpression operator,
		 int index,
		 String suffix2)
	{
		IdentifierNode memberId = (IdentifierNode)operands[0];
		Literal memberValue = (Literal)operands[1];

		String entityName = ((ExpressionNode)((BaseAST)memberId).getFirstChild()).getResultClass().getName();
		MemberMapping ec = context.getMember(entityName);
		String alias = aliasFor(ec.getColumnName(), index);
		alias = new StringBuffer().append(alias).append(suffix2).toString();

		String fieldName = ec.getFieldMapping(memberId.getIdentifier()).getColumnName();
		whereBuffer.append(alias).append('.').append(fieldName);

		whereBuffer.append(" LIKE "); //$NON-NLS-1$

		whereBuffer.append(prefix)
                   .append(quoteLiteral(String.valueOf(memberValue.getValue2())))
		           .append(suffix);
	}

	/**
	 * Doubles the single quotes of a value placed inside a SQL string literal.
	 * 
	 * @param value
	 *            String
	 * @return String
	 */
	private static String quoteLiteral(String value)
	{
		StringBuffer quoted = new StringBuffer(value.length());
		for (int i=0; i < value.length(); i++)
		{
			char ch = value.charAt(i);
			if (ch == '\'')
			{
				quoted.append('\'');
			}
			quoted.append(ch);
		}
		return quoted.toString();
	}

	/**
	 * This method add the parameters passed in arguments to the builder
	 * internal parameters collection.
	 * 
	 * @param classType
	 *            Class the class of the parameter
	 * @param value
	 *            Object the value of the parameter
	 */
	public void addParameter(Class classType, Object value)
	{
		Parameter param = createParameter(classType, value);
		parameters.add(param);
	}

	/**
	 * Reset this builder.
	 */
	public void reset()
	{
		aliasMap.clear();
		parameters.clear();
	}

}
