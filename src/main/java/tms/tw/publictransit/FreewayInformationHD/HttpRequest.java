/*
 * Sends one HTTP request on the calling thread with HttpURLConnection and returns a Result with
 * the response headers and body. Any exception is logged, and the Result comes back partly or
 * wholly empty. The threadSend overloads run send on a new thread and pass the Result to a
 * callback.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpRequest {
	static String TAG = "HttpRequest";

	/* 送出Http Request  */
	public static Result send(String urlStr, String method, HashMap<String,String> headerArguments, String parameters,String cookies){
		Log.i(TAG, "Start");
		Result result = new Result();

		try {
		  // parameters must not be null. A null value throws here and the method returns a Result
		  // with both fields null.
		  byte[] parametersInByes = parameters.getBytes("UTF8");
		  int requestLength = parametersInByes.length;
		  URL url = new URL(urlStr);
		  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		  conn.setConnectTimeout(3000);   //設置連線逾時為 3秒 = 3000豪秒
		  conn.setReadTimeout(3000);      //設置讀取逾時為 3秒 = 3000豪秒
		  // A body can be written only when output is enabled, so every method except GET gets it.
		  conn.setDoOutput(!method.toUpperCase().equals("GET"));         //GET以外允許輸出

		  conn.setDoInput(true);
		  // Redirects are not followed; a 3xx response is returned to the caller as it is.
		  conn.setInstanceFollowRedirects (false);
		  conn.setRequestMethod(method);

		  conn.setUseCaches(false);
		  if (method.toUpperCase().equals("POST")) {
			  // The form-encoded default applies only to POST and only when the caller gave no
			  // Content-Type; the key check is case-sensitive.
			  if (headerArguments == null || !headerArguments.keySet().contains("Content-Type")) {
				  conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			  }
		  }

		  // Length counts bytes, not characters: "a=中" has 3 characters but 5 UTF-8 bytes.
		  conn.setRequestProperty("Content-Length", Integer.toString(requestLength));
		  conn.setRequestProperty("Cookie",cookies);

		  //  設定頭部引數
		  if (headerArguments != null) {
			  Iterator<String> iterator = headerArguments.keySet().iterator();
			  while (iterator.hasNext()) {
				  String key = iterator.next();
				  // These run after the fixed properties, so a caller header with the same name
				  // replaces Content-Length, Cookie or Content-Type.
				  conn.setRequestProperty(key, headerArguments.get(key).toString());
			  }
		  }

		  // A GET sends no body, so it stays a GET.
		  if (conn.getDoOutput()) conn.getOutputStream().write(parametersInByes);
		  // Reading the headers sends the request and waits for the response, so the body must be
		  // written before this line.
		  result.headers = conn.getHeaderFields();
		  Log.i(TAG, "-------------Response headers----------------------------");
		  for (String key:result.headers.keySet()) {
			  Log.i(TAG, key + ":" + result.headers.get(key).toString());
		  }
		  Log.i(TAG, "------------------------------------------------------------");

		  // For an error status, getInputStream throws, so headers are filled but body stays null.
		  result.body = inputStreamToString(conn.getInputStream(), "UTF8");

		  Map<String, List<String>> map = result.headers;
		  for (String key : map.keySet()) {
			  for (String tmp : map.get(key)) {
				  Log.i(TAG, key + ":" + tmp);
			  }
		  }
		}catch(SocketTimeoutException e){
			Log.e(TAG,e.toString());
		}catch(Exception e){
		  Log.e(TAG,e.toString());
		}
		return result;
	}

	/* 送出Http Request  (簡易模式,給定header動態給定)*/
	public static Result send(String urlStr, String method, String parameters){
		return send(urlStr, method, null, parameters, null);
	}

	/* 送出Http Request  (執行緒模式，全副武裝)*/
	public interface Callback
	{
		void Action(HttpRequest.Result result);
	}
	public static void threadSend(final String urlStr, final String method, final HashMap<String,String> headerArguments, final String parameters, final String cookies, final HttpRequest.Callback callback) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Result result = send(urlStr,method, headerArguments, parameters, cookies);
				// The callback runs on the worker thread, not the UI thread.
				callback.Action(result);
			}
		});
		thread.start();
	}
	/* 送出Http Request  (執行緒模式，簡易且動態添加header)*/
	public static void threadSend(String urlStr, String method, String parameters, HttpRequest.Callback callback) {
		threadSend(urlStr, method, null, parameters, null,callback);
	}

	/**
	 * Reads in 5000-character chunks until read returns -1, and returns null if reading fails.
	 */
	public static String inputStreamToString(InputStream inputStream, String charsetName){
		  String result = null;
		  try {
		    InputStreamReader inputStreamReader = new InputStreamReader (inputStream, charsetName);
		    char[] temporaryBuffer = new char[5000];
		    int readCharCount = -1;
		    StringWriter stringWriter = new StringWriter();
		    while ((readCharCount = inputStreamReader.read(temporaryBuffer, 0, 5000)) > 0){
		      stringWriter.write(temporaryBuffer, 0, readCharCount);
		    }
		    result = stringWriter.toString();
		  }catch (Exception e) {
		     Log.e (TAG,"讀取InputStream時發生錯誤");
		  }
		  return result;
				}

	public static class Result {
		public String body;
		public Map<String,List<String>> headers;
	}

}
