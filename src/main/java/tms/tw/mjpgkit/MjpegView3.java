package tms.tw.mjpgkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows frames from an MjpegInputStream, read on a background thread and drawn on the UI thread.
 */
public class MjpegView3 extends ImageView{

    private Bitmap VideoBmp = null;

    private MjpegInputStream mIn = null;
    /**
     * Shared stop flag checked by the reader thread; it is not volatile.
     */
    boolean mRun = true;
   
	final Handler mHandler = new Handler();
	private VideoViewThread videothread;
	
	public MjpegView3(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_XY);//按類型延展
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
    	// Reads the field once so a frame swapped in by the reader thread mid-draw is not seen
    	// twice.
    	Bitmap bitmap = VideoBmp;
    	if(bitmap != null){
    		setImageBitmap(bitmap);
    	}
    	super.onDraw(canvas);
    }
    
  
    public void setSource(MjpegInputStream source) {
        mIn = source;
        startPlayback();
    }    
    
    /**
     * A new reader thread starts on every call, even when no source has been set.
     */
    public void startPlayback() {
        if(mIn != null) {
            mRun = true;
        }
        videothread = new VideoViewThread();
        videothread.start();
    }
    
 private class VideoViewThread extends Thread {
	 Bitmap CacheBm=null;
	 final Runnable mUpdateView = new Runnable() {
			@Override
			public void run() {
				MjpegView3.this.postInvalidate();
			}
		};
		@Override
		public void run() {
		        // Read errors are swallowed and the loop retries straight away until mRun is
		        // cleared.
		        while (mRun) {
		                try {
		                	CacheBm = mIn.readMjpegFrame();
		                	VideoBmp = CacheBm;
		                    mHandler.post(mUpdateView);
		                } catch (Exception e) {
		                    
		                }
		        }
		        // Drops any redraw still queued after the loop ends.
		        mHandler.removeCallbacks(mUpdateView);
		    }
		    
		    public void Stop() {
		    	mRun = false;
		    }
        }
 	public void stopPlayback() {
	        mRun = false;
	        if(videothread!=null){
	        	videothread.Stop();
	        }
  }    
}
