package tms.tw.webkit;

import android.os.Handler;
import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
* 簡介<br>
* 功能 開啟一個執行緒，傳入網址可設定秒數讓其重新執行，finish為下載的字串，this.Stop();強制停止
 */
public abstract class HttpRequest extends BasicHttpRequest
{

	// request
	private int _ExecSec = -1;
	private boolean tryagain = false;
	private volatile boolean mrun=true;


	/**
	 * 
	* 建構<br>
	* 功能 開啟一個執行緒
	 */
	public HttpRequest(String httpstr) {
		super(httpstr);
	}
	public void SetExecSec(int sec)
	{
		_ExecSec=sec;
	}
	   // 建立Runnable物件，內容是呼叫updateview方法來更新介面
    final Handler mHandler = new Handler();
    final Runnable mUpdateView = new Runnable() {
        public void run() {
            updateview();
        }
    };
	/**
	 * 
	* 網頁請求<br>
	 */
	@Override
	public final void run()
	{
		HttpGet request = new HttpGet(requestStr);
		try
		{
			// Repeats every _ExecSec seconds when that is not -1, and again after one second while
			// a 200 body is blank, until Stop is called; a failed request waits for the next round.
			do
			{
			  try
			  {
				request.setURI(new URI(requestStr));
				Log.d("_HttpRequest", requestStr);
				// 送出網址				
				HttpResponse response = new DefaultHttpClient().execute(request); 
				 
				 int responseCode = response.getStatusLine().getStatusCode();
				 switch (responseCode) {
				 case 301:
				 case 302:
				 case 303: 
				 case 307: 
					 break;
 
				 case 200: // 這一個case條件為成功
					 // 取得回應內容
					String data =EntityUtils.toString(response.getEntity());
					 // Clear the retry flag first, so only a blank body in this response sets it
					 // again.
					 if(tryagain) tryagain=false;
					 if(data.trim().length()!=0)
					 {
						 finish(data);						 
						 mHandler.post(mUpdateView);
					 }
					 else
					 {
						 tryagain=true;
					 }
				 // No break above, so the 200 case falls through here; this has no effect because
				 // default only breaks.
				 default:
					 break;
				 }//switch
			  }catch(Exception ex)
			  {
				// 回應失敗
				ex.printStackTrace();
			  }
				 try
				 {
					 // _ExecSec is in seconds; 5 gives a 5000 ms sleep.
					 if(_ExecSec!=-1) Thread.sleep(_ExecSec*1000);
					 if(tryagain) Thread.sleep(1000);
				 }
				 catch (Exception e) {
					e.printStackTrace();
				}
			}while(mrun&&(tryagain||_ExecSec!=-1));//repeat
		}finally{
			httpClient.getConnectionManager().shutdown();
		}//try and catch
	}
	/**
	 * 
	* 結束<br>
	* 功能 執行此段程式後會終點
	 */
	public void Stop()
	{
		// Stop takes effect only at the loop check, after any running request and sleep have
		// finished.
		mrun=false;
	}
	@Override
	public abstract void finish(String data);
	public abstract void updateview();
}
