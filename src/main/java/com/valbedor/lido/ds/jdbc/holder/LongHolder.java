/*
 * Carries one long and its parameter position until apply writes them with setLong. newHolder
 * borrows from the HolderFactory long pool and recycle returns the holder to it, so the same
 * instance may be rebound many times.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class LongHolder extends Parameter {
	
	private long longValue ;
	 
	
	public LongHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindLong(int pos, long value) {
		this.longValue = value ;
		this.index = pos ;
	}
	
	
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setLong(index,longValue) ;
		} catch (SQLException ex) {
			// The SQLException is wrapped into JDOFatalDataStoreException giving position and
			// value.
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+longValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle(){
		binder.releaseLongHolder(this) ;
	}
	
	public void bindObject(int pos, Object value) {
		// Only a Long passes this cast.
		this.bindLong(pos,((Long)value).longValue()) ;
	}
	
	public Parameter newHolder() {
		return binder.borrowLongHolder();
	}
	

}
