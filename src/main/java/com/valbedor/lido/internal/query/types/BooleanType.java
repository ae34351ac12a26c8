package com.valbedor.lido.internal.query.types;

/**
 * Marks boolean and Boolean, the operand types of the logical operators.
 */
public interface BooleanType
{
}
