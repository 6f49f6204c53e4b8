/*
 * Builds a multipart/form-data body for a Volley string request from text fields and files, both
 * kept in insertion order. getBody writes all text parts first, then all file parts, then the
 * closing delimiter, reading the maps each time it is called. getBodyContentType advertises the
 * same BOUNDARY, so the two must stay in step, and parts must be added before Volley asks for the
 * body.
 */
package com.android.volley.toolbox.custom.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 로 전송하는 StringRequest (텍스트 파라미터와 파일)
 */
public class MultiPartStringRequest extends StringRequest {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Computed once when the class loads, so every instance in the process shares one boundary.
	 */
	private static final String BOUNDARY = "----ToDiskBoundary" + System.currentTimeMillis();

	/** key -> {content type, value} */
	private final Map<String, String[]> mMultipartParams = new LinkedHashMap<String, String[]>();
	/** key -> 파일 경로 */
	private final Map<String, String> mFiles = new LinkedHashMap<String, String>();

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void addMultipartParam(String key, String type, String value) {
		// Adding an existing key again replaces its type and value but keeps its first position,
		// because LinkedHashMap keeps original insertion order; addFile behaves the same.
		mMultipartParams.put(key, new String[] { type, value });
	}

	public void addFile(String key, String filePath) {
		mFiles.put(key, filePath);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String[]> param : mMultipartParams.entrySet()) {
				// Each text part is the boundary line, a disposition header naming the key, the
				// stored content type with a UTF-8 charset appended, a blank line, then the value
				// and CRLF.
				write(out, "--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
						+ "Content-Type: " + param.getValue()[0] + "; charset=UTF-8\r\n\r\n"
						+ param.getValue()[1] + "\r\n");
			}
			for (Map.Entry<String, String> file : mFiles.entrySet()) {
				File f = new File(file.getValue());
				write(out, "--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n");
				// File bytes are copied raw in 8 KB chunks; a missing or unreadable file throws
				// IOException and aborts the whole body.
				InputStream in = new FileInputStream(f);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			// The closing delimiter is written even with no parts, so an empty request body is
			// just this one line.
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// The overridden getBody may only declare AuthFailureError, so I/O failures are
			// wrapped in it with the cause kept.
			throw new AuthFailureError("multipart body", e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(UTF8);
		out.write(bytes, 0, bytes.length);
	}
}
