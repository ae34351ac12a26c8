/*
 * Writes each message as one line to the given file stream only, with nothing on the console, and
 * returns false.
 */
package com.valbedor.lido.ds.jdbc.log;

import java.io.FileOutputStream;
import java.io.PrintStream;

public class FileLogger implements LogHandler {

	private PrintStream filePrinter;
	
	public FileLogger(FileOutputStream fileStream) {
		super();
		this.filePrinter = new PrintStream(fileStream);
	}

	public boolean log(String message) {
		this.filePrinter.println(message);
		return false;
	}

}
