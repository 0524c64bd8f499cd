/*
 * Reads a whole log file into memory and POSTs it as one fixed-length request to the configured
 * URL, returning true only for a 2xx status; read errors, connection errors and non-2xx answers
 * all end in false, and the connection is released in every case.
 */
package norrolio.common.logger;

import com.dalrodex.utils.L;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a log file as the body of an HTTP POST to the logger URL; any 2xx answer means uploaded.
 */
public class HttpSyncLogUploader implements ISyncLogUploader {

	private static final int TIMEOUT_MS = 30 * 1000;

	private final String mUrl;

	public HttpSyncLogUploader(String url) {
		mUrl = url;
	}

	@Override
	public boolean upload(File logFile) {
		HttpURLConnection connection = null;
		try {
			// The length is cast to int, so the whole file must fit in one array; if the file
			// shrinks before readFully finishes, the EOFException is an IOException and upload
			// returns false.
			byte[] body = new byte[(int) logFile.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(logFile));
			try {
				in.readFully(body);
			} finally {
				in.close();
			}
			connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			L.d("Log upload of %d bytes to %s: HTTP %d", body.length, mUrl, code);
			return code >= 200 && code < 300;
		} catch (IOException e) {
			L.e(e, "Log upload to %s failed", mUrl);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
