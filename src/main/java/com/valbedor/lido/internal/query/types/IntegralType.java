package com.valbedor.lido.internal.query.types;

/**
 * Marks byte, short, int, long, char and their wrappers.
 */
public interface IntegralType
{
}
