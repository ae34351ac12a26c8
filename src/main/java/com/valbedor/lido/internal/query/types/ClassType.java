package com.valbedor.lido.internal.query.types;

import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.FieldMetadata;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * The type of a Java class. Its fields are found by reflection, in the class and its
 * superclasses; the metadata of a persistent class gives the field numbers and the element types
 * of collection fields.
 */
public class ClassType extends Type
{
	protected final BuiltinTypes types;

	/** Field name to EvaluableFunction, filled on demand. */
	private final Map fields = new HashMap();

	protected ClassType(Class javaClass, BuiltinTypes types)
	{
		super(javaClass.getName(), javaClass);
		this.types = types;
	}

	/**
	 * The function reading the named field, or null when the class has no such field.
	 */
	public EvaluableFunction getField(String name)
	{
		EvaluableFunction function = (EvaluableFunction) fields.get(name);
		if (function == null && !fields.containsKey(name))
		{
			function = createField(name);
			fields.put(name, function);
		}
		return function;
	}

	/** Same as getField. */
	public EvaluableFunction findField(String name)
	{
		return getField(name);
	}

	/** Same as getField. */
	public EvaluableFunction getFunction(String name)
	{
		return getField(name);
	}

	private EvaluableFunction createField(String name)
	{
		for (Class c = getJavaClass(); c != null; c = c.getSuperclass())
		{
			Field field;
			try
			{
				field = c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
				continue;
			}
			FieldMetadata metadata = null;
			ClassMetadata classMetadata = types.findClassMetadata(c);
			if (classMetadata != null)
				metadata = classMetadata.findField(name);
			return new FieldFunction(types, field, metadata);
		}
		return null;
	}

	/**
	 * True for persistence-capable classes (or classes the metadata describes): a field of
	 * theirs holding an object is a navigation rather than a plain field access.
	 */
	public boolean isStatic()
	{
		return PersistenceCapable.class.isAssignableFrom(getJavaClass())
			|| types.findClassMetadata(getJavaClass()) != null;
	}

	public boolean isAssignableTo(Type type)
	{
		if (type instanceof ClassType)
			return type.getJavaClass().isAssignableFrom(getJavaClass());
		return false;
	}

	/** Comparable classes are sortable, Boolean excepted. */
	public boolean isSortable()
	{
		return Comparable.class.isAssignableFrom(getJavaClass())
			&& getJavaClass() != Boolean.class;
	}
}
