/*
 * Posts a SOAP XML envelope to requestStr from an Android AsyncTask. The constructor stores the
 * URL and SOAPAction and builds the envelope once. doInBackground sends it and passes a 200 body
 * to finish on the background thread, and onPostExecute calls updateview on the UI thread.
 * Attempts are capped at tryMaxCount, redirects are re-sent rather than followed, and other
 * failures repeat only when tryagain is set. Stop clears mRun and cancels the task.
 */
package tms.tw.webkit;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AsyncSoapRequest extends AsyncTask<Void, Void, Void> {

  // request
  protected String requestStr;
  protected boolean mRun = true;
  protected boolean tryagain = false;

  protected String SoapActionStr;
  protected String SoapPostXml;

  private Integer _Id = -1;
  /**
   * This field is private and has no setter in this class, so each task makes at most 3 attempts;
   * count is raised before the check, so the fourth pass returns null.
   */
  private Integer tryMaxCount =3;


  public AsyncSoapRequest(String requestStr , String soapActionStr, String method, String method_UrlXmlns, String[][] httpid_httpvalue_array) {
    SetRequestStr(requestStr);
    SetSoapActionStr(soapActionStr);
    SetSoapXml(method, method_UrlXmlns, httpid_httpvalue_array);
  }

  public void SetRequestStr( String httpstr ) {
    requestStr=httpstr;
  }

  public void SetSoapActionStr( String httpstr ) {
    SoapActionStr=httpstr;
  }

  /**
   * Builds the envelope into SoapPostXml. The method element carries the given namespace, and each
   * array row becomes a child element with row[0] as the tag and row[1] as the text. For method
   * "Get", namespace "urn:x" and {{"id","5"}}, the body is <Get xmlns="urn:x"><id>5</id></Get>.
   * Every row needs at least two entries.
   */
  public void SetSoapXml( String method, String method_UrlXmlns, String[][] httpid_httpvalue_array ) {
    StringBuilder soapPostXmlS = new StringBuilder();
    soapPostXmlS.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    soapPostXmlS.append("<SOAP-ENV:Envelope \n");
    soapPostXmlS.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" \n");
    soapPostXmlS.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n");
    soapPostXmlS.append("xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" \n");
    soapPostXmlS.append("SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" \n");
    soapPostXmlS.append("xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"> \n");
    soapPostXmlS.append("<SOAP-ENV:Body> \n");
    soapPostXmlS.append(String.format("<%s xmlns=\"%s\">\n", method, method_UrlXmlns));

    for (int i=0; i<httpid_httpvalue_array.length; i++) {
      // insert <httpid>httpvalue</httpid>
      String httpid = httpid_httpvalue_array[i][0];
      String httpvalue = httpid_httpvalue_array[i][1];
      soapPostXmlS.append(String.format("<%s>%s</%s>\n", httpid, httpvalue, httpid));
    }
    soapPostXmlS.append(String.format("</%s>", method));
    
    soapPostXmlS.append("</SOAP-ENV:Body> \n");
    soapPostXmlS.append("</SOAP-ENV:Envelope>");
    
    SoapPostXml = soapPostXmlS.toString();
  }

  public void SetId( Integer id ) {
    _Id=id;
  }

  public Integer  getId() {
    return _Id;
  }

  public void SetIsTryAgain( boolean tryagai ) {
    tryagain=tryagai;
  }

  /**
   * SOAP架構網頁請求(匿名)<br>
   */
  @Override
  protected Void doInBackground( Void... paramses ) {
    HttpPost request = new HttpPost(requestStr);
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
        // setHeader replaces any earlier value, so repeating this on each attempt with the same
        // HttpPost does not stack headers.
        request.setHeader("Content-Type", "text/xml; charset=utf-8;");
        request.setHeader("Soapaction", SoapActionStr);

        StringEntity entity = new StringEntity(SoapPostXml, "UTF-8");
        entity.setContentType("text/xml");
        request.setEntity(entity);

        response = new DefaultHttpClient().execute(request); 

        int responseCode = response.getStatusLine().getStatusCode();
        switch (responseCode) {
        case 301:
        case 302:
        case 303: 
        case 307: 
          // continue jumps to the loop test. isFinish is still false there, so the same POST is
          // sent again and uses up an attempt.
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
          // This is set even when reading the body failed, so a 200 is never retried.
          isFinish=true;
          break;
        default:
          // Other statuses are retried only when tryagain is set, until the attempt limit returns.
          if (!tryagain) isFinish = true;
          break;
        }//switch
      }catch(Exception ex)
      {
        // 回應失敗
        Log.d("_HttpRequest", ex.getMessage());				

        // The envelope is logged to help trace a failed call.
        if (!tryagain) isFinish = true;
        Log.d("_Soap", SoapPostXml);
      }//try and catch
    }while(!isFinish );//repeat
    return null;
  }

  /**
   * 背景更新網頁
   */
  @Override
  protected void onPostExecute( Void result ) {
    // AsyncTask skips this after a cancel, so Stop also suppresses updateview.
    super.onPostExecute(result);
    // 執行UI更新(onPostExecute是在UI執行緒中執行)
    if (mRun)
      updateview();
  }

  /**
   * 
   * 結束<br>功能 執行此段程式後會終點
   */
  public void Stop() {	
    // mRun is cleared before cancel, so a request already in flight skips finish when it returns.
    mRun=false;
    super.cancel(true);
  }

  public abstract void updateview();	
  public abstract void finish( String data );

  public final static String URLEnCode( String str ) {
    return URLEncoder.encode(str);		
  }

  /**
   * Uses the same byte listing as AsyncHttpRequest, where "A" gives "65,".
   */
  public final static String UTF8EnCode( String str ) {			
    StringBuffer sb=new StringBuffer(); 
    try 
    {
      byte[] bs=str.getBytes("UTF-8");
      for (int i=0;i<bs.length;i++) { 
        int ch=0x00ff&bs[i]; 
        sb.append(ch<=0?ch+256:ch);
        sb.append(","); 
      } 
    }
    catch (Exception ex) {}
    
    return sb.toString();
  }
}
