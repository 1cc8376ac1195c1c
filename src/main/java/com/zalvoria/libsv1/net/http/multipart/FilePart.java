/*
 * Writes one file field of a multipart/form-data body, with the content either held as bytes in
 * memory or streamed from a file on disk. The header names both the field and the file, each
 * quoted by Part.quote, and always declares application/octet-stream. length counts the content
 * only, not the headers, for upload progress.
 */
package com.zalvoria.libsv1.net.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file field, from a file or from bytes; bytes without a name go as "file.jpg".
 */
public class FilePart extends Part {

	private final File mFile;
	private final byte[] mData;
	private final String mFileName;

	public FilePart(String name, File file) {
		super(name);
		mFile = file;
		mData = null;
		mFileName = file.getName();
	}

	public FilePart(String name, byte[] data, String fileName) {
		super(name);
		mFile = null;
		// Null bytes become an empty array, so writeTo and length never see null and an empty
		// field is sent.
		mData = data == null ? new byte[0] : data;
		mFileName = fileName == null ? "file.jpg" : fileName;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(("Content-Disposition: form-data; name=" + quote(mName) + "; filename=" + quote(mFileName) + "\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
		if (mData != null) {
			out.write(mData);
			return;
		}
		// mData is null only after the File constructor, so mFile is set here; finally closes the
		// stream even when a write fails.
		InputStream in = new FileInputStream(mFile);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	@Override
	public long length() {
		return mData != null ? mData.length : mFile.length();
	}
}
