package com.valbedor.lido.internal.query.types;

/**
 * A Java primitive type. It is assignable to the primitive types it widens to and to its own
 * wrapper type.
 */
public class PrimitiveType extends Type
{
	/** Widening order: byte, short, char, int, long, float, double. */
	private final int rank;

	private BoxedType wrapperType;

	protected PrimitiveType(Class javaClass, int rank)
	{
		super(javaClass.getName(), javaClass);
		this.rank = rank;
	}

	void setWrapperType(BoxedType wrapperType)
	{
		this.wrapperType = wrapperType;
	}

	/** The wrapper type of this primitive. */
	public BoxedType box()
	{
		return wrapperType;
	}

	/** Same as box(). */
	public BoxedType toWrapperType()
	{
		return box();
	}

	/** Same as box(). */
	public BoxedType getWrapperType()
	{
		return box();
	}

	public boolean isAssignableTo(Type type)
	{
		if (equals(type))
			return true;
		if (type instanceof PrimitiveType)
			return widensTo((PrimitiveType) type);
		return type != null && type.equals(wrapperType);
	}

	private boolean widensTo(PrimitiveType other)
	{
		// boolean (rank 0) widens to nothing; char does not widen to byte or short.
		if (rank == 0 || other.rank == 0 || other.rank <= rank)
			return false;
		if (getJavaClass() == Character.TYPE)
			return other.rank >= 4;
		return other.getJavaClass() != Character.TYPE;
	}

	public boolean isSortable()
	{
		return getJavaClass() != Boolean.TYPE;
	}
}
