/*
 * Carries one String and its parameter position until apply writes them with setString; Character
 * values are bound through the same holder. Instances come from the HolderFactory string pool
 * through newHolder and return through recycle.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class StringHolder extends Parameter {
	
	private String stringValue ;
	 
	
	public StringHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindString(int pos, String value) {
		this.stringValue = value ;
		this.index = pos ;
	}
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setString(index,stringValue) ;
		} catch (SQLException ex) {
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+stringValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle(){
		// Drops the string before pooling so that an idle holder keeps no reference to it.
		stringValue = null ;
		binder.releaseStringHolder(this) ;
	}
	
	public void bindObject(int pos, Object value) {
        Object sv ;
        try {
        	// A Character passes here; a String fails this cast and is taken in the catch instead,
        	// and either one is bound as its toString text.
        	sv = (Character)value ;
        } catch (Exception ex){
        	sv = ((String)value) ;
        }
        this.bindString(pos,sv.toString()) ;
	}
	
	public Parameter newHolder() {
		return binder.borrowStringHolder();
	}

}
