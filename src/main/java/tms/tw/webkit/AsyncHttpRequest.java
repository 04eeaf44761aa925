/*
 * Runs one HTTP GET off the UI thread as an Android AsyncTask. doInBackground sends requestStr and
 * hands a 200 body to the subclass's finish on the background thread. onPostExecute then calls
 * updateview on the UI thread. Attempts are capped by tryMaxCount, and failures other than
 * redirects are repeated only when tryagain is set. Stop clears mRun and cancels the task, so
 * callbacks not yet reached are skipped.
 */
package tms.tw.webkit;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
* 簡介<br>
* 功能 開啟一個AsyncTask，傳入網址後於背景執行請求，可設定失敗時是否重試及最大嘗試次數<br>
 */

public abstract class AsyncHttpRequest extends AsyncTask<Void, Void, Void>
{

	// request
	protected String requestStr = "";
	protected boolean mRun = true;
	protected boolean tryagain = false;
	public int _ExecSec = -1;
	/**
	 * This is the attempt limit. count is raised before the check, so 3 allows attempts 1, 2 and
	 * 3, and the fourth pass returns null; 0 or less sends nothing.
	 */
	public int  tryMaxCount =3;
	//編號
	private Integer _Id = -1;
	/**
	 * 
	* 建構<br>
	* 功能 開啟一個AsyncTask
	 */
	public AsyncHttpRequest(String httpstr) {
		requestStr = httpstr;
	}
	public void SetRequestStr(String httpstr)
	{
		requestStr=httpstr;
	}
	public void SetExecSec(int sec)
	{
		_ExecSec=sec;
	}
	public void SetTryMaxCount(int maxcount)
	{
		tryMaxCount=maxcount;
	}
	public void SetId(Integer id)
	{
		_Id=id;
	}
	public Integer  getId()
	{
		return _Id;
	}
	public int GetExecSec()
	{
		return _ExecSec;
	}
	public void SetIsTryAgain(boolean tryagai)
	{
		tryagain=tryagai;
	}
	/**
	 * 
	* 網頁請求(匿名)<br>
	 */
	@Override
	protected Void doInBackground(Void... paramses) 
	{
		HttpGet request = new HttpGet(requestStr);
		HttpResponse response;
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
				 Log.d("_HttpRequest", requestStr);
				 response = new DefaultHttpClient().execute(request);
				 
				 int responseCode = response.getStatusLine().getStatusCode();
				 // Redirect statuses are not followed here: continue re-sends the same URL and
				 // uses up an attempt, whatever tryagain says.
				 switch (responseCode) {
				 case 301:
				 case 302:
				 case 303: 
				 case 307: 
					 continue;
 
				 case 200: // 這一個case條件為成功
					 // 取得回應內容
					 String data = "";							
					 try {												
						 if(mRun)
						 {
							 data = EntityUtils.toString(response.getEntity());
							 finish(data);
						 }
					 } 
					 catch (Exception ex) 
					 {
						 Log.d("_HttpRequest", ex.getMessage());
					 }
					 break;
				 default:
					 if(tryagain)
						 continue;
					 else
						 isFinish=true;
					 break;
				 }//switch
				// This is reached after a 200 or a status that is not retried, and it leaves the
				// do loop, so isFinish only matters on the exception path.
				break;
			}catch(Exception ex)
			{
				// 回應失敗
				Log.d("_HttpRequest", ex.getMessage());				
				if(tryagain)
				{
					continue;
				}
				else
				{
					isFinish=true;				
				}				
			}//try and catch
		}while(!isFinish );//repeat
		return null;
	}
    /*
     * 取消背景執行工作
     */
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    }
	/**
	 * 背景更新網頁
	 */
	@Override
	protected void onPostExecute(Void result) {
		// AsyncTask calls this only for a task that was not cancelled, so after Stop updateview is
		// skipped.
		super.onPostExecute(result);
        // 執行UI更新(onPostExecute是在UI執行緒中執行)
		if(mRun)
		 updateview();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	} 
	/**
	 * 
	* 結束<br>
	* 功能 執行此段程式後會終點
	 */
	public void Stop()
	{	
		mRun=false;
        super.cancel(true);
	}
	public abstract void updateview();	
	public abstract void finish(String data);
	
	public final static String URLEnCode(String str)
	{
		return URLEncoder.encode(str);		
	}
	public final static String UTF8EnCode(String str)
	{			
		// Each UTF-8 byte is listed as an unsigned decimal followed by a comma: "A" gives "65,"
		// and "é" (bytes C3 A9) gives "195,169,".
		StringBuffer sb=new StringBuffer(); 
		try 
		{
			byte[] bs=str.getBytes("UTF-8"); 
			for(int i=0;i<bs.length;i++)
			{ 
				int ch=0x00ff&bs[i]; 
				sb.append(ch<=0?ch+256:ch);
				sb.append(","); 
			} 
		}
		catch(Exception ex){}
		return sb.toString();
	}
}
