package com.valbedor.lido.ds.jdbc.query3;

import com.valbedor.lido.ds.meta.ClassMapping;
import com.valbedor.lido.ds.meta.field.CollectionField;
import com.valbedor.lido.ds.meta.field.Column;
import com.valbedor.lido.ds.meta.field.collection.direct.DirectCollectionField;
import com.valbedor.lido.ds.meta.field.collection.indirect.jointable.JoinTableCollectionField;

import java.util.ArrayList;
import java.util.List;

public class JoinBuilder
{
	protected ClassMapping entityType;

	protected String entityAlias;

	protected ClassMapping currentClass;

	protected String currentAlias;

	protected List fromList;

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

	public void setEntity(ClassMapping entity, String alias)
	{
		entityType = entity;
		entityAlias = alias;
	}

	public ClassMapping getCurrentClass()
	{
		return this.currentClass;
	}

	public void setCurrent(ClassMapping entity, String alias)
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

	public void addJoin(ClassMapping nextClass, String fieldName, String nextAlias)
	{
		ClassMapping entity = currentClass;
		String prevAlias = currentAlias;
		appendJoinCondition
		(	entity.getField(fieldName).getColumns(),
			nextClass.getPrimaryKey().getColumns(),
			prevAlias,
			nextAlias,
			whereClause);
		fromList.add(nextClass.getTableName()+' '+nextAlias);
		currentClass = nextClass;
		currentAlias = nextAlias;
	}
	
	public void addJoinByField(String fieldName, ClassMapping nextClass, String nextAlias)
	{
		ClassMapping entity = currentClass;
		String prevAlias = currentAlias;
		Column[] myCols = entity.getPrimaryKey().getColumns();
		DirectCollectionField fd =
			(DirectCollectionField)entity.getFieldMapping(fieldName);
		appendJoinCondition
		(	myCols,
			fd.getForeignKey().getColumns(),
			prevAlias,
			nextAlias,
			whereClause);
		fromList.add(fd.getTableName()+' '+nextAlias);
		currentClass = nextClass;
		currentAlias = nextAlias;
	}

	/**
	 * Joins the current class to the link table of the field under
	 * linkAlias, then the link table to nextClass under nextAlias.
	 */
	public void addJoinThroughField(String fieldName,
	                                ClassMapping nextClass,
                                    String linkAlias,
                                    String nextAlias)
	{
		ClassMapping entity = currentClass;
		String prevAlias = currentAlias;
		Column[] myCols = entity.getPrimaryKey().getColumns();
		JoinTableCollectionField fd =
			(JoinTableCollectionField)entity.getFieldMapping(fieldName);
		appendJoinCondition
		(	myCols,
			((CollectionField)fd).getForeignKey().getColumns(),
			prevAlias,
			linkAlias,
			whereClause);
		fromList.add(((CollectionField)fd).getTableName()+' '+linkAlias);
		appendJoinCondition
		(	fd.getTargetKey().getColumns(),
			nextClass.getPrimaryKey().getColumns(),
			linkAlias,
			nextAlias,
			whereClause);
		fromList.add(nextClass.getTableName()+' '+nextAlias);
		currentClass = nextClass;
		currentAlias = nextAlias;
	}

	public void addCorrelatedExists(String fieldName,
	                                String innerAlias)
	{
		CollectionField fd =
			(JoinTableCollectionField)currentClass.getFieldMapping(fieldName);
		appendExists(fd.getTableName(), innerAlias, fd);
	}

	public void addCorrelatedExistsWith(String fieldName,
	                                ClassMapping nextClass,
                                    String innerAlias)
	{
		CollectionField fd =
			(DirectCollectionField)currentClass.getFieldMapping(fieldName);
		appendExists(nextClass.getTableName(), innerAlias, fd);
	}

	/**
	 * Appends a condition that no row of the given table is linked to the
	 * current class: 0 = (SELECT count(*) ...).
	 */
	private void appendExists
		(String className, String innerAlias, CollectionField fd)
	{
		ClassMapping classToJoin = currentClass;
		String prevAlias = currentAlias;
		Column[] myCols = classToJoin.getPrimaryKey().getColumns();
		Column[] fdCols = fd.getForeignKey().getColumns();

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

	private static void appendJoinCondition(Column[] oneCols,
	                                        Column[] twoCols,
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
			condBuffer.append(oneCols[i].getName());
			condBuffer.append(" = ");
			condBuffer.append(twoTab);
			condBuffer.append('.');
			condBuffer.append(twoCols[i].getName());
			operator = " AND ";
		}
	}

	public ClassMapping getEntityType()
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
		joinBuilder.whereClause.append(whereClause);
	}

}
