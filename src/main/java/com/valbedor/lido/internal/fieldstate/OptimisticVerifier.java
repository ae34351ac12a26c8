/*
 * Before any write arrives, setBeforeImage and setExpectedValues must have been called with data
 * indexed by the same field numbers, and setContext must supply the FieldManager that isTracked
 * defers to. Each write callback leaves the value being written out of the comparison. It returns
 * early for fields the before image has not loaded and lets verifyNullness settle null cases. It
 * then compares the stored value with the expected one by type, and writeObject tries collection,
 * map, object id and deep equality in turn. recordChange is separate and queues instance and state
 * manager pairs on the list given to the constructor.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.filestore.identity.ObjectId;
import com.valbedor.lido.LidoConstants;
import com.valbedor.lido.api.exception.LidoException;
import com.valbedor.lido.ds.fdb.FdbMapLoader;
import com.valbedor.lido.ds.fdb.FdbObjectReference;
import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.context.FieldManager;
import com.valbedor.lido.internal.state.ManagedStateManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * Compares the values read from the store with the expected values on write
 * and throws when they differ.
 */

public class OptimisticVerifier implements FieldWriteListener, LidoConstants
{

	/**
	 * Expected value per field number; a null slot means the store must also hold null for that
	 * field, or verifyNullness throws.
	 */
	private Object[] expectedValues;
	/**
	 * Values read from the store; its isFieldLoaded decides whether a field is checked at all.
	 */
	private ArrayFieldAccess beforeImage;
	private FieldManager context;
	/**
	 * Used by the primitive and String callbacks; writeObject and the helpers build their own
	 * messages.
	 */
	private String conflictMessage = "optimistic problem : Data in base is different from data in memory";
	/**
	 * Not reassigned in this class, so collections are compared in order unless the stored value
	 * is a Set.
	 */
	private boolean orderedCollections = true;
	/**
	 * Shared with the code that built the verifier; recordChange appends to it.
	 */
	protected LinkedList pendingChanges;

	public OptimisticVerifier(LinkedList pendingChanges)
	{
		this.pendingChanges = pendingChanges;
	}

	public void attach(BasePersistenceManager sm)
	{
	}

	/**
	 * The boolean argument is not compared: a stored true against an expected false throws even
	 * when the new value is true. The other primitive and String callbacks follow the same steps
	 * with their own box type.
	 */
	public void writeBoolean(PersistenceCapable instance, int fieldNumber, boolean value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		// Null arguments are enough here because ArrayFieldAccess.readObject uses neither the
		// object nor the default.
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		// Both values are non-null at this point, since verifyNullness returns false only when
		// both are set; each must be a Boolean, or the cast throws ClassCastException.
		if (((Boolean)fromBase).booleanValue() != ((Boolean)expected).booleanValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeChar(PersistenceCapable instance, int fieldNumber, char value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Character)fromBase).charValue() != ((Character)expected).charValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeByte(PersistenceCapable instance, int fieldNumber, byte value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Byte)fromBase).byteValue() != ((Byte)expected).byteValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeShort(PersistenceCapable instance, int fieldNumber, short value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Short)fromBase).shortValue() != ((Short)expected).shortValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeInt(PersistenceCapable instance, int fieldNumber, int value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Integer)fromBase).intValue() != ((Integer)expected).intValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeLong(PersistenceCapable instance, int fieldNumber, long value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Long)fromBase).longValue() != ((Long)expected).longValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeFloat(PersistenceCapable instance, int fieldNumber, float value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		// The comparison uses !=, so NaN against NaN throws, while 0.0f against -0.0f passes.
		if (((Float)fromBase).floatValue() != ((Float)expected).floatValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeDouble(PersistenceCapable instance, int fieldNumber, double value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (((Double)fromBase).doubleValue() != ((Double)expected).doubleValue())
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeString(PersistenceCapable instance, int fieldNumber, String value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		Object fromBase = beforeImage.readObject(null, fieldNumber, null);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		if (!((String)fromBase).equals((String)expected))
		{
			throw new LidoException(conflictMessage);
		}
	}

	public void writeObject(PersistenceCapable instance, int fieldNumber, Object value)
	{
		if (!beforeImage.isFieldLoaded(fieldNumber))
		{
			return;
		}
		Object expected = expectedValues[fieldNumber];
		// The instance and new value are passed here, but ArrayFieldAccess ignores both and only
		// expands a SerializedValue slot.
		Object fromBase = beforeImage.readObject(instance, fieldNumber, value);
		if (verifyNullness(expected, fromBase))
		{
			return;
		}
		// Order matters: a stored Collection or Map is fully checked by its helper, which throws
		// on a mismatch, and the method then ends; only other values reach the object id and
		// deep-equality tests.
		if (verifyCollection(expected, fromBase))
		{
			return;
		}
		// The manager comes from the instance so that an expected FdbMapLoader can be loaded for
		// the comparison.
		if (verifyMap(expected, fromBase, (BasePersistenceManager)instance.jdoGetPersistenceManager()))
		{
			return;
		}
		// An expected ObjectId requires the stored value to be a PersistenceCapable whose
		// jdoGetObjectId equals it.
		if (expected instanceof ObjectId)
		{
			if (!((ObjectId)expected).equals(((PersistenceCapable)fromBase).jdoGetObjectId()))
			{
				throw new LidoException("optimistic problem : link...");
			}
		}
		else
		{
			// Wrapping each value in a one-element array lets deepEquals compare arrays by
			// content: int[]{1,2} against int[]{1,2} passes, where equals alone would compare
			// identity.
			if (Arrays.deepEquals(new Object[] {fromBase}, new Object[] {expected}) == false)
			{
				throw new LidoException("optimistic problem : " + expected +
										" != " + fromBase);
			}
		}
	}

	/**
	 * Returns false without checking when the stored value is not a Collection; otherwise it
	 * returns true or throws. fromBase is non-null because writeObject ran verifyNullness first.
	 */
	private boolean verifyCollection(Object expected, Object fromBase)
	{
		if (collectionClass == null)
		{
			collectionClass = loadClass("java.util.Collection");
		}
		if (collectionClass.isAssignableFrom(fromBase.getClass()) == false)
		{
			return false;
		}
		Collection a;
		// An expected value that is not a Collection is taken as an Object[] and viewed as a list;
		// anything else ends in ClassCastException from the second cast.
		try
		{
			a = (Collection)expected;
		}
		catch (ClassCastException e)
		{
			a = Arrays.asList((Object[])expected);
		}
		Collection b = (Collection)fromBase;
		// Sizes are checked first, and the ordered branch depends on this, because it calls
		// ib.next() once for each element of a.
		if (a.size() != b.size())
		{
			throw new LidoException("optimistic problem : not the same size for a collection...");
		}
		if (!orderedCollections || 
			(setClass == null ? setClass = loadClass("java.util.Set") : setClass).isAssignableFrom(fromBase.getClass()))
		{
			// In the unordered branch, the null counts must agree, and then every non-null element
			// of a must match some non-null element of b through verifyReference. Matches are not
			// used up, so a = [x, x, y] and b = [x, y, y] pass.
			if (countNulls(a) != countNulls(b))
			{
				throw new LidoException("optimistic problem : not the same elements in a collection...");
			}			
			for (Iterator i = a.iterator(); i.hasNext();)
			{
				Object a2 = i.next();
				if (a2 == null)
				{
					continue;
				}
				boolean sawIt = false;
				for (Iterator ib = b.iterator(); ib.hasNext() && !sawIt;)
				{
					Object b2 = ib.next();
					if (b2 == null)
					{
						continue;
					}
					if (verifyReference(a2, b2))
					{
						sawIt = true;
					}
				}
				if (!sawIt)
				{
					throw new LidoException("optimistic problem : not the same elements in a collection...");				
				}
			}		
		}
		else
		{
			// In the ordered branch, elements are paired by position. A pair passes when both are
			// null or when verifyReference accepts it, so [x, y] against [y, x] throws at the
			// first pair.
			Iterator ia = a.iterator();
			Iterator ib = b.iterator();
			while (ia.hasNext())
			{
				Object a2 = ia.next();
				Object b2 = ib.next();
				if (verifyNullness(a2, b2))
				{
					continue;
				}
				if (verifyReference(a2, b2))
				{
					continue;
				}
				throw new LidoException("optimistic problem : not the same elements in a collection...");
			}									
		}
		return true;
	}

	/**
	 * An FdbObjectReference matches by object id, and b must then be PersistenceCapable. Any other
	 * value matches when a.equals(b) is true, or when both are PersistenceCapable with equal ids.
	 */
	private boolean verifyReference(Object a, Object b)
	{
		if (a instanceof FdbObjectReference)
		{
			if (!((ObjectId)((FdbObjectReference)a).getObjectId())
				.equals(((PersistenceCapable)b).jdoGetObjectId()))
			{
				return false;
			}
		}
		else
		{
			if (!a.equals(b))
			{
				if (persistenceCapableClass == null)
				{
					persistenceCapableClass = loadClass("javax.jdo.spi.PersistenceCapable");
				}
				if (persistenceCapableClass.isAssignableFrom(b.getClass())
					&& persistenceCapableClass.isAssignableFrom(a.getClass()))
				{
					// Two PersistenceCapable values that differ by equals still match when their
					// object ids are equal; the id of a must be non-null, or equals on it throws.
					return ((PersistenceCapable)a).jdoGetObjectId().equals(
						((PersistenceCapable)b).jdoGetObjectId());
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Lets the unordered check, which skips nulls, still tell [null, x] from [x, x]: the counts 1
	 * and 0 differ, so the call throws.
	 */
	private int countNulls(Collection a)
	{
		int c = 0;
		for (Iterator i = a.iterator(); i.hasNext();)
		{
			if (i.next() == null)
			{
				c++;
			}
		}
		return c;
	}

	/**
	 * Like verifyCollection, this returns false when the stored value is not a Map, and otherwise
	 * returns true or throws.
	 */
	private boolean verifyMap(Object expected, Object fromBase, BasePersistenceManager manager)
	{
		if (mapClass == null)
		{
			mapClass = loadClass("java.util.Map");
		}
		if (mapClass.isAssignableFrom(fromBase.getClass()) == false)
		{
			return false;
		}
		Map a;
		try
		{
			a = (Map)expected;
		}
		catch (ClassCastException e)
		{
			// An expected value that is not a Map must be an FdbMapLoader, which is loaded through
			// the given manager into the Map to compare.
			a = ((FdbMapLoader)expected).load(manager);
		}
		Map b = (Map)fromBase;
		if (a.size() != b.size())
		{
			throw new LidoException("optimistic problem :  not the same size in a map...");
		}
		// Keys come from the expected map only. After the size check, a key missing from b makes
		// b.get return null, which verifyNullness rejects when the expected value is non-null.
		for (Iterator i = a.keySet().iterator(); i.hasNext();)
		{
			Object key = i.next();
			Object a2 = a.get(key);
			Object b2 = b.get(key);
			if (verifyNullness(a2, b2))
			{
				continue;
			}
			// Map values are compared by equals alone, without the object-id matching that
			// collections get through verifyReference.
			if (a2.equals(b2) == false)
			{
				throw new LidoException("optimistic problem : not the same value in a map...");
			}
		}
		return true;
	}

	/**
	 * Returns true when both values are null and false when both are non-null, and throws when
	 * only one is null, so callers compare values only after a false result.
	 */
	private boolean verifyNullness(Object expected, Object fromBase)
	{
		if (expected == null)
		{
			if (fromBase == null)
			{
				return true;
			}
			throw new LidoException("optimistic problem : before image null and value in base not : " + fromBase);
		}
		if (fromBase == null)
		{
			throw new LidoException("optimistic problem : value in base null and before image not null : " + expected);
		}
		return false;
	}

	/**
	 * Class objects looked up lazily by name through loadClass and cached in static fields shared
	 * by all instances.
	 */
	static Class collectionClass, setClass, persistenceCapableClass, mapClass;

	public boolean isTracked(ManagedStateManager stateManager, PersistenceCapable instance)
	{
		// Until a before image is set, this returns false and context.isTracked is not called.
		return beforeImage != null && context.isTracked(stateManager, instance);
	}

	public void endTracking(ManagedStateManager stateManager, PersistenceCapable instance)
	{
	}

	/**
	 * The reader must be an ArrayFieldAccess; any other FieldReader makes the cast throw
	 * ClassCastException.
	 */
	public void setBeforeImage(FieldReader access)
	{
		beforeImage = (ArrayFieldAccess)access;
	}

	public void setContext(FieldManager context)
	{
		this.context = context;
	}

	/**
	 * The array reference is kept as given and read by field number on each write.
	 */
	public void setExpectedValues(Object[] values)
	{
		this.expectedValues = values;
	}
	
	/**
	 * Entries are appended at the tail, so the list keeps the order of the calls.
	 */
	public void recordChange(PersistenceCapable instance, ManagedStateManager sm)
	{
		pendingChanges.addLast(new PendingChange(instance, sm));
	}

	public static class PendingChange
	{
		public PersistenceCapable instance;		
		public ManagedStateManager change;
		public PendingChange(PersistenceCapable instance, ManagedStateManager change)
		{
			this.instance = instance;
			this.change = change;
		}
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError carrying the original message, which is
	 * an Error rather than a LidoException.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
