/*
 * Extends StateTracker for object-valued writes: writeObject passes the new value and its field
 * number to the inherited trackValue, and the trackCapable override filters which
 * PersistenceCapable values the base class goes on to follow.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.BasePersistenceManager;

import java.util.LinkedList;

import javax.jdo.spi.PersistenceCapable;

public class ChangeRecorder extends StateTracker
{
	public ChangeRecorder(BasePersistenceManager manager, LinkedList pendingChanges)
	{
		super(manager, pendingChanges);
	}

	public void writeObject(PersistenceCapable instance, int fieldNumber, Object value)
	{
		trackValue(value, 2, fieldNumber);
	}

	// only transient instances that are not tracked yet are followed
	public void trackCapable(PersistenceCapable value, int fieldNumber, int depth)
	{
		// jdoIsPersistent is tested before the map lookup, and either test alone keeps the call
		// from reaching StateTracker.
		if (value.jdoIsPersistent() || stateManagers.containsKey(value))
		{
			return;
		}
		super.trackCapable(value, fieldNumber, depth);
	}
}
