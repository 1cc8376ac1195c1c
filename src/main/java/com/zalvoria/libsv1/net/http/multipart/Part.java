package com.zalvoria.libsv1.net.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One field of a multipart/form-data body.
 */
public abstract class Part {

	/**
	 * All headers and text values are encoded as UTF-8.
	 */
	protected static final Charset UTF8 = Charset.forName("UTF-8");

	protected final String mName;

	protected Part(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Writes the part's headers, a blank line and its content.
	 */
	public abstract void writeTo(OutputStream out) throws IOException;

	/**
	 * The content's length in bytes, for progress.
	 */
	public abstract long length();

	protected static String quote(String text) {
		// A double quote inside the text would end the quoted header value early, so it is written
		// as %22. A null text throws.
		return "\"" + text.replace("\"", "%22") + "\"";
	}
}
