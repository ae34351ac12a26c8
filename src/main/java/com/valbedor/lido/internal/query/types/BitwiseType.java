package com.valbedor.lido.internal.query.types;

/**
 * Marks the types the bitwise operators accept: the boolean and integral types.
 */
public interface BitwiseType
{
}
