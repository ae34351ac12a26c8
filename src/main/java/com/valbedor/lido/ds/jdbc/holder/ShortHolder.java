/*
 * Carries one short and its parameter position until apply writes them with setShort. Instances
 * circulate through the HolderFactory short pool: newHolder borrows, recycle returns, and a pooled
 * holder is rebound before reuse.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class ShortHolder extends Parameter {
	
	private short shortValue ;
	 
	
	public ShortHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindShort(int pos, short value) {
		this.shortValue = value ;
		this.index = pos ;
	}
	
	
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setShort(index,shortValue) ;
		} catch (SQLException ex) {
			// The SQLException becomes JDOFatalDataStoreException naming position and value.
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+shortValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle(){
		binder.releaseShortHolder(this) ;
	}
	
	public void bindObject(int pos, Object value) {
		// Requires a Short.
		this.bindShort(pos,((Short)value).shortValue()) ;
	}
	
	public Parameter newHolder() {
		return binder.borrowShortHolder();
	}
	
}
