/*
 * Downloads one URL to DestDir/DestFile on its own thread, making up to three attempts with a
 * one-second pause after each failure. The body is streamed into a tmp_ file beside the target,
 * which is renamed only after the copy ends.
 */
package tms.tw.webkit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFileFromWeb extends Thread {
	String WebFile,DestDir,DestFile;
	int trycount=0;
	public DownFileFromWeb(String webfile,String destdir,String destfile)
	{
		WebFile=webfile;
		DestFile=destfile;
		DestDir=destdir;
	}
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
  			 File deFolder=new File(DestDir,"tmp_"+DestFile);
  			 // mkdirs creates DestDir and also a directory at the temp path. The delete then
  			 // removes it, or a temp file left by an earlier attempt, so createNewFile starts from
  			 // an empty file. For DestDir "d" and DestFile "a.png", the temp file is d/tmp_a.png.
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
             deFolder.renameTo(new File(DestDir,DestFile));
             isFinish=true;			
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
}
