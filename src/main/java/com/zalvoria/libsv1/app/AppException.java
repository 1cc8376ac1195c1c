package com.zalvoria.libsv1.app;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppException {

	/**
	 * The throwable's text followed by its stack trace, for messages and logs.
	 */
	public static String getErrorString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		// printStackTrace writes the toString line first, then the frames and any causes.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
