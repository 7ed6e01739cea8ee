/*
 * Sends form-encoded HTTP requests and downloads files. Every request opens its connection through
 * openHttpURLConnection, which sets a one-minute connect and read timeout and, for HTTPS, installs
 * a freshly built TLS socket factory. doPost and doGet both URL-encode the map entries in UTF-8 as
 * key=value pairs joined by '&'. They return the response body when the status is 200 and throw
 * RuntimeException for any other status. downloadFile writes the response body to a file under the
 * given directory and returns null on any failure.
 */
package com.selnotro.chameleon.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtil {

	public static final boolean ENCRYP_AND_GZIP = false; // 是否加密GZIP
	
	public static final String HTTP_GET = "HTTP_GET";
	public static final String HTTP_POST = "HTTP_POST";

	public static final String GB2312_ENCODING = "GB2312";
	public static final String UTF8_ENCODING = "UTF-8";

	/**
	 * 1 * 60 * 1000 = 60000 ms, used for both the connect timeout and the read timeout.
	 */
	private static int SOCKET_TIMEOUT = 1 * 60 * 1000;

	/**
	 * create an HttpURLConnection based on url
	 */
	public static HttpURLConnection openHttpURLConnection(String urlString) throws KeyManagementException,
			NoSuchAlgorithmException, IOException {

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			// An empty KeyManager array means no client certificate is offered during the
			// handshake.
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// null trust managers: use the platform's default certificate validation
			sslContext.init(new KeyManager[0], null, new SecureRandom());
			SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
		}
		conn.setConnectTimeout(SOCKET_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);
		// The cast holds only for http and https URLs; other schemes throw ClassCastException
		// here.
		return (HttpURLConnection) conn;
	}

	public static String doPost(Map<?, ?> param, String url) throws KeyManagementException, NoSuchAlgorithmException,
			IOException {
		HttpURLConnection conn = openHttpURLConnection(url);
		StringBuilder sb = new StringBuilder();
		// Keys and values are cast to String, so any other type throws ClassCastException. For
		// example, {a=1, b=x y} becomes "a=1&b=x+y", in the map's iteration order.
		for (Iterator<?> iter = param.keySet().iterator(); iter.hasNext();) {
			if (sb.length() != 0)
				sb.append('&');
			String key = (String) iter.next();
			sb.append(URLEncoder.encode(key, UTF8_ENCODING));
			sb.append('=');
			sb.append(URLEncoder.encode((String) param.get(key), UTF8_ENCODING));
		}
		// Output must be enabled before getOutputStream, and writing a body makes
		// HttpURLConnection send the request as POST.
		conn.setDoOutput(true);
		// The writer uses the platform charset, which is harmless here because the URL-encoded
		// body is plain ASCII.
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(sb.toString());
		out.flush();
		out.close();
		// getResponseCode completes the exchange and reads the status line.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder result = new StringBuilder();
			// readLine strips line terminators, so a multi-line body comes back joined with no
			// separators.
			for (String line; (line = reader.readLine()) != null;) {
				result.append(line);
			}
			reader.close();
			in.close();
			return result.toString();
		} else {
			throw new RuntimeException("http request failture: status code :" + conn.getResponseCode());
		}
	}

	public static String doGet(Map<?, ?> param, String url) throws KeyManagementException, NoSuchAlgorithmException,
			IOException {
		StringBuilder stringBuilder = new StringBuilder(url);
		if (param != null) {
			for (Iterator<?> iter = param.keySet().iterator(); iter.hasNext();) {
				if (stringBuilder.length() != 0)
					stringBuilder.append('&');
				String key = (String) iter.next();
				stringBuilder.append(URLEncoder.encode(key, UTF8_ENCODING));
				stringBuilder.append('=');
				stringBuilder.append(URLEncoder.encode((String) param.get(key), UTF8_ENCODING));
			}
		}
		LogUtil.i("http get Url::" + stringBuilder.toString());
		HttpURLConnection conn = openHttpURLConnection(stringBuilder.toString());
		// No method is set, so the request goes out as GET.
		conn.connect();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder result = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				result.append(line);
			}
			reader.close();
			in.close();
			return result.toString();
		} else {
			throw new RuntimeException("http request failture: status code :" + conn.getResponseCode());
		}
	}

	public static File downloadFile(String context, String downloadUrl) {
		File file = null;
		try {
			HttpURLConnection connection = openHttpURLConnection(downloadUrl);
			// POST is used, but no body is ever written.
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.connect();
			// This is -1 when the server sends no length, and it is only printed.
			int fileReponseLen = connection.getContentLength();
			String file_name = connection.getURL().getFile();
			// The name is the part after the last platform separator in the URL's file part. For
			// example, on a system whose separator is '/', "/files/a.zip" gives "a.zip".
			String name = file_name.substring(file_name.lastIndexOf(File.separatorChar) + 1);
			System.out.println("file length---->" + fileReponseLen);
			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
			String outputFile = context + File.separatorChar + name;
			file = new File(outputFile);
			// Missing directories under context are created before the file is opened.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs(); // 新建文件夹
			}
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int size = 0;
			// The body is copied in 1 KB chunks until end of stream.
			while ((size = bis.read(buf)) != -1)
				os.write(buf, 0, size);
			bis.close();
			os.close();
			return file;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// any failure gives null, not the missing or partial file
		return null;
	}

}
