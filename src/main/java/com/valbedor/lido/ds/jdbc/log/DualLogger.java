/*
 * Logs each message twice, first as a line in the given file stream and then on standard output,
 * and returns false.
 */
package com.valbedor.lido.ds.jdbc.log;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class DualLogger implements LogHandler {

	private PrintStream filePrinter;
	
	public DualLogger(FileOutputStream fileStream) {
		super();
		this.filePrinter = new PrintStream(fileStream);
	}

	public boolean log(String message) {
		this.filePrinter.println(message);
		System.out.println(message);
		return false;
	}

}
