package com.valbedor.lido.internal.query.types;

/**
 * Static type of a query expression, as the type checker and the optimizer see it.
 * Two types are equal when they stand for the same Java class; a type without a class
 * (the error and null types) is equal only to itself.
 */
public abstract class Type
{
	private final String name;

	private final Class javaClass;

	protected Type(String name, Class javaClass)
	{
		this.name = name;
		this.javaClass = javaClass;
	}

	public String getName()
	{
		return name;
	}

	public String getTypeName()
	{
		return getName();
	}

	public Class getJavaClass()
	{
		return javaClass;
	}

	/**
	 * The JVM descriptor of the type, e.g. "I" for int and "Ljava/lang/String;" for String.
	 */
	public String getDescriptor()
	{
		if (javaClass == null)
			return name;
		if (javaClass.isPrimitive())
		{
			if (javaClass == Boolean.TYPE) return "Z";
			if (javaClass == Byte.TYPE) return "B";
			if (javaClass == Character.TYPE) return "C";
			if (javaClass == Short.TYPE) return "S";
			if (javaClass == Integer.TYPE) return "I";
			if (javaClass == Long.TYPE) return "J";
			if (javaClass == Float.TYPE) return "F";
			if (javaClass == Double.TYPE) return "D";
			return "V";
		}
		if (javaClass.isArray())
			return javaClass.getName().replace('.', '/');
		return "L" + javaClass.getName().replace('.', '/') + ";";
	}

	/**
	 * True when a value of this type can be assigned to a variable of the given type, following
	 * the Java rules (widening, boxing of a primitive into its own wrapper, unboxing).
	 */
	public abstract boolean isAssignableTo(Type type);

	/**
	 * The check of a cast: same as isAssignableTo.
	 */
	public boolean isCompatibleWith(Type type)
	{
		return isAssignableTo(type);
	}

	/**
	 * True when values of this type have an order (relational operators, ordering).
	 */
	public boolean isSortable()
	{
		return false;
	}

	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof Type) || javaClass == null)
			return false;
		return javaClass == ((Type) other).getJavaClass();
	}

	public int hashCode()
	{
		return (javaClass == null) ? name.hashCode() : javaClass.hashCode();
	}

	public String toString()
	{
		return name;
	}
}
