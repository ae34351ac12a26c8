/*
 * Carries one int and its parameter position from bindInt or bindObject until apply writes them
 * with setInt. newHolder and recycle take and return instances through the HolderFactory int pool.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class IntHolder extends Parameter {
	
	private int intValue ;
	 
	
	public IntHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindInt(int pos, int value) {
		this.intValue = value ;
		this.index = pos ;
	}
	
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setInt(index,intValue) ;
		} catch (SQLException ex) {
			// The driver's SQLException is rethrown as JDOFatalDataStoreException with position
			// and value in the message.
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+intValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle(){
		binder.releaseIntHolder(this) ;
	}
	
	
	public void bindObject(int pos, Object value) {
		// Needs an Integer.
		this.bindInt(pos,((Integer)value).intValue()) ;
	}

	public Parameter newHolder() {
		return binder.borrowIntHolder();
	}

}
