/*
 * Sends the app's HTTP requests through one shared instance and returns the replies as strings,
 * bytes or streams. SOAP calls use HttpURLConnection. Form posts built from PostBody or
 * OldPostBody, and doGet, each use a fresh DefaultHttpClient. The getString, getBytes and
 * getInputStream methods first call buildClient, which reads the preferred APN from the telephony
 * provider and, when not on Wi-Fi, routes CTWAP or CMWAP traffic through a fixed proxy; they then
 * run getRequest and shut the client down in finally. Most failures surface as ErrorMsg carrying a
 * dotted key such as network.io.exception.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.drabera.mobile.android.frameworks.service.util.HNAUtil;
import com.drabera.mobile.android.frameworks.service.util.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static final String tag = HttpUtil.class.getSimpleName();
	/**
	 * Proxy hosts for buildClient; getCurrentUsedAPNType decides which one, if either, is used.
	 */
	public static final String CTPROXY = "10.0.0.200";
	public static final String CMPROXY = "10.0.0.172";
	/**
	 * Kept as a string and parsed with Integer.parseInt on each buildClient call, which gives port
	 * 80.
	 */
	public static final String PORT = "80";
	/**
	 * Content URI of the preferred APN row that getCurrentUsedAPNType queries.
	 */
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

    /**
     * Unknow is returned when no rule matches, the cursor is empty or the query throws; only CTWAP
     * and CMWAP lead to a proxy in buildClient.
     */
    public enum APNType {
        CMWAP, CMNET, Unknow, CTWAP, CTNET,_3GNET,_3GWAP
    }

	/**
	 * Created eagerly and reached only through getInst, since the constructor is private; the
	 * instance keeps no per-request state.
	 */
	private static HttpUtil _inst = new HttpUtil();

	private HttpUtil() {

	}

	public static HttpUtil getInst() {
		return _inst;
	}

	/**
	 * 
	 * @param urlstr
	 *            url地址
	 * @param soapAction
	 *            soapAction值
	 * @param soapEnvstr
	 *            soap请求参数字符串
	 * @param charset
	 *            字符编码
	 * @return 请求结果字符串
	 * @throws ErrorMsg
	 */
	public String getResponseString(String urlstr, String soapAction,
			String soapEnvstr, String charset) throws ErrorMsg{
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			// Content-Length counts soapEnvstr.getBytes() in the platform default charset, which
			// is the same byte array written to the output stream below.
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(soapEnvstr.getBytes().length));
			// The SOAPAction header is a fixed namespace prefix followed by the caller's action
			// name.
			conn.setRequestProperty("SOAPAction",
					"http://gateway.example/Base/WSGateT/"
							+ soapAction);
			conn.setRequestMethod("POST");
			// Sets the read timeout to a specified timeout, in milliseconds.
			conn.setReadTimeout(10 * 1000);
			// Sets the connect timeout to a specified timeout, in milliseconds.
			conn.setConnectTimeout(10 * 1000);
			// Indicates that the application intends to write data to and read
			// data from the URL connection.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// Timeouts, method and doOutput must be set before connect(), because request
			// properties cannot be changed once the connection is open.
			conn.connect();

			OutputStream os = conn.getOutputStream();
			os.write(soapEnvstr.getBytes());
			os.close();
			MyLog.i("接口状态：" + conn.getResponseCode());
			// Any status other than 200 returns null instead of throwing. The second
			// getResponseCode call reuses the status read by the first.
			if (conn.getResponseCode() == 200) {
				// 返回信息
				BufferedReader br = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), charset));
				String rval = "";
				String line;
				// readLine drops the CR/LF endings and each line gets a "\n" appended. For
				// example, a reply made of the lines "a" and "b" becomes "a\nb\n".
				while ((line = br.readLine()) != null) {
					rval = rval + line + "\n";
				}
				br.close();

				return rval;
			} else {

				return null;

			}

		} catch (MalformedURLException e) {
			throw new ErrorMsg("network.url.format");
		} catch (IOException e) {
			throw new ErrorMsg("network.io.exception");
		} finally {
			// disconnect runs after a success, after a null return and after an exception alike.
			if (conn != null) {// 释放连接
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts the six PostBody values as a UTF-8 URL-encoded form. Returns the body on status 200.
	 * Any other status, or any exception (which is only printed), falls through to an empty
	 * string.
	 */
	public String getPostString(String url, PostBody postBody)
			throws ErrorMsg {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("RtNo", postBody.getRtNo()));
		params.add(new BasicNameValuePair("Account", postBody.getAccount()));
		params.add(new BasicNameValuePair("DevID", postBody.getDevID()));
		params.add(new BasicNameValuePair("AppID", postBody.getAppID()));
		params.add(new BasicNameValuePair("Appver", postBody.getAppver()));
		params.add(new BasicNameValuePair("Params", postBody.getParams()));

		try {

			HttpPost httpPost = new HttpPost(url);
			
			// The WSHeader header is added only when the body's value is non-empty. PostBody
			// starts it as an empty string, so no header is sent unless one is set.
			if(!TextUtils.isEmpty(postBody.getWSHeader())){
				httpPost.addHeader(WSHeader, postBody.getWSHeader()); 
			}
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 发送请求 
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			MyLog.i("接口状态= " + statusCode); 
			if (statusCode == 200){

				HttpEntity httpEntity = httpResponse.getEntity();
				return EntityUtils.toString(httpEntity);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Header name used by the PostBody overload; Java allows a field to be declared after the
	 * method that reads it.
	 */
	private String WSHeader = "WSHeader";
	/**
	 * Same flow as the PostBody overload, but sends the five OldPostBody fields and no extra
	 * header. OldPostBody's key is not sent.
	 */
	public String getPostString(String url, OldPostBody postBody)
			throws ErrorMsg {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("RouteName", postBody.getRouteName()));
		params.add(new BasicNameValuePair("UserAccount",
				postBody.getUserAccount()));
		params.add(new BasicNameValuePair("AppName", postBody.getAppName()));
		params.add(new BasicNameValuePair("AppInfo", postBody.getAppInfo()));
		params.add(new BasicNameValuePair("Parameters", postBody
				.getParameters()));

		try {

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// 发送请求
			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			MyLog.i("接口状态= " + statusCode);
			
			if (statusCode == 200) {

				HttpEntity httpEntity = httpResponse.getEntity();
				return EntityUtils.toString(httpEntity);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Plain GET on a fresh client with no proxy and no timeouts. On status 200 the body is
	 * returned with every CR and LF removed, so "a\r\nb\n" becomes "ab". Any other status, or a
	 * printed exception, leaves the initial empty string.
	 */
	public String doGet(String url) throws ErrorMsg{
		String rvalstr="";
		HttpGet httpRequest=new HttpGet(url);
		try
		{
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				HttpEntity entity=httpResponse.getEntity();
				rvalstr=EntityUtils.toString(entity);
				rvalstr = eregi_replace("(\r\n|\r|\n|\n\r)", "", rvalstr);
			}
		} catch (ClientProtocolException e)
			{
			e.printStackTrace();
			} catch (IOException e)
			{
			e.printStackTrace();
			
			}
		catch (Exception e)
		{
		e.printStackTrace();
		
		}
		return rvalstr;
	}
	
	/**
	 * The "(?i)" copy of the pattern is only used to test for a match. replaceAll then uses
	 * strFrom as given, so the replacement itself is case-sensitive. With no match the input is
	 * returned unchanged. strFrom is regex syntax and strTo is replacement syntax, so a "$" or
	 * "\\" in strTo is interpreted.
	 */
	public String eregi_replace(String strFrom, String strTo, String strTarget)
	{
	    String strPattern = "(?i)"+strFrom;

	    Pattern p = Pattern.compile(strPattern);
	    
	    Matcher m = p.matcher(strTarget);
	    if(m.find())
	    {
	        return strTarget.replaceAll(strFrom, strTo);
	    }
	    else
	    {
	        return strTarget;
	    }
	}
	/**
	 * 返回String
	 * 
	 * @param urlstr
	 *            url地址
	 * @param charset
	 *            字符编码
	 * @return
	 * @throws ErrorMsg
	 */
	public String getString(Context context, String urlstr, String charset)throws ErrorMsg{
		// A null or blank charset falls back to utf-8 before the body is decoded.
		if (charset == null || charset.trim().length() == 0) {
			charset = "utf-8";
		}
		try {
			// getBytes runs a GET on a client built by buildClient; an unknown charset name
			// becomes network.encoding.
			return new String(getBytes(context, urlstr), charset);
		} catch (UnsupportedEncodingException e) {
			throw new ErrorMsg("network.encoding");
		}
	}

	public String getStringBySoap(String url, SoapBody soapBody, String charset)
			throws ErrorMsg {
		if (charset == null || charset.trim().length() == 0) {
			charset = "utf-8";
		}
		// A null or empty url returns null without sending any request.
		if (url != null && !"".equals(url)) {
			try {
				// soapBody.getMethod() becomes the SOAPAction suffix and soapBody.toString()
				// becomes the request body. Every exception here, including ErrorMsg keys raised
				// by getResponseString, is rethrown as network.encoding.
				return this.getResponseString(url, soapBody.getMethod(),
						soapBody.toString(), charset);
			} catch (Exception e) {
				throw new ErrorMsg("network.encoding");
			}
		}
		return null;
	}

	/**
	 * A null or empty url gives null. Otherwise the getPostString result is returned, which is an
	 * empty string when the request fails.
	 */
	public String getStringByPost(String url, PostBody postBody)throws ErrorMsg {
		if (url != null && !"".equals(url)) {
			try {
				return this.getPostString(url, postBody);
			} catch (Exception e) {
				throw new ErrorMsg("network.encoding");
			}
		}
		return null;
	}
	/**
	 * Same as getStringByPost; the static type OldPostBody selects the OldPostBody overload of
	 * getPostString.
	 */
	public String getStringByOldPost(String url, OldPostBody postBody)
			throws ErrorMsg {
		if (url != null && !"".equals(url)) {
			try {
				return this.getPostString(url, postBody);
			} catch (Exception e) {
				throw new ErrorMsg("network.encoding");
			}
		}
		return null;
	}

	/**
	 * 根据URL得到字节数组
	 * 
	 * @param urlstr
	 *            url地址
	 * @return
	 * @throws ErrorMsg
	 */
	public byte[] getBytes(Context context, String urlstr)throws ErrorMsg{
		// GET with no body. toByteArray reads the whole entity while the return expression is
		// evaluated, which happens before finally shuts the connection manager down.
		DefaultHttpClient httpClient = buildClient(context);

		try {
			return EntityUtils.toByteArray(this.getRequest(urlstr, null,
					false, httpClient));
		} catch (IOException e) {
			throw new ErrorMsg("network.entity.to.bytearray");
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * 根据URL得到字节数组
	 * 
	 * @param urlstr
	 *            url地址
	 * @param post
	 *            POST/GET
	 * @return
	 * @throws ErrorMsg
	 */
	public byte[] getBytes(Context context, String urlstr ,boolean post)throws ErrorMsg{
		// Passes an empty string as the data, so post=true sends a POST with an empty UTF-8 body
		// and post=false sends a GET.
		DefaultHttpClient httpClient = buildClient(context);
		try {
			return EntityUtils.toByteArray(this.getRequest(urlstr, "",
					post, httpClient));
		} catch (IOException e) {
			throw new ErrorMsg("network.entity.to.bytearray");
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * 根据URL得到输入流
	 * 
	 * @param urlstr
	 *            url地址
	 * @return
	 * @throws ErrorMsg
	 */
	public InputStream getInputStream(Context context, String urlstr)throws ErrorMsg{
		DefaultHttpClient httpClient = buildClient(context);

		try {
			HttpEntity entity = this.getRequest(urlstr, null, false,
					httpClient);

			// BufferedHttpEntity copies the network content into memory here, so the returned
			// stream can still be read after finally shuts the client down.
			return new BufferedHttpEntity(entity).getContent();
		} catch (IllegalStateException e) {
			throw new ErrorMsg("network.entity.obtained");
		} catch (IOException e) {
			throw new ErrorMsg("network.entity.create.stream");
		} finally {

			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * 返回String
	 * 
	 * @param urlstr
	 *            url地址
	 * @param charset
	 *            字符编码
	 * @return
	 * @throws ErrorMsg
	 */
	public String getString(Context context, String urlstr, Map<String, String> params, String charset)
			throws ErrorMsg{
		if (charset == null || charset.trim().length() == 0) {
			charset = "utf-8";
		}
		try {
			// Decodes the reply of the form POST built from params.
			return new String(getBytes(context, urlstr,params), charset);
		} catch (UnsupportedEncodingException e) {
			throw new ErrorMsg("network.encoding");
		}
	}
	/**
	 * 根据URL得到字节数组
	 * 
	 * @param urlstr
	 *            url地址
	 * @return
	 * @throws ErrorMsg
	 */
	public byte[] getBytes(Context context, String urlstr,Map<String, String> params)
			throws ErrorMsg{
		// Sends params as a UTF-8 form POST through the Map overload of getRequest.
		DefaultHttpClient httpClient = buildClient(context);

		try {
			return EntityUtils.toByteArray(this.getRequest(urlstr, params,
					httpClient));
		} catch (IOException e) {
			throw new ErrorMsg("network.entity.to.bytearray");
		} finally {
			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}


	/**
	 * Streams the reply of a form POST built from params; the content is buffered in memory before
	 * the client is shut down.
	 */
	public InputStream getInputStream(Context context, String urlstr,Map<String, String> params)
			throws ErrorMsg {
		DefaultHttpClient httpClient = buildClient(context);
		try {
			HttpEntity entity = this.getRequest(urlstr, params,
					httpClient);
			return new BufferedHttpEntity(entity).getContent();
		} catch (IllegalStateException e) {
			throw new ErrorMsg("network.entity.obtained");
		} catch (IOException e) {
			throw new ErrorMsg("network.entity.create.stream");
		} finally {

			// 关闭连接
			httpClient.getConnectionManager().shutdown();
		}
	}


	/**
	 * Returns null only for a null or empty url. Status 500 throws "network.serverError" and every
	 * other non-200 status throws "network". The request runs on the caller's client, which the
	 * caller builds with buildClient (so proxy and timeout settings apply) and shuts down.
	 */
	private HttpEntity getRequest(String urlstr, String datas, boolean isPost, DefaultHttpClient client) throws ErrorMsg{

		if (urlstr != null && !"".equals(urlstr)) {

			try {
				 
				URL url = new URL(urlstr);
				int port = url.getPort();

				port = (port == -1 ? url.getDefaultPort() : port);
				 
				// The multi-argument URI constructor quotes characters that are illegal in the
				// path and query. User info is dropped because the authority is built from host
				// and port only, and the fragment is dropped because null is passed for it.
				URI uri = new URI(url.getProtocol(),
						url.getHost() + ":" + port, url.getPath(), url.getQuery(),null);

				HttpResponse httpResponse = null;
				if(isPost){
					// 发送请求
					HttpPost httpPost = new HttpPost(uri);
					
					// datas is sent as a UTF-8 string entity. Only the POST branch reads it, so
					// the null passed by the GET callers is never used.
					StringEntity stringEntity=new StringEntity(datas,"utf-8");

					httpPost.setEntity(stringEntity);
					
					httpResponse = client.execute(httpPost);
				}else{
					// 发送请求
					HttpGet httpGet = new HttpGet(uri);
					// 得到响应
					httpResponse = client.execute(httpGet);
				} 

				HttpEntity entity = null;

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					entity = httpResponse.getEntity();

				}else if (httpResponse.getStatusLine().getStatusCode() == 500) {

					throw new ErrorMsg("network.serverError");

				} else
					throw new ErrorMsg("network");

				return entity;
			} catch (MalformedURLException e) {
				// Each checked failure maps to its own ErrorMsg key. ClientProtocolException is
				// caught before IOException because it is a subclass of IOException.
				throw new ErrorMsg("network.url.format");
			} catch (URISyntaxException e) {
				throw new ErrorMsg("network.uri.syntax");
			} catch (UnsupportedEncodingException e) {
				throw new ErrorMsg("network.encoding");
			} catch (ClientProtocolException e) {
				throw new ErrorMsg("network.http.protocol");
			} catch (IOException e) {
				throw new ErrorMsg("network.io.exception");
			} 

		}

		return null;
	}
	
	/**
	 * Always sends a POST, with each map entry as one UTF-8 form field. params must be non-null
	 * because its entrySet is read directly. A null or empty url returns null.
	 */
	private HttpEntity getRequest(String urlstr, Map<String, String> params,
			DefaultHttpClient client) throws ErrorMsg {

		if (urlstr != null && !"".equals(urlstr)) {
			try {

				URL url = new URL(urlstr);
				int port = url.getPort();

				port = (port == -1 ? url.getDefaultPort() : port);

				URI uri = new URI(url.getProtocol(),
						url.getHost() + ":" + port, url.getPath(),
						url.getQuery(), null);

				// 将参数封装成http params
				List<NameValuePair> nparams = new ArrayList<NameValuePair>();

				for (Map.Entry<String, String> entry : params.entrySet()) {

					nparams.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));

				}
				// 发送请求
				HttpPost post = new HttpPost(uri);

				post.setEntity(new UrlEncodedFormEntity(nparams, HTTP.UTF_8));

				// 得到响应
				HttpResponse httpResponse = client.execute(post);

				HttpEntity entity = null;

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					entity = httpResponse.getEntity();

				}else if (httpResponse.getStatusLine().getStatusCode() == 500) {

					throw new ErrorMsg("network.serverError");

				} else
					throw new ErrorMsg("network");

				return entity;

			} catch (MalformedURLException e) {
				throw new ErrorMsg("network.url.format");
			} catch (URISyntaxException e) {
				throw new ErrorMsg("network.uri.syntax");
			} catch (UnsupportedEncodingException e) {
				throw new ErrorMsg("network.encoding");
			} catch (ClientProtocolException e) {
				throw new ErrorMsg("network.http.protocol");
			} catch (IOException e) {
				throw new ErrorMsg("network.io.exception");
			}

		}

		return null;
	}
	
	/**
	 * Timeouts are 10 s for connect and for read. A proxy is set only for CTWAP or CMWAP, using
	 * port PORT parsed to 80.
	 */
	private DefaultHttpClient buildClient(Context context){
		// The APN lookup runs on every call, so each request reads the telephony provider again.
		APNType apnType = getCurrentUsedAPNType(context);
		HttpHost proxy = null;
		if (APNType.CTWAP.equals(apnType)) {
			proxy = new HttpHost(CTPROXY, Integer.parseInt(PORT));
		}else if(APNType.CMWAP.equals(apnType)){
			proxy = new HttpHost(CMPROXY, Integer.parseInt(PORT));
		}
		HttpParams httpParams = new BasicHttpParams();
		int ConnectionTimes = 10 * 1000; // 请求超时
		HttpConnectionParams.setConnectionTimeout(httpParams, ConnectionTimes);
		int SoTimeout = 10 * 1000;
		HttpConnectionParams.setSoTimeout(httpParams, SoTimeout); // 读取超时
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		// The proxy is applied only when testWifi reports no Wi-Fi and the APN is CTWAP or CMWAP;
		// _3GWAP and the other types get none.
		if (!this.testWifi(context) && proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
		return client;
	}
	  /**
     * 判断是否是wifi连接 true 表示wifi 连接
     */
	public boolean testWifi(Context context) {
		ConnectivityManager mConnectivity = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// No active network, or background data turned off, both count as not Wi-Fi.
		if (null == info || !mConnectivity.getBackgroundDataSetting()) {
			Log.d(tag, "!mConnectivity.getBackgroundDataSetting()"
					+ mConnectivity.getBackgroundDataSetting());

			return false;
		} else {
			int netType = info.getType();
			int netSubType = info.getSubtype();
			Log.d(tag, "netType:" + netType + " netSubType:" + netSubType);
			if (ConnectivityManager.TYPE_WIFI == netType) {
				Log.d(tag, "TYPE_WIFI");
				// A Wi-Fi network that is still connecting also counts as Wi-Fi.
				return info.isConnectedOrConnecting();
			} else
				return false;
		}

	}

	/*
	 * 根据首选APN的名称、代理和端口判断当前的APN类型，无法判断或异常时返回Unknow
	 */
	private APNType getCurrentUsedAPNType(Context context) {
 
		Log.d(tag, "getCurrentUsedAPNType");
		try {
			// Only the first row of the preferred-APN query is used, and its columns are read by
			// position in the order of this projection.
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI,
					new String[] { "_id", "name", "apn", "proxy", "port" },
					null, null, null);
			cursor.moveToFirst();
			// isAfterLast right after moveToFirst means the cursor has no rows.
			if (cursor.isAfterLast()) {
				return APNType.Unknow;
			}
			String id = cursor.getString(0);
			String name = cursor.getString(1);
			String apn = cursor.getString(2);
			String proxy = cursor.getString(3);
			String prot = cursor.getString(4);

			MyLog.i(id + " proxy:" + proxy + " prot:" + prot + " apn:"
					+ apn);
			cursor.close();
			// WAP types require proxy and port both non-empty per HNAUtil.isEmpty, and NET types
			// require both empty; either the apn or the name column may match, ignoring case. For
			// example, apn "cmwap" with a proxy and port set gives CMWAP, but the same row with an
			// empty port falls through to Unknow.
			if (("CTWAP".equalsIgnoreCase(apn) ||
					"CTWAP".equalsIgnoreCase(name)) && !HNAUtil.isEmpty(proxy) && !HNAUtil.isEmpty(prot)) {
				return APNType.CTWAP;
			} else if (("CTNET".equalsIgnoreCase(apn) || 
					"CTNET".equalsIgnoreCase(name)) && HNAUtil.isEmpty(proxy) && HNAUtil.isEmpty(prot)) {
				return APNType.CTNET;
			} else if (("CMWAP".equalsIgnoreCase(apn) ||
					"CMWAP".equalsIgnoreCase(name)) && !HNAUtil.isEmpty(proxy) && !HNAUtil.isEmpty(prot)) {
				return APNType.CMWAP;
			} else if (("CMNET".equalsIgnoreCase(apn) ||
					"CMNET".equalsIgnoreCase(name)) && HNAUtil.isEmpty(proxy) && HNAUtil.isEmpty(prot)) {
				return APNType.CMNET;
			}else if (("3GWAP".equalsIgnoreCase(apn) ||
					"3GWAP".equalsIgnoreCase(name)) && !HNAUtil.isEmpty(proxy) && !HNAUtil.isEmpty(prot)) {
				return APNType._3GWAP; 
			} else if (("3GNET".equalsIgnoreCase(apn) ||
					"3GNET".equalsIgnoreCase(name)) && HNAUtil.isEmpty(proxy) && HNAUtil.isEmpty(prot)) {
				return APNType._3GNET; 
			}  
			else {
				return APNType.Unknow;
			}
		} catch (Exception e) {

			// Any exception from the query or the cursor, such as a null cursor, ends in Unknow.
			e.printStackTrace();
			MyLog.i("getCurrentUsedAPNTypeException");
			return APNType.Unknow;
		}

	}
}
