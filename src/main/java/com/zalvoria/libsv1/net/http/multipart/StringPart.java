/*
 * Writes a text field of a multipart/form-data body in UTF-8. The value is encoded once, in the
 * constructor, so length gives the number of bytes that writeTo sends, not the number of
 * characters. A null value is sent as empty.
 */
package com.zalvoria.libsv1.net.http.multipart;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends Part {

	private final byte[] mValue;

	public StringPart(String name, String value) {
		super(name);
		mValue = (value == null ? "" : value).getBytes(UTF8);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(("Content-Disposition: form-data; name=" + quote(mName) + "\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(UTF8));
		out.write(mValue);
	}

	@Override
	public long length() {
		return mValue.length;
	}
}
