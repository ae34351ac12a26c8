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
}
