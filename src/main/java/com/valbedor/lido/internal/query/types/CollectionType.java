package com.valbedor.lido.internal.query.types;

/**
 * A collection class. The element type comes from the field's metadata; without it the
 * elements are Objects.
 */
public class CollectionType extends ClassType
{
	private final Type elementType;

	protected CollectionType(Class javaClass, Type elementType, BuiltinTypes types)
	{
		super(javaClass, types);
		this.elementType = elementType;
	}

	public Type getElementType()
	{
		return (elementType != null) ? elementType : types.OBJECT_TYPE;
	}

	public boolean isSortable()
	{
		return false;
	}
}
