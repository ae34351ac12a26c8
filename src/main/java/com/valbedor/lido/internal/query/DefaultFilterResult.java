/*
 * Adds nothing to BaseVisitor; it names a visitor type that keeps only the inherited behaviour.
 */
package com.valbedor.lido.internal.query;

import com.valbedor.lido.internal.query.visitor.BaseVisitor;

public class DefaultFilterResult extends BaseVisitor
{
}
