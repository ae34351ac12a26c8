/*
 * Carries a java.sql.Time and its parameter position until apply writes them with setTime.
 * bindObject accepts any java.util.Date and turns it into a Time from its milliseconds. Instances
 * come from the HolderFactory time pool through newHolder and go back through recycle.
 */
package com.valbedor.lido.ds.jdbc.holder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

import javax.jdo.JDOFatalDataStoreException;
import javax.jdo.JDOFatalUserException;

public class TimeHolder extends Parameter {
	
	private Time timeValue ;
	
	public TimeHolder(HolderFactory binder) {
		this.binder = binder ;
	}
	
	public void bindTime(int pos, Time value) {
		this.timeValue = value ;
		this.index = pos ;
	}
	public void apply(PreparedStatement ps) throws SQLException {
		
		try {
			ps.setTime(index,timeValue) ;
		} catch (SQLException ex) {
			throw new JDOFatalDataStoreException("Unable to set value pos = "+index+" value = "+timeValue+" SQLEXP :"+ex.getMessage(),ex) ;
		}
	}
	
	public void recycle(){
		binder.releaseTimeHolder(this) ;
	}

	public void bindObject(int pos, Object value) {
        // A Time binds here and then also passes the Date cast below, which binds a new Time with
        // the same milliseconds.
        try {
        	this.bindTime(pos,(Time)value) ;
        } catch (ClassCastException _ex){
        }
        try {
        	// Other Date subclasses such as Timestamp or java.sql.Date are converted through
        	// getTime.
        	Date dt = (Date) value ;
        	Time tt = new Time(dt.getTime()) ;
        	this.bindTime(pos,tt) ;
        	return ;
        } catch (ClassCastException ex) {
             // A value that is not a Date ends as JDOFatalUserException.
             throw new JDOFatalUserException("Unable to hold value for timestamp, value = "+value,ex);
        }
	}
	public Parameter newHolder() {
		return binder.borrowTimeHolder();
	}

}
