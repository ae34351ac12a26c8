package com.valbedor.lido.internal.query.types;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.query.execution.FieldValueManager;
import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.metadata.CollectionMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Reads one field of a class. A managed field of a persistent instance is read through its
 * state manager (which loads it when needed), under the number the state manager's field list
 * gives its name; any other field by reflection.
 */
public class FieldFunction implements EvaluableFunction
{
	private final Field field;

	private final Type resultType;

	private final Type valueType;

	FieldFunction(BuiltinTypes types, Field field, FieldMetadata metadata)
	{
		this.field = field;
		this.resultType = types.getType(field.getType());
		Type elementType = null;
		CollectionMetadata collection = (metadata != null) ? metadata.getCollection() : null;
		if (collection != null && collection.getTypeName() != null)
			elementType = types.typeForName(collection.getTypeName());
		if (resultType instanceof CollectionType && elementType != null)
			this.valueType = new CollectionType(field.getType(), elementType, types);
		else
			this.valueType = resultType;
		if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers()))
			field.setAccessible(true);
	}

	public Object evaluate(BasePersistenceManager pm, Object target)
	{
		if (!isStatic())
		{
			if (target == null)
				return null;
			if (pm != null && target instanceof PersistenceCapable)
			{
				PersistenceCapable pc = (PersistenceCapable) target;
				ManagedStateManager stateManager = pm.findStateManager(pc);
				int fieldNumber = (stateManager != null) ? fieldNumber(stateManager.getMetadata()) : -1;
				if (fieldNumber >= 0)
				{
					FieldValueManager value = new FieldValueManager();
					// as the enhanced getter does: a field outside the default fetch group (a
					// collection) is loaded here, or the value provided is the unloaded null
					stateManager.isLoaded(pc, fieldNumber);
					stateManager.fetchFieldInGroup(pc, fieldNumber, value);
					return value.getValue();
				}
			}
		}
		try
		{
			return field.get(isStatic() ? null : target);
		}
		catch (IllegalAccessException e)
		{
			throw new JDOFatalInternalException("Cannot read field " + field.getName(), e);
		}
	}

	/** The number of this field among the managed fields, found by name as the state manager does; -1 if unmanaged. */
	private int fieldNumber(FieldManager fields)
	{
		String[] names = (fields != null) ? fields.getFieldNames() : null;
		for (int i = 0; names != null && i < names.length; i++)
		{
			if (field.getName().equals(names[i]))
				return i;
		}
		return -1;
	}

	public Object findValue(BasePersistenceManager pm, Object target)
	{
		return evaluate(pm, target);
	}

	public Type getResultType()
	{
		return resultType;
	}

	public Type getValueType()
	{
		return valueType;
	}

	public boolean isStatic()
	{
		return Modifier.isStatic(field.getModifiers());
	}

	public String toString()
	{
		return field.getDeclaringClass().getName() + "." + field.getName();
	}
}
