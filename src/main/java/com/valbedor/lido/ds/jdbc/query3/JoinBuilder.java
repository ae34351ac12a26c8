/*
 * Accumulates the FROM entries and join conditions for an SQL query while walking a path of
 * mappings from one table to the next. setCurrent fixes the starting mapping and alias, and each
 * addJoin method then appends column equalities between the current alias and the next one, adds
 * the next table to fromList and moves the current position forward. The addCorrelatedExists
 * methods instead append a counting subquery and leave the position unchanged. setCurrent must be
 * called before any join, and SqlConditionBuilder.buildQueries later reads fromList and
 * whereClause to build the final text.
 */
package com.valbedor.lido.ds.jdbc.query3;

import com.valbedor.lido.ds.mapping.MemberMapping;
import com.valbedor.lido.ds.collection.mapping.AbstractCollectionMapper;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;
import com.valbedor.lido.ds.mapping.relation.reverse.ReverseCollectionMapper;
import com.valbedor.lido.ds.collection.mapping.impl.BaseCollectionMapper;

import java.util.ArrayList;
import java.util.List;

public class JoinBuilder
{
	/**
	 * Root entity set by setEntity; the join methods never read it, only the getters and copyInto
	 * do.
	 */
	protected MemberMapping entityType;

	protected String entityAlias;

	/**
	 * Mapping the next join starts from; it stays null until setCurrent, so calling a join method
	 * before setCurrent throws NullPointerException.
	 */
	protected MemberMapping currentClass;

	protected String currentAlias;

	/**
	 * Entries of the form "table alias" in the order the joins were added; buildQueries separates
	 * them with ", ".
	 */
	protected List fromList;

	/**
	 * Join conditions separated by " AND "; buildQueries replaces this buffer through
	 * setWhereClause with the complete " FROM ... WHERE ..." text.
	 */
	protected StringBuffer whereClause;

	public JoinBuilder()
	{
		fromList = new ArrayList();
		whereClause = new StringBuffer();
		currentClass = null;
		entityType = null;
		currentAlias = null;
		entityAlias = null;
	}

	public void setEntity(MemberMapping entity, String alias)
	{
		entityType = entity;
		entityAlias = alias;
	}

	public MemberMapping getCurrentClass()
	{
		return this.currentClass;
	}

	public void setCurrent(MemberMapping entity, String alias)
	{
		currentClass = entity;
		currentAlias = alias;
	}

	public String getCurrentAlias()
	{
		return this.currentAlias;
	}

	public List getFromList()
	{
		return this.fromList;
	}

	public void setFromList(List listOfJoins)
	{
		fromList = listOfJoins;
	}

	public void setWhereClause(StringBuffer joinConditions)
	{
		whereClause = joinConditions;
	}

	/**
	 * Pairs the columns mapped for fieldName on the current class with the fields of nextClass, so
	 * current alias t1_0, column OWNER_ID, next field ID and alias t2_0 give "t1_0.OWNER_ID =
	 * t2_0.ID".
	 */
	public void addJoin(MemberMapping nextClass, String fieldName, String nextAlias)
	{
		MemberMapping entity = currentClass;
		String prevAlias = currentAlias;
		appendJoinCondition
		(	entity.getDatastoreFor(fieldName).getColumns(),
			nextClass.getValues().getFields(),
			prevAlias,
			nextAlias,
			whereClause);
		fromList.add(nextClass.getColumnName()+' '+nextAlias);
		// Advancing the position lets the next call chain on from the table just added.
		currentClass = nextClass;
		currentAlias = nextAlias;
	}
	
	/**
	 * Joins in the opposite direction: the current class's own fields are matched to the relation
	 * columns of the field, which must be a ReverseCollectionMapper or the cast throws
	 * ClassCastException.
	 */
	public void addJoinByField(String fieldName, MemberMapping nextClass, String nextAlias)
	{
		MemberMapping entity = currentClass;
		String prevAlias = currentAlias;
		SimpleFieldMapper[] myCols = entity.getValues().getFields();
		ReverseCollectionMapper fd =
			(ReverseCollectionMapper)entity.getFieldProperty(fieldName);
		appendJoinCondition
		(	myCols,
			fd.getRelation().getColumns(),
			prevAlias,
			nextAlias,
			whereClause);
		fromList.add(nextClass.getColumnName()+' '+nextAlias);
		currentClass = nextClass;
		currentAlias = nextAlias;
	}

	/**
	 * Joins the current class to the link table of the field under
	 * linkAlias, then the link table to nextClass under nextAlias.
	 */
	public void addJoinThroughField(String fieldName,
	                                MemberMapping nextClass,
                                    String linkAlias,
                                    String nextAlias)
	{
		MemberMapping entity = currentClass;
		String prevAlias = currentAlias;
		SimpleFieldMapper[] myCols = entity.getValues().getFields();
		AbstractCollectionMapper fd =
			(AbstractCollectionMapper)entity.getFieldProperty(fieldName);
		appendJoinCondition
		(	myCols,
			((AbstractCollectionMapper)fd).getRelation().getColumns(),
			prevAlias,
			linkAlias,
			whereClause);
		// The link table enters fromList before the target table, so the list follows the order of
		// the path.
		fromList.add(((AbstractCollectionMapper)fd).getJoinColumn()+' '+linkAlias);
		appendJoinCondition
		(	fd.getValueField().getColumns(),
			nextClass.getValues().getFields(),
			linkAlias,
			nextAlias,
			whereClause);
		fromList.add(nextClass.getColumnName()+' '+nextAlias);
		currentClass = nextClass;
		currentAlias = nextAlias;
	}

	/**
	 * Appends a subquery over the field's join table that is correlated with the current alias;
	 * fromList and the current position are not changed.
	 */
	public void addCorrelatedExists(String fieldName,
	                                String innerAlias)
	{
		AbstractCollectionMapper fd =
			(AbstractCollectionMapper)currentClass.getFieldProperty(fieldName);
		appendExists(fd.getJoinColumn(), innerAlias, fd);
	}

	/**
	 * Uses the table of nextClass as the subquery table, and the field must be a
	 * ReverseCollectionMapper.
	 */
	public void addCorrelatedExistsWith(String fieldName,
	                                MemberMapping nextClass,
                                    String innerAlias)
	{
		AbstractCollectionMapper fd =
			(ReverseCollectionMapper)currentClass.getFieldProperty(fieldName);
		appendExists(nextClass.getColumnName(), innerAlias, fd);
	}

	/**
	 * Appends a condition that no row of the given table is linked to the
	 * current class: 0 = (SELECT count(*) ...).
	 */
	private void appendExists
		(String className, String innerAlias, AbstractCollectionMapper fd)
	{
		MemberMapping classToJoin = currentClass;
		String prevAlias = currentAlias;
		SimpleFieldMapper[] myCols = classToJoin.getValues().getFields();
		SimpleFieldMapper[] fdCols = fd.getRelation().getColumns();

		// A separate buffer keeps the correlation condition inside the subquery, e.g. "0 = (SELECT
		// count(*) FROM LINK t3_0 WHERE t1_0.ID = t3_0.OWNER_ID)".
		StringBuffer onBuffer = new StringBuffer();
		appendJoinCondition
		(	myCols,
			fdCols,
			prevAlias,
			innerAlias,
			onBuffer);
		StringBuffer queryBuffer =
			new StringBuffer("0 = (SELECT count(*) FROM ");
		queryBuffer.append(className);
		queryBuffer.append(' ');
		queryBuffer.append(innerAlias);
		queryBuffer.append(" WHERE ");
		queryBuffer.append(onBuffer);
		queryBuffer.append(')');
		if (whereClause.length() > 0)
		{
			whereClause.append(" AND ");
		}
		whereClause.append(queryBuffer);
	}

	/**
	 * Matches the columns by index, so twoCols needs at least as many entries as oneCols. Two
	 * columns give "a.X = b.P AND a.Y = b.Q", and a leading " AND " is added only when the buffer
	 * already holds text.
	 */
	private static void appendJoinCondition(SimpleFieldMapper[] oneCols,
	                                        SimpleFieldMapper[] twoCols,
                                            String oneTab,
                                            String twoTab,
                                            StringBuffer condBuffer)
	{
		if (condBuffer.length() > 0)
		{
			condBuffer.append(" AND ");
		}
		String operator = "";
		for (int i=0; i < oneCols.length; i++)
		{
			condBuffer.append(operator);
			condBuffer.append(oneTab);
			condBuffer.append('.');
			condBuffer.append(oneCols[i].getColumnName());
			condBuffer.append(" = ");
			condBuffer.append(twoTab);
			condBuffer.append('.');
			condBuffer.append(twoCols[i].getColumnName());
			operator = " AND ";
		}
	}

	public MemberMapping getEntityType()
	{
		return this.entityType;
	}

	public String getEntityAlias()
	{
		return this.entityAlias;
	}

	public StringBuffer getWhereClause()
	{
		return whereClause;
	}

	/**
	 * The copy gets its own fromList and where buffer, so later joins on it leave this builder
	 * unchanged, while both share the same mapping objects.
	 */
	public JoinBuilder copy()
	{
		JoinBuilder copy = new JoinBuilder();
		copyInto(copy);
		return copy;
	}

	protected void copyInto(JoinBuilder joinBuilder)
	{
		joinBuilder.entityType = entityType;
		joinBuilder.entityAlias = entityAlias;
		joinBuilder.currentClass = currentClass;
		joinBuilder.currentAlias = currentAlias;
		joinBuilder.fromList = new ArrayList(this.fromList);
		// Appends into the empty buffer created by the constructor instead of sharing this
		// builder's buffer.
		joinBuilder.whereClause.append(whereClause);
	}

}
