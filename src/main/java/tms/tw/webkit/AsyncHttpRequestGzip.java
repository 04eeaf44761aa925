/*
 * Replaces the parent's request loop with one that opens an HttpURLConnection, always gunzips the
 * body, decodes it as UTF-8 and passes it to finish. The AsyncTask callbacks, retry flags and Stop
 * come from AsyncHttpRequest.
 */
package tms.tw.webkit;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 
* 簡介<br>
* 功能 以GZIP解壓縮回應內容的AsyncHttpRequest
 */

public abstract class AsyncHttpRequestGzip extends AsyncHttpRequest
{	
	/**
	 * 
	* 建構<br>
	* 功能 開啟一個AsyncTask
	 */
	public AsyncHttpRequestGzip(String url) 
	{
		super(url);
	}

	/**
	 * 
	* 網頁請求(匿名)<br>
	 */
	@Override
	protected Void doInBackground(Void... paramses) {
		boolean isFinish=false;
		int count=0;
		do
		{
			count++;
			if(count>tryMaxCount)
				return null;
			// 是否繼續執行迴圈
			try
			{
				// 送出網址
				URL url = new URL (requestStr); 
				Log.d("_HttpRequest", requestStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
				conn.setRequestMethod("GET"); 
				conn.setDoOutput(false); 
				conn.connect(); 
				// A body that is not gzip data makes this throw, which the catch below counts as a
				// failed attempt.
				GZIPInputStream zdata = new GZIPInputStream(conn.getInputStream()); 
				byte[] buff=new byte[1024]; 
				ByteArrayOutputStream out=new ByteArrayOutputStream(); 
				int read;
				while ((read = zdata.read(buff, 0, buff.length))!=-1){ 
				out.write(buff, 0, read); 
				}
				zdata.close();				
				conn.disconnect();
				 // 取得回應內容
				 String data = "";							
				 try {												
					 if(mRun)
					 {
						 data = out.toString("utf-8");
						 finish(data);
					 }
				 } 
				 catch (Exception ex) 
				 {
					 Log.d("_HttpRequest", ex.getMessage());
				 }
				 out.close();
				break;
			}catch(Exception ex)
			{
				// 回應失敗
				 Log.d("_HttpRequest", ex.getMessage());
				// A retried failure goes back through the loop test, which also checks mRun, so
				// Stop ends the retries; the count check caps them at tryMaxCount.
				if(tryagain)
				{
					continue;
				}
				else
				{
					isFinish=true;				
				}				
			}//try and catch
		}while(!isFinish && mRun);//repeat
		return null;
	}
}
