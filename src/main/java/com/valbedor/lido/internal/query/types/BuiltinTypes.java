/*
 * Creates and caches the Type objects of one query compilation in a map keyed by Java class. The
 * constructor registers the eight primitive types, their wrappers, BigDecimal, BigInteger, Object
 * and String, and any other class is added on its first lookup as a ClassType, or as a
 * CollectionType for collections. Name lookups check the primitive names first and only then load
 * a class. The nested primitive and boxed types carry the marker interfaces the operators test,
 * and the numeric ones delegate to the two shared static number helpers.
 */
package com.valbedor.lido.internal.query.types;

import com.valbedor.lido.metadata.ClassMetadata;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The types of one query compilation: the primitive types, their wrappers, String, BigInteger,
 * BigDecimal, collection and class types, cached by Java class. Several constants have two
 * names for the same object, as their callers name them.
 */
public class BuiltinTypes
{
	/** The type of an erroneous or undefined expression. */
	public static final Type ERROR_TYPE = new SpecialType("<undefined>");

	/** Same object as ERROR_TYPE. */
	public static final Type undefinedType = ERROR_TYPE;

	/** The type of the null literal, assignable to every class type. */
	public static final Type nullType = new SpecialType("null")
	{
		public boolean isAssignableTo(Type type)
		{
			// The null literal is therefore assignable to itself and to every ClassType, including
			// wrappers, String and collections.
			return type == this || type instanceof ClassType;
		}
	};

	/**
	 * Ranks run 0 to 7 in the same order that primitive(i) returns these types.
	 */
	public final PrimitiveType booleanType = new BooleanPrimitive();
	public final PrimitiveType byteType = new IntegralPrimitive(Byte.TYPE, 1);
	public final PrimitiveType shortType = new IntegralPrimitive(Short.TYPE, 2);
	public final PrimitiveType charType = new IntegralPrimitive(Character.TYPE, 3);
	public final PrimitiveType intType = new IntegralPrimitive(Integer.TYPE, 4);
	public final PrimitiveType longType = new IntegralPrimitive(Long.TYPE, 5);
	public final PrimitiveType floatType = new FloatingPrimitive(Float.TYPE, 6);
	public final PrimitiveType doubleType = new FloatingPrimitive(Double.TYPE, 7);

	/** The type given to comparisons, logical operators and method calls: boolean. */
	public final Type VOID = booleanType;
	public final Type BOOLEAN = booleanType;
	public final Type INT = intType;

	/**
	 * These are set in the constructor from register's return value, which is its own argument, so
	 * the casts always succeed.
	 */
	public final BoxedType INTEGER;
	public final BoxedType LONG;
	public final BoxedType FLOAT;
	public final BoxedType DOUBLE;

	public final NumberType BIG_DECIMAL;
	public final NumberType BIG_INTEGER;

	public final ClassType OBJECT_TYPE;
	public final ClassType stringType;
	/** Same object as stringType. */
	public final ClassType STRING;

	private final PackageMetadata2 metadata;

	/** Java class to Type. */
	private final Map typesByClass = new HashMap();

	/**
	 * Field initialisers have already built the eight primitives and the map, so each boxed
	 * constructor can link itself to its primitive as that primitive's wrapper type; int.class and
	 * Integer.class are distinct keys.
	 */
	public BuiltinTypes(PackageMetadata2 metadata)
	{
		this.metadata = metadata;
		register(booleanType);
		register(byteType);
		register(shortType);
		register(charType);
		register(intType);
		register(longType);
		register(floatType);
		register(doubleType);
		register(new BooleanBoxed(Boolean.class, booleanType, this));
		register(new IntegralBoxed(Byte.class, byteType, this));
		register(new IntegralBoxed(Short.class, shortType, this));
		register(new IntegralBoxed(Character.class, charType, this));
		INTEGER = (BoxedType) register(new IntegralBoxed(Integer.class, intType, this));
		LONG = (BoxedType) register(new IntegralBoxed(Long.class, longType, this));
		FLOAT = (BoxedType) register(new FloatingBoxed(Float.class, floatType, this));
		DOUBLE = (BoxedType) register(new FloatingBoxed(Double.class, doubleType, this));
		BIG_DECIMAL = (NumberType) register(new NumberType(BigDecimal.class, this));
		BIG_INTEGER = (NumberType) register(new NumberType(BigInteger.class, this));
		OBJECT_TYPE = (ClassType) register(new ClassType(Object.class, this));
		stringType = (ClassType) register(new ClassType(String.class, this));
		STRING = stringType;
	}

	private Type register(Type type)
	{
		// A later put for the same Java class replaces the earlier entry.
		typesByClass.put(type.getJavaClass(), type);
		return type;
	}

	/**
	 * The type of a Java class, created on first use; null for null.
	 */
	public Type getType(Class javaClass)
	{
		if (javaClass == null)
			return null;
		Type type = (Type) typesByClass.get(javaClass);
		// A miss creates and caches the type, so later calls return the same object; a collection
		// type made here has no element type and reports Object elements.
		if (type == null)
		{
			if (Collection.class.isAssignableFrom(javaClass))
				type = new CollectionType(javaClass, null, this);
			else
				type = new ClassType(javaClass, this);
			typesByClass.put(javaClass, type);
		}
		return type;
	}

	/** Same as getType. */
	public Type typeForClass(Class javaClass)
	{
		return getType(javaClass);
	}

	/**
	 * The type named by a primitive type name or a fully qualified class name; null when no such
	 * class can be loaded.
	 */
	public Type typeForName(String name)
	{
		if (name == null)
			return null;
		// All eight primitive types are matched by name first, so primitive names never reach
		// class loading.
		for (int i = 0; i < 8; i++)
		{
			PrimitiveType primitive = primitive(i);
			if (primitive.getName().equals(name))
				return primitive;
		}
		Class javaClass = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			// With false, the class is loaded without running its static initialisers; the context
			// class loader is preferred, and this class's own loader is used when none is set.
			javaClass = Class.forName(name, false, (loader != null) ? loader : getClass().getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			try
			{
				// The one-argument form uses this class's loader and does initialise the class.
				javaClass = Class.forName(name);
			}
			catch (ClassNotFoundException e2)
			{
				return null;
			}
		}
		catch (LinkageError e)
		{
			// A LinkageError from the first attempt also gives null instead of propagating.
			return null;
		}
		return getType(javaClass);
	}

	/** Same as typeForName. */
	public Type typeNamed(String name)
	{
		return typeForName(name);
	}

	/** Same as typeForName. */
	public Type findType(String name)
	{
		return typeForName(name);
	}

	private PrimitiveType primitive(int i)
	{
		// Indexes 0 to 6 map one to one; any other index, 7 included, gives doubleType.
		switch (i)
		{
		case 0: return booleanType;
		case 1: return byteType;
		case 2: return shortType;
		case 3: return charType;
		case 4: return intType;
		case 5: return longType;
		case 6: return floatType;
		default: return doubleType;
		}
	}

	public boolean isCollection(Type type)
	{
		return type instanceof CollectionType;
	}

	/** Same as isCollection. */
	public boolean isCollectionType(Type type)
	{
		return isCollection(type);
	}

	public boolean isNumeric(Type type)
	{
		// Among the types made here, this is true for the numeric primitives and wrappers (char
		// and Character included), BigInteger and BigDecimal, and false for boolean and Boolean.
		return type instanceof NumericType;
	}

	/**
	 * True for the types whose values are objects compared by identity: class and persistent
	 * types, not primitive, wrapper, numeric, String, date or collection types.
	 */
	public boolean isObjectType(Type type)
	{
		// Example: Object passes both tests and gives true; Integer is a BoxedType and
		// java.sql.Timestamp is a Date subclass, so both give false.
		if (!(type instanceof ClassType) || type instanceof BoxedType
			|| type instanceof CollectionType || type instanceof NumericType)
			return false;
		Class javaClass = type.getJavaClass();
		return javaClass != String.class && !Date.class.isAssignableFrom(javaClass);
	}

	/** True for the result types a field navigation leads to. */
	public boolean isStaticContext(Type type)
	{
		return isObjectType(type);
	}

	/**
	 * Binary numeric promotion of two wrapper, BigInteger or BigDecimal types.
	 */
	public Type binaryPromote(Type left, Type right)
	{
		// The widest rule is checked first, so one wide operand decides: BIG_DECIMAL with anything
		// gives BIG_DECIMAL, FLOAT with LONG gives FLOAT, and Byte with Short falls through to
		// INTEGER.
		if (left.equals(BIG_DECIMAL) || right.equals(BIG_DECIMAL))
			return BIG_DECIMAL;
		if (left.equals(BIG_INTEGER) || right.equals(BIG_INTEGER))
		{
			// other is the operand that is not BIG_INTEGER, or the right one when both are; so
			// BigInteger with Double gives BIG_DECIMAL, and BigInteger with Long gives
			// BIG_INTEGER.
			Type other = left.equals(BIG_INTEGER) ? right : left;
			return (other instanceof FloatingBoxed) ? (Type) BIG_DECIMAL : BIG_INTEGER;
		}
		if (left.equals(DOUBLE) || right.equals(DOUBLE))
			return DOUBLE;
		if (left.equals(FLOAT) || right.equals(FLOAT))
			return FLOAT;
		if (left.equals(LONG) || right.equals(LONG))
			return LONG;
		return INTEGER;
	}

	/**
	 * Unary numeric promotion: Byte, Short and Character become Integer.
	 */
	public Type unaryPromote(Type type)
	{
		// This covers Byte, Short, Character and Integer; Long, the floating, Boolean, big-number
		// and primitive types come back unchanged.
		if (type instanceof IntegralBoxed && !type.equals(LONG))
			return INTEGER;
		return type;
	}

	/**
	 * The metadata of a persistent class, or null.
	 */
	ClassMetadata findClassMetadata(Class javaClass)
	{
		if (metadata == null || javaClass == null)
			return null;
		ClassMetadata classMetadata = metadata.findEntry(javaClass.getName());
		if (classMetadata == null)
		{
			// the entry map is filled by computeOrderedEntries
			metadata.getOrderedEntries();
			// The list getOrderedEntries returns is discarded; only this retry counts, and a class
			// that is still absent gives null.
			classMetadata = metadata.findEntry(javaClass.getName());
		}
		return classMetadata;
	}

	static Number convertNumber(Class javaClass, Number value)
	{
		// A primitive class is treated like its wrapper, so convert on a primitive type also boxes
		// the value.
		if (value == null || javaClass.isInstance(value))
			return value;
		// Narrowing follows Java's primitive conversions: Long 300 converted to Byte gives 44, and
		// Double 2.9 converted to Integer gives 2.
		if (javaClass == Integer.class || javaClass == Integer.TYPE)
			return new Integer(value.intValue());
		if (javaClass == Long.class || javaClass == Long.TYPE)
			return new Long(value.longValue());
		if (javaClass == Short.class || javaClass == Short.TYPE)
			return new Short(value.shortValue());
		if (javaClass == Byte.class || javaClass == Byte.TYPE)
			return new Byte(value.byteValue());
		if (javaClass == Float.class || javaClass == Float.TYPE)
			return new Float(value.floatValue());
		if (javaClass == Double.class || javaClass == Double.TYPE)
			return new Double(value.doubleValue());
		if (javaClass == BigDecimal.class)
		{
			if (value instanceof BigInteger)
				return new BigDecimal((BigInteger) value);
			// Floating values go through their decimal string, so Double 0.1 becomes BigDecimal
			// 0.1 rather than its exact binary value.
			if (value instanceof Double || value instanceof Float)
				return new BigDecimal(value.toString());
			return new BigDecimal(value.toString());
		}
		if (javaClass == BigInteger.class)
		{
			// toBigInteger drops the fraction; any other Number goes through longValue, so Double
			// 2.9 becomes 2.
			if (value instanceof BigDecimal)
				return ((BigDecimal) value).toBigInteger();
			return BigInteger.valueOf(value.longValue());
		}
		// Any other target class, char and Character included, gets the value unconverted.
		return value;
	}

	static Number negateNumber(Class javaClass, Number value)
	{
		// BigDecimal and BigInteger values are negated in their own class and are not converted to
		// javaClass.
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).negate();
		if (value instanceof BigInteger)
			return ((BigInteger) value).negate();
		if (value instanceof Double || value instanceof Float)
			return convertNumber(javaClass, new Double(-value.doubleValue()));
		// Going through long makes Integer.MIN_VALUE negate to 2147483648, which intValue wraps
		// back to -2147483648.
		return convertNumber(javaClass, new Long(-value.longValue()));
	}

	/** The error and null types: no Java class, equal only to themselves. */
	static class SpecialType extends Type
	{
		SpecialType(String name)
		{
			super(name, null);
		}

		public boolean isAssignableTo(Type type)
		{
			return type == this;
		}
	}

	/**
	 * Boolean is bitwise but neither numeric nor integral.
	 */
	static class BooleanPrimitive extends PrimitiveType implements BooleanType, BitwiseType
	{
		BooleanPrimitive()
		{
			super(Boolean.TYPE, 0);
		}
	}

	/**
	 * This class is used for byte, short, char, int and long, so char counts as integral and
	 * numeric.
	 */
	static class IntegralPrimitive extends PrimitiveType implements IntegralType, BitwiseType, NumericType
	{
		IntegralPrimitive(Class javaClass, int rank)
		{
			super(javaClass, rank);
		}

		public Number negate(Number value)
		{
			return negateNumber(getJavaClass(), value);
		}

		public Number convert(Number value)
		{
			return convertNumber(getJavaClass(), value);
		}
	}

	static class FloatingPrimitive extends PrimitiveType implements NumericType
	{
		FloatingPrimitive(Class javaClass, int rank)
		{
			super(javaClass, rank);
		}

		public Number negate(Number value)
		{
			return negateNumber(getJavaClass(), value);
		}

		public Number convert(Number value)
		{
			return convertNumber(getJavaClass(), value);
		}
	}

	static class BooleanBoxed extends BoxedType implements BooleanType, BitwiseType
	{
		BooleanBoxed(Class javaClass, PrimitiveType primitive, BuiltinTypes types)
		{
			super(javaClass, primitive, types);
		}
	}

	/**
	 * This class also covers Character, so unaryPromote turns Character into INTEGER.
	 */
	static class IntegralBoxed extends BoxedType implements IntegralType, BitwiseType, NumericType
	{
		IntegralBoxed(Class javaClass, PrimitiveType primitive, BuiltinTypes types)
		{
			super(javaClass, primitive, types);
		}

		public Number negate(Number value)
		{
			return negateNumber(getJavaClass(), value);
		}

		public Number convert(Number value)
		{
			return convertNumber(getJavaClass(), value);
		}
	}

	/**
	 * binaryPromote tests for this class when it widens a BigInteger operand to BIG_DECIMAL.
	 */
	static class FloatingBoxed extends BoxedType implements NumericType
	{
		FloatingBoxed(Class javaClass, PrimitiveType primitive, BuiltinTypes types)
		{
			super(javaClass, primitive, types);
		}

		public Number negate(Number value)
		{
			return negateNumber(getJavaClass(), value);
		}

		public Number convert(Number value)
		{
			return convertNumber(getJavaClass(), value);
		}
	}

	/** BigInteger and BigDecimal. */
	public static class NumberType extends ClassType implements NumericType
	{
		NumberType(Class javaClass, BuiltinTypes types)
		{
			super(javaClass, types);
		}

		public Number negate(Number value)
		{
			return negateNumber(getJavaClass(), value);
		}

		public Number convert(Number value)
		{
			return convertNumber(getJavaClass(), value);
		}
	}
}
