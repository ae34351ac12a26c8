/*
 * Carries one byte and its JDBC parameter position from bindByte or bindObject until apply copies
 * them into a PreparedStatement. Instances come from the HolderFactory byte pool through newHolder
 * and go back to it through recycle.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.jdo.JDOFatalDataStoreException;

public class ByteHolder extends Parameter {
	
	private byte byteValue ;
	
	public ByteHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindByte(int pos, byte value){
		this.byteValue = value ;
		this.index = pos ;
	}
	
	public void apply(PreparedStatement ps) throws SQLException {
		try {
			ps.setByte(index,byteValue) ;
		} catch (SQLException ex) {
			// Driver failures reach callers as JDOFatalDataStoreException naming position and
			// value, not as SQLException.
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+byteValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle() {
		binder.releaseByteHolder(this) ;
	}
	
	public void bindObject(int pos, Object value) {
		// Expects a Byte, and another type fails the cast.
		this.bindByte(pos,((Byte)value).byteValue()) ;
	}
	
	public Parameter newHolder() {
		return binder.borrowByteHolder();
	}

}
