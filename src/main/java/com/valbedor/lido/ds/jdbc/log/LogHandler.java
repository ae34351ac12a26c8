package com.valbedor.lido.ds.jdbc.log;

/**
 * 
 * Interface de description d'un LogHandler.
 */
public interface LogHandler {
	
	/**
	 * The console and null loggers return true; the file-writing ones return false.
	 */
	public boolean log(String message);
}
