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
     * Stop flag checked by the reader thread; volatile, so a stop from the UI thread is seen.
     */
    volatile boolean mRun = true;
   
	final Handler mHandler = new Handler();
	private volatile VideoViewThread videothread;
	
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
     * Starts a reader thread for the source that is set; one set before replaces the earlier thread.
     */
    public void startPlayback() {
        if(mIn != null) {
            mRun = true;
            videothread = new VideoViewThread();
            videothread.start();
        }
    }
    
 private class VideoViewThread extends Thread {
	 Bitmap CacheBm=null;
	 final MjpegInputStream in = mIn;
	 final Runnable mUpdateView = new Runnable() {
			@Override
			public void run() {
				MjpegView3.this.postInvalidate();
			}
		};
		@Override
		public void run() {
		        // Reads until mRun is cleared, a newer thread takes over, or the stream ends or fails.
		        while (mRun && videothread == this) {
		                try {
		                	CacheBm = in.readMjpegFrame();
		                	VideoBmp = CacheBm;
		                    mHandler.post(mUpdateView);
		                } catch (Exception e) {
		                    break;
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
