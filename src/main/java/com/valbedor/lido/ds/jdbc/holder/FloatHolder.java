/*
 * Carries one float and its parameter position until apply writes them with setFloat. Instances
 * are taken from the HolderFactory float pool by newHolder and put back by recycle, so one object
 * serves many statements.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class FloatHolder extends Parameter {
	
	private float floatValue ;
	 
	
	public FloatHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindFloat(int pos, float value) {
		this.floatValue = value ;
		this.index = pos ;
	}
	
	
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setFloat(index,floatValue) ;
		} catch (SQLException ex) {
			// The SQLException is wrapped, so callers see JDOFatalDataStoreException carrying
			// position and value.
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+floatValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle() {
		binder.releaseFloatHolder(this) ;
	}
	
	public void bindObject(int pos, Object value) {
		// Only a Float passes this cast.
		this.bindFloat(pos,((Float)value).floatValue()) ;
	}
	
	public Parameter newHolder() {
		return binder.borrowFloatHolder();
	}

}
