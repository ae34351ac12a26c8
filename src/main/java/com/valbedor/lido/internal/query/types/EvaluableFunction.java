package com.valbedor.lido.internal.query.types;

import com.valbedor.lido.internal.BasePersistenceManager;

/**
 * A member of a class type that a query reads from a target object: a field.
 */
public interface EvaluableFunction
{
	/** The member's value on the target (null target for a static member). */
	Object evaluate(BasePersistenceManager pm, Object target);

	/** Same as evaluate. */
	Object findValue(BasePersistenceManager pm, Object target);

	/** The type of the value read. */
	Type getResultType();

	/** The declared type; for a collection field it carries the element type. */
	Type getValueType();

	/** True for a static Java member. */
	boolean isStatic();
}
