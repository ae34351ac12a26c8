package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.state.ManagedStateManager;

import javax.jdo.spi.PersistenceCapable;

/**
 * Shared base of readers and write listeners. isTracked says whether an instance is followed, and
 * endTracking ends that.
 */
public interface FieldInterceptor
{
	boolean isTracked(ManagedStateManager sm, PersistenceCapable instance);

	void endTracking(ManagedStateManager sm, PersistenceCapable instance);

	/**
	 * The name StateManagerImpl calls isTracked by, before it lets the instance hand its fields.
	 */
	default boolean prepare(ManagedStateManager sm, PersistenceCapable instance)
	{
		return isTracked(sm, instance);
	}

	/**
	 * The name StateManagerImpl calls endTracking by, once the instance has handed its fields.
	 */
	default void complete(ManagedStateManager sm, PersistenceCapable instance)
	{
		endTracking(sm, instance);
	}
}
