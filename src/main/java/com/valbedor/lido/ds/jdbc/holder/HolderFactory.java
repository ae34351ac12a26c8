/*
 * Hands out typed parameter holders and keeps a free pool per holder type so that they can be
 * reused. holderFor looks up a prototype by Java class, and the prototype's newHolder calls back
 * into the matching borrow method. A borrow takes a pooled instance or creates one, and the
 * holder's recycle calls the matching release to add it back. trimPools shrinks every pool
 * according to the retention ratio set in the constructor.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOFatalUserException;

import com.valbedor.lido.ds.jdbc.pool.LinkedPool;

public class HolderFactory {
	
	/**
	 * Each pool is filled only by its release method and drained by its borrow method or by
	 * trimPool.
	 */
	private LinkedPool booleanPool = new LinkedPool() ;
	private LinkedPool bytePool = new LinkedPool() ;
	private LinkedPool datePool = new LinkedPool() ;
	private LinkedPool doublePool = new LinkedPool() ;
	private LinkedPool intPool = new LinkedPool() ;
	private LinkedPool floatPool = new LinkedPool() ;
	private LinkedPool longPool = new LinkedPool() ;
	private LinkedPool shortPool = new LinkedPool() ;
	private LinkedPool stringPool = new LinkedPool() ;
	private LinkedPool timePool = new LinkedPool() ;
	private LinkedPool timestampPool = new LinkedPool() ;
	private LinkedPool objectPool = new LinkedPool() ;
	private LinkedPool bytesPool = new LinkedPool() ;
	private LinkedPool nullPool = new LinkedPool() ;
	
	/**
	 * Keys are boxed classes, primitive TYPE classes, date classes and null, and values are
	 * prototype holders used only to reach the right borrow method.
	 */
	private Map holdersByType ;
	
	/**
	 * The factor trimPool applies to a pool's size: 1.0 turns trimming off and 0.0 clears pools.
	 */
	private double retentionRatio ;
	
	public HolderFactory(int defaultRetention) {
		// defaultRetention 100 gives 0.0, 0 gives 1.0 and 25 gives 0.75.
		this.retentionRatio = 1.0 - (((double)defaultRetention)/100.0) ;
		
		holdersByType = new HashMap() ;
		
		// Each boxed type and its primitive share a prototype, so int.class and Integer.class both
		// lead to borrowIntHolder.
		StringHolder st = new StringHolder(this) ;
		IntHolder i = new IntHolder(this) ;
		DoubleParameter d = new DoubleParameter(this) ;
		FloatHolder f = new FloatHolder(this) ;
		LongHolder l = new LongHolder(this) ;
		ByteHolder b = new ByteHolder(this) ;
		ShortHolder ss = new ShortHolder(this) ;
		BooleanParameter bb = new BooleanParameter(this) ;
		
		holdersByType.put(java.lang.Integer.class, i) ;
		holdersByType.put(java.lang.Double.class, d) ;
		holdersByType.put(java.lang.Float.class, f) ;
		holdersByType.put(java.lang.Long.class, l) ;
		holdersByType.put(java.lang.Byte.class, b) ;
		// Character goes to the string holder, whose bindObject turns it into a String.
		holdersByType.put(java.lang.Character.class, st) ;
		holdersByType.put(java.lang.Short.class, ss) ;
		holdersByType.put(java.lang.Boolean.class,bb) ;
		holdersByType.put(java.lang.String.class,st) ;
		
		holdersByType.put(Integer.TYPE, i) ;
		holdersByType.put(Double.TYPE,d) ;
		holdersByType.put(Float.TYPE, f) ;
		holdersByType.put(Long.TYPE, l) ;
		holdersByType.put(Byte.TYPE, b) ;
		holdersByType.put(Character.TYPE, st) ;
		holdersByType.put(Short.TYPE,ss) ;
		holdersByType.put(Boolean.TYPE, bb) ;
		
		DateParameter dp = new DateParameter(this) ;
		holdersByType.put(java.sql.Date.class, dp) ;
		holdersByType.put(java.util.Date.class, dp) ;
		
		// HashMap allows a null key, so holderFor(null) yields a NullParameter from its pool.
		holdersByType.put(null, new NullParameter(this)) ;
		
		holdersByType.put(Time.class, new TimeHolder(this)) ;
		holdersByType.put(Timestamp.class, new TimestampParameter(this)) ;
	}
	
	
	public Parameter holderFor(Class atypeclass) {
		// Classes missing from the map, such as byte[] or Object, end in JDOFatalUserException,
		// and BytesParameter and ObjectParameter are reached only by calling their borrow methods.
		Parameter h = (Parameter) holdersByType.get(atypeclass) ;
		if (h==null) throw new JDOFatalUserException("Unable to holder type "+atypeclass.getName()) ;
		return h.newHolder() ;
	}
	
	public BooleanParameter borrowBooleanHolder(){
		BooleanParameter b ;
		// A pooled holder keeps its last bound value until the caller binds again; a new one
		// starts unbound.
		if (booleanPool.isEmpty())
			b = new BooleanParameter(this) ;
		else b = (BooleanParameter) booleanPool.acquire() ;
		return b ;
	}
	
	public ByteHolder borrowByteHolder() {
		ByteHolder b ;
		if (bytePool.isEmpty())
			b = new ByteHolder(this) ;
		else b = (ByteHolder) bytePool.acquire() ;
		return b ; 
	}
	
	
	/**
	 * Draws from bytesPool, the pool that releaseBytesHolder fills.
	 */
	public BytesParameter borrowBytesHolder() {
		BytesParameter b ;
		if (bytesPool.isEmpty())
			b = new BytesParameter(this) ;
		else b = (BytesParameter) bytesPool.acquire();
		return b ;
	}
	
	public DateParameter borrowDateHolder() {
		DateParameter b ;
		if (datePool.isEmpty())
			b = new DateParameter(this) ;
		else b = (DateParameter) datePool.acquire();
		return b ;
	}
	
	public DoubleParameter borrowDoubleHolder() {
		DoubleParameter b ;
		if (doublePool.isEmpty())
			b = new DoubleParameter(this) ;
		else b = (DoubleParameter) doublePool.acquire();
		return b ;
	}

	public ObjectParameter borrowObjectHolder() {
		ObjectParameter b ;
		if (objectPool.isEmpty())
			b = new ObjectParameter(this) ;
		else b = (ObjectParameter) objectPool.acquire();
		return b ;
	}
	
	public FloatHolder borrowFloatHolder() {
		FloatHolder b ;
		if (floatPool.isEmpty())
			b = new FloatHolder(this) ;
		else b = (FloatHolder) floatPool.acquire();
		return b ;
	}
	
	public IntHolder borrowIntHolder() {
		IntHolder b ;
		if (intPool.isEmpty())
			b = new IntHolder(this) ;
		else b = (IntHolder) intPool.acquire();
		return b ;
	}
	
	public LongHolder borrowLongHolder() {
		LongHolder b ;
		if (longPool.isEmpty())
			b = new LongHolder(this) ;
		else b = (LongHolder) longPool.acquire();
		return b ;
	}
	
	public ShortHolder borrowShortHolder() {
		ShortHolder b ;
		if (shortPool.isEmpty())
			b = new ShortHolder(this) ;
		else b = (ShortHolder) shortPool.acquire();
		return b ;
	}
	
	public StringHolder borrowStringHolder() {
		StringHolder b ;
		if (stringPool.isEmpty())
			b = new StringHolder(this) ;
		else b = (StringHolder) stringPool.acquire();
		return b ;
	}
	
	public TimeHolder borrowTimeHolder() {
		TimeHolder b ;
		if (timePool.isEmpty())
			b = new TimeHolder(this) ;
		else b = (TimeHolder) timePool.acquire();
		return b ;
	}
	
	public TimestampParameter borrowTimestampHolder() {
		TimestampParameter b ;
		if (timestampPool.isEmpty())
			b = new TimestampParameter(this) ;
		else b = (TimestampParameter) timestampPool.acquire();
		return b ;
	}
	
	public NullParameter borrowNullHolder() {
		NullParameter b ;
		if (nullPool.isEmpty())
			b = new NullParameter(this) ;
		else b = (NullParameter) nullPool.acquire();
		return b ;
	}
	

	
	
	public void releaseBooleanHolder(BooleanParameter p) {
		// Nothing caps pool growth here, and only trimPools reduces a pool.
		booleanPool.add(p);
	}
	
	public void releaseByteHolder(ByteHolder p) {
		bytePool.add(p) ;
	}
	
	public void releaseBytesHolder(BytesParameter p) {
		bytesPool.add(p);
	}
	
	public void releaseDateHolder(DateParameter p) {
		datePool.add(p) ;
	}
	
	public void releaseDoubleHolder(DoubleParameter p) {
		doublePool.add(p) ;
	}

	public void releaseObjectHolder(ObjectParameter p) {
		objectPool.add(p) ;
	}
	
	public void releaseFloatHolder(FloatHolder p) {
		floatPool.add(p) ;
	}
	
	public void releaseIntHolder(IntHolder p) {
		intPool.add(p) ;
	}
	
	public void releaseLongHolder(LongHolder p) {
		longPool.add(p) ;
	}
	
	public void releaseShortHolder(ShortHolder p) {
		shortPool.add(p) ;
	}
	
	public void releaseStringHolder(StringHolder p) {
		stringPool.add(p) ;
	}
	
	public void releaseTimeHolder(TimeHolder p) {
		timePool.add(p) ;
	}
	
	public void releaseTimestampHolder(TimestampParameter p) {
		timestampPool.add(p) ;
	}
	
	public void releaseNullHolder(NullParameter p) {
		nullPool.add(p) ;
	}
	
	public void trimPools() {
		// With retention ratio 1.0 every pool is skipped.
		if (retentionRatio==1.0) return ; // do not trim to save time
		trimPool(booleanPool) ;
		trimPool(bytePool) ;
		trimPool(datePool) ;
		trimPool(doublePool) ;
		trimPool(floatPool) ;
		trimPool(intPool) ;
		trimPool(longPool) ;
		trimPool(shortPool) ;
		trimPool(stringPool) ;
		trimPool(timePool) ;
		trimPool(timestampPool) ;
		trimPool(objectPool) ;
		trimPool(bytesPool) ;
		trimPool(nullPool) ;
	}
	
	private final void trimPool(LinkedPool pool) {
		int size = pool.size() ;
		// Pools holding zero or one holder are left as they are.
		if (size > 1) {
			if (retentionRatio==0.0) pool.clear() ;
			 else pool.discard((int)(size*retentionRatio)) ;
		}
	}
}
