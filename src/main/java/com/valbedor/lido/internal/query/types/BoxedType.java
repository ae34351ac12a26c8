package com.valbedor.lido.internal.query.types;

/**
 * A wrapper class of a primitive type (Integer, Boolean...). It is assignable to its superclasses
 * and, by unboxing, to what its primitive type is assignable to.
 */
public class BoxedType extends ClassType
{
	private final PrimitiveType primitiveType;

	protected BoxedType(Class javaClass, PrimitiveType primitiveType, BuiltinTypes types)
	{
		super(javaClass, types);
		this.primitiveType = primitiveType;
		primitiveType.setWrapperType(this);
	}

	public PrimitiveType unbox()
	{
		return primitiveType;
	}

	public boolean isAssignableTo(Type type)
	{
		if (type instanceof PrimitiveType)
			return primitiveType.isAssignableTo(type);
		return super.isAssignableTo(type);
	}

	public boolean isSortable()
	{
		return primitiveType.isSortable();
	}
}
