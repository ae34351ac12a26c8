/*
 * Discards every message without writing anything and returns true.
 */
package com.valbedor.lido.ds.jdbc.log;

public class NullLogHandler implements LogHandler {

	public boolean log(String message) {
		//Ne fait rien
		return true;
	}

}
