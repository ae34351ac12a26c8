/*
 * Prints each message as one line on standard output and returns true.
 */
package com.valbedor.lido.ds.jdbc.log;

public class ConsoleLogger implements LogHandler {

	public boolean log(String message) {
		System.out.println(message);
		return true;
	}

}
