package com.valbedor.lido.internal.query.types;

/**
 * A numeric type: the numeric primitives, their wrappers, BigInteger and BigDecimal.
 */
public interface NumericType
{
	/** The value negated, as a value of this type. */
	Number negate(Number value);

	/** The value converted to this type. */
	Number convert(Number value);
}
