package com.melrilin.lib.applib;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Downloads over HTTP with HttpURLConnection. Calls block, so they must run off the UI thread;
 * the listener, which may be null, is called on the calling thread.
 */
public class HttpDownloader {
	private static final int DOWNLOAD_OK = 0;
	private static final int DOWNLOAD_ERROR = 1;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private boolean mAutoDeleteWhenError = false;

	public interface HttpDownloaderListener {
		/**
		 * Bytes of the current file received so far.
		 */
		void onDownloading(long currentSize);

		/**
		 * Size of the file about to be received, -1 when the server does not give it.
		 */
		void onDownloadStarted(long fileSize);

		/**
		 * 0 when the download succeeded, non-zero otherwise.
		 */
		void onDownloadCompleted(int state);
	}

	/**
	 * When true, a destination file written by a failed downloadDataToFile is deleted.
	 */
	public void autoDeleteWhenError(boolean autoDelete) {
		mAutoDeleteWhenError = autoDelete;
	}

	/**
	 * GET of the link into memory. Returns null on failure.
	 */
	public ByteArrayOutputStream downloadData(String link, HttpDownloaderListener listener) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (download(link, null, null, data, listener) != DOWNLOAD_OK) {
			data = null;
		}
		return data;
	}

	public String downloadString(String link, HttpDownloaderListener listener) {
		return downloadString(link, null, null, listener);
	}

	public String downloadString(String link, String parameters, HttpDownloaderListener listener) {
		return downloadString(link, null, parameters, listener);
	}

	/**
	 * GET when parameters is null, otherwise POST of parameters. requestProperties, when not null,
	 * are sent as request headers. The body is read as UTF-8; null on failure.
	 */
	public String downloadString(String link, Map<String, String> requestProperties, String parameters,
			HttpDownloaderListener listener) {
		String ret = null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		if (download(link, requestProperties, parameters, data, listener) == DOWNLOAD_OK) {
			ret = new String(data.toByteArray(), UTF8);
		}
		return ret;
	}

	/**
	 * GET of the link into the file destPath, creating its parent folders. Returns 0 on success,
	 * non-zero on failure. The file is only opened once the server has answered successfully.
	 */
	public int downloadDataToFile(String link, String destPath, HttpDownloaderListener listener) {
		int ret = DOWNLOAD_ERROR;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		File destFile = new File(destPath);
		boolean fileOpened = false;
		try {
			connection = openConnection(link, null, null);
			if (connection != null) {
				File parent = destFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				in = connection.getInputStream();
				out = new FileOutputStream(destFile);
				fileOpened = true;
				copy(connection, in, out, listener);
				out.close();
				out = null;
				ret = DOWNLOAD_OK;
			}
		} catch (Exception ex) {
			LogUtils.logError("Unable to download '" + link + "' to '" + destPath + "'", ex);
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (ret != DOWNLOAD_OK && fileOpened && mAutoDeleteWhenError) {
			destFile.delete();
		}
		if (listener != null) {
			listener.onDownloadCompleted(ret);
		}
		return ret;
	}

	private int download(String link, Map<String, String> requestProperties, String parameters,
			OutputStream out, HttpDownloaderListener listener) {
		int ret = DOWNLOAD_ERROR;
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = openConnection(link, requestProperties, parameters);
			if (connection != null) {
				in = connection.getInputStream();
				copy(connection, in, out, listener);
				ret = DOWNLOAD_OK;
			}
		} catch (Exception ex) {
			LogUtils.logError("Unable to download '" + link + "'", ex);
		} finally {
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (listener != null) {
			listener.onDownloadCompleted(ret);
		}
		return ret;
	}

	/**
	 * Sends the request and returns the connection when the server answered 2xx, null otherwise.
	 */
	private HttpURLConnection openConnection(String link, Map<String, String> requestProperties,
			String parameters) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setUseCaches(false);
		if (requestProperties != null) {
			for (Map.Entry<String, String> property : requestProperties.entrySet()) {
				connection.setRequestProperty(property.getKey(), property.getValue());
			}
		}
		if (parameters != null) {
			byte[] body = parameters.getBytes(UTF8);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (connection.getRequestProperty("Content-Type") == null) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
			}
			OutputStream os = connection.getOutputStream();
			try {
				os.write(body);
				os.flush();
			} finally {
				os.close();
			}
		} else {
			connection.setRequestMethod("GET");
		}

		int responseCode = connection.getResponseCode();
		if (responseCode < 200 || responseCode >= 300) {
			LogUtils.logError("Unable to download '" + link + "': HTTP " + responseCode);
			connection.disconnect();
			connection = null;
		}
		return connection;
	}

	private void copy(HttpURLConnection connection, InputStream in, OutputStream out,
			HttpDownloaderListener listener) throws IOException {
		long fileSize = connection.getContentLength();
		if (listener != null) {
			listener.onDownloadStarted(fileSize);
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		long currentSize = 0;
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
			currentSize += length;
			if (listener != null) {
				listener.onDownloading(currentSize);
			}
		}
		out.flush();
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ex) {
			}
		}
	}
}
