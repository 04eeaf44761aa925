/*
 * Downloads one URL into a new temporary file on a background thread, trying up to three times
 * with a one-second pause after a failure. It then stores the file in FinishTmpFile and posts
 * updateview through a Handler. The Handler is created with the object, so updateview runs on the
 * thread that constructed it, which needs a Looper.
 */
package tms.tw.webkit;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public abstract class DownTmpFileFromWeb extends Thread {
	String WebFile;
	int trycount=0;
	public File FinishTmpFile;
	final Handler mHandler = new Handler();
	public DownTmpFileFromWeb(String webfile)
	{
		FinishTmpFile= null;
		WebFile=webfile;
	}
	
   // 建立Runnable物件，內容是呼叫updateview方法來更新介面
   final Runnable mUpdateView = new Runnable() {
       public void run() {
           updateview();
       }
   };
    @Override
    public void run() {
    	boolean isFinish=false;
    	while(!isFinish&&trycount<3)
    	{
       	 try {						
       		 URL url = new URL (WebFile); 
       		 HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       		 conn.setRequestMethod("GET"); 
       		 conn.setDoOutput(false); 
       		 conn.connect();        		             	 	
  			 // The file name's extension, or ".tmp" when it has none.
  			 String[] urlSplit = new File(url.getPath()).getName().split("\\.");
  			 String fileType = ".tmp";
               // For the path /img/a.b.jpg, the name splits into a, b and jpg, so fileType is
               // ".jpg".
               if(urlSplit.length > 1){
              	 fileType = "." + urlSplit[urlSplit.length-1];
               }
               int n = new Random().nextInt();
  			 // createTempFile already makes the file in the default temp directory. mkdirs then
  			 // does nothing, and the delete and createNewFile leave an empty file at that path.
  			 File deFolder= File.createTempFile(String.valueOf(n), fileType);
  			 deFolder.mkdirs();
  			 if(deFolder.exists()) deFolder.delete();
  			 deFolder.createNewFile();
  			 FileOutputStream _file=new FileOutputStream(deFolder,false);
  			 			 
             InputStream in = conn.getInputStream();        			
             byte[] buffer = new byte[1024];
             int len = 0;          
             while( (len = in.read(buffer)) > 0){
    				_file.write(buffer, 0, len);
             }            						        
             _file.close();
             // FinishTmpFile is set before the post so that updateview sees the finished file.
             FinishTmpFile=deFolder;
             isFinish=true;			
             mHandler.post(mUpdateView);
             break;
       	 } catch (Exception e) {
        	e.printStackTrace();
    	    trycount++;
    	   try{
               Thread.sleep(1000);
    	   }catch(Exception exe){}
       	 }
    	}
    }
    public abstract void updateview();
}
