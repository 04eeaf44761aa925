/*
 * Runs a single HTTP GET on its own thread through the shared httpClient field and hands a 200
 * body to the subclass's finish on that thread. Redirect statuses and other codes end the run
 * without a callback. Pause and Resume let the thread park itself and be woken by an interrupt.
 * ResetRedirect turns off redirect following on httpClient and sets its proxy. The finally step
 * shuts httpClient's connection manager down, so one instance serves one run.
 */
package tms.tw.webkit;

import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class BasicHttpRequest extends Thread {

  // request
  protected String requestStr = "";
  private boolean isPause = false;
  private HttpHost proxy = null;
  protected Header[] _lastHeaders = null;

  /**
   * This client is shared by run and ResetRedirect; it is shut down at the end of run and not
   * rebuilt.
   */
  protected DefaultHttpClient httpClient = new DefaultHttpClient();

  public BasicHttpRequest( String httpstr ) {
    SetRequestStr(httpstr);

    // don't redirect if use proxy
    if (proxy != null)  ResetRedirect();
  }

  public void SetRequestStr( String httpstr ) {
    requestStr=httpstr;
  }

  /**
   * 網頁請求
   */
  @Override
  public void run() {
    HttpGet request = new HttpGet(requestStr);
    Log.d("_BasicHttpRequest", requestStr);
    try
    {
      // Sent on httpClient, so redirect and proxy settings made by ResetRedirect apply to it.
      HttpResponse response = httpClient.execute(request); 

      int responseCode = response.getStatusLine().getStatusCode();
      switch (responseCode) {
      case 301:
      case 302:
      case 303: 
      case 307: 
        // DefaultHttpClient follows redirects for a GET by default, so these codes arrive only
        // after ResetRedirect has turned that off. They are then dropped without calling finish.
        break;

      case 200: // 這一個case條件為成功
        // 取得回應內容
        String data = "";							
        try {
          // Decoded once: the declared charset, or UTF-8 when none is declared.
          data= EntityUtils.toString(response.getEntity(), "UTF-8");
          finish(data);							
        } 
        catch (Exception ex) 
        {
          Log.d("_BasicHttpRequest", ex.getMessage());
        }
        break;
      default:
        break;
      }//switch
    }catch(Exception ex)
    {
      // 回應失敗
      Log.d("_BasicHttpRequest", ex.getMessage());
    }finally{
      httpClient.getConnectionManager().shutdown();
    }//try and catch
  }

  /**
   * Called on this thread, sleeps it until Resume interrupts it; another thread calling it is not
   * held.
   */
  public final void Pause() {
    try{
      isPause=true;
      if(Thread.currentThread()==this)
        Thread.sleep(Integer.MAX_VALUE);
    }catch(Exception ex){
      Log.d("_BasicHttpRequest", ex.getMessage());
    }
  }
  public final void Resume() {
    try{
      // This interrupts only after Pause was called. The interrupt ends the sleep in Pause, whose
      // catch logs it and returns.
      if(isPause)this.interrupt();
    }catch(Exception ex){
      Log.d("_BasicHttpRequest", ex.getMessage());
    }
  }

  public abstract void finish(String data);

  public final static String URLEnCode(String str) {
    return URLEncoder.encode(str);		
  }

  /**
   * Lists the UTF-8 bytes as comma-terminated unsigned decimals; for example, "é" gives
   * "195,169,".
   */
  public final static String UTF8EnCode(String str) {			
    StringBuffer sb=new StringBuffer(); 
    try 
    {
      byte[] bs=str.getBytes("UTF-8"); 
      for(int i=0; i<bs.length; i++)
      { 
        int ch=0x00ff&bs[i]; 
        sb.append(ch<=0?ch+256:ch);
        sb.append(","); 
      } 
    }
    catch (Exception ex) {}
    return sb.toString();
  }

  /**
   * This must run before run sends the request. It installs a handler that reports no redirect, so
   * 3xx responses reach run's switch, and it sets DEFAULT_PROXY to the proxy field.
   */
  protected final void ResetRedirect() {
			
//			don't redirect anyway, even 301,302...
    httpClient.setRedirectHandler(new RedirectHandler() {
      public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
      }
      /** no redirect, even 301. 302 */
      public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        response.getStatusLine().getStatusCode();
        return null;
      }
    });
			
    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
  }
	  
  public final Header[] GetLastHeaders() {
    return _lastHeaders;
  }
}
