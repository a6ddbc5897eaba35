/*
 * Sends one HTTP request at a time and reads its reply. executePostRequest opens a connection and
 * keeps it in mConnection. getResponse and getResponseText then read the body from that same
 * connection, so a read must follow a request. The request is a POST only when post data is given,
 * and the reply is unzipped when the server marks it gzip-encoded.
 */
package com.rennevan.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

class HttpClient {
	private static final String HEADER_XSTATUS_CODE = "X-Status-Code";
	private HttpURLConnection mConnection;
		
	
	int executePostRequest(String url, String postData) throws IOException {
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
		} catch(MalformedURLException e) {
			throw new IOException("URL malformed" + url);
		}
		
		// Gzip support
		mConnection.setRequestProperty("Accept-Encoding", "gzip");

		// no caching of data!
		mConnection.setRequestProperty("Cache-Control", "no-transform;no-cache");
		mConnection.setRequestProperty("Pragma", "no-cache");
		
		// Add the params if provided
		if (postData != null)
			writePostData(postData);
		
		
		int httpResponseCode = mConnection.getResponseCode();
		
		// Non-200 replies collapse to ERROR_RESPONSE. A 200 reply carrying an X-Status-Code header
		// returns that number instead; a header of 601 returns 601, matching XSTATUSCODE_SIGNOUT.
		if(httpResponseCode != HttpStatusCodes.OK){
			return HttpStatusCodes.ERROR_RESPONSE;
		}

		String xStatusCode = mConnection.getHeaderField(HEADER_XSTATUS_CODE);
		if( xStatusCode != null)
			return Integer.parseInt(xStatusCode);

		return HttpStatusCodes.OK;
	}
	
	
	String getResponseText() {
		byte[] response = getResponse();
		if (response == null) {
			return null;
		}
		String responseStr;
		try {
			responseStr = new String(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		return responseStr;
	}	

	byte[] getResponse() {
        InputStream input = getInputStream();

		if (input == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;

			byte[] bytebuf = new byte[4096];
			// read returns -1 at end of stream, so the loop copies 4096-byte chunks until then;
			// any read error gives null.
			while ((len = input.read(bytebuf)) >= 0) {
				baos.write(bytebuf, 0, len);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}
	}
	

	private InputStream getInputStream() {
		try {
			// Any failure, such as an error reply for which getInputStream throws, yields null.
			String encoding = mConnection.getContentEncoding();
			if ("gzip".equals(encoding)) {
				return new GZIPInputStream(mConnection.getInputStream());
	    } else {
	    	return mConnection.getInputStream();
	    	}
		} catch (Exception e) {
			return null;
		}
  }

	/**
	 * Writes the post data as a form-urlencoded POST body.
	 * 
	 * @param postData
	 *            the encoded data to post
	 * @throws IOException
	 */
	private void writePostData(String postData) throws IOException {

		// The body is encoded with the platform default charset.
		byte[] data = postData.getBytes();
		
		// Headers, method and doOutput must be set before getOutputStream opens the connection,
		// since HttpURLConnection rejects them afterwards.
		mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		mConnection.setRequestMethod("POST");
		mConnection.setDoOutput(true);
		
		OutputStream output = mConnection.getOutputStream();
		output.write(data); // Posting the data.
		output.close(); // Makes sure all the data is posted.
	}
}
