/*
 * Marker interface that declares nothing itself and only extends ParserTokenTypes, so implementers
 * inherit its members.
 */
package com.valbedor.lido.internal.query.support;

import com.valbedor.lido.internal.java.lexer.ParserTokenTypes;

public interface QueryBuilder
    extends ParserTokenTypes
{
}
