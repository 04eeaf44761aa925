/*
 * Shows live camera feeds for the section ids passed in the starting intent. onCreate gathers the
 * matching entries and builds the list, and onStart loads the selected entry's URL into a WebView.
 * In each entry map, key 2 holds the title shown in the list and title bar and key 3 the URL. A
 * background thread and a Handler reload the selected URL periodically; onStart starts them and
 * onDestroy stops them. CCTvAdapter draws the list and handles taps, and its isSelect index is the
 * selection that onStart and the handler read.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CCTVVideo extends MainActivity_new{
	
    _FreewayCCTVs FreewayCCTVs;
    
    /**
     * Results for all requested section ids, joined in request order; a list position is a
     * selection index.
     */
    ArrayList<HashMap<Integer, Object>> CCTV_Datas = new ArrayList<HashMap<Integer, Object>>();
    
    
    WebView webView;
    ListView ListLv;
    CCTvAdapter cctvAdapter;
    
    ImageView TitleLeftBtn;
    TextView TitleTv;
/**
 * Counts list taps and is never reset, so from the fifth tap on each tap requests garbage
 * collection.
 */
int GCnumber=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlayout01);
        
        FreewayCCTVs = new _FreewayCCTVs(this);
        
        cctvAdapter = new CCTvAdapter(this);
        
        
        // Requires a SearchCCTVId string array extra; empty ids are skipped.
        Bundle bundle = this.getIntent().getExtras();
		String[] SearchId = bundle.getStringArray("SearchCCTVId");
		for(int i=0;i<SearchId.length;i++){
			if(SearchId[i].length()>0){
				ArrayList<HashMap<Integer, Object>> names =FreewayCCTVs.foundCCTVsBySection(SearchId[i]);
				CCTV_Datas.addAll(names);
			}
		}
		
		
              
        // CreateWidget must run after cctvAdapter exists, since it attaches it to the list, and
        // before SetEvent, which uses TitleLeftBtn.
        CreateWidget();
        
        SetEvent();
        
        AddSideMenu();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        

      
        // Reloads the selected feed each time the screen becomes visible; needs at least one
        // entry, since isSelect starts at 0.
        TitleTv.setText((String) CCTV_Datas.get(cctvAdapter.isSelect).get(2));
        Log.e("oneCCTV", (String) CCTV_Datas.get(cctvAdapter.isSelect).get(3));
        webView.loadUrl((String) CCTV_Datas.get(cctvAdapter.isSelect).get(3));
        
        // startTimer starts a thread only when none exists, so repeated onStart calls do not stack
        // timers; onStop leaves it running.
        startTimer();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
     
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The ad view from the parent class is created on the first resume and resumed on later
        // ones.
        if(adView==null){
        	AdEvent();
        }else{
        	adView.resume();
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back requests garbage collection, closes the screen and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			Runtime rt = Runtime.getRuntime();
			rt.gc();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onPause() {
        super.onPause();

        
        if(adView!=null){
        	adView.pause();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(adView!=null){
        	adView.destroy();
        }

         
        interruptTimer();
    }
    
    private void CreateWidget(){
        
    	RelativeLayout top01_Layout = (RelativeLayout) findViewById(R.id.TopLayout01);
        LinearLayout topLayout =(LinearLayout)LinearLayout.inflate(this, R.layout.top01,null);
        // The top bar takes its height from the parent's TopHeight.
        top01_Layout.addView(topLayout, LinearLayout.LayoutParams.MATCH_PARENT, TopHeight);
        
        
        RelativeLayout contentLayout=(RelativeLayout)findViewById(R.id.ContentLayout);
        LinearLayout contentLitem = (LinearLayout)LinearLayout.inflate(this, R.layout.ctl_cctv_video,null);
        contentLayout.addView(contentLitem,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        
        
		RelativeLayout VideoListLayout = (RelativeLayout) findViewById(R.id.VideoListLayout);
		RelativeLayout VideoListLayoutItem = (RelativeLayout) RelativeLayout.inflate(this, R.layout.ctl_listview3, null);
		VideoListLayout.addView(VideoListLayoutItem, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		
		webView=(WebView)findViewById(R.id.VideoWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Drops cached pages so feeds are fetched fresh.
		webView.clearCache(true);
		
		// Wide viewport plus overview mode scale the page to fit the view width.
		webView.getSettings().setUseWideViewPort(true);        
		webView.getSettings().setLoadWithOverviewMode(true);
        
        ListLv= (ListView)findViewById(R.id.ListLv);
        
        ListLv.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
        ListLv.setDividerHeight( 1 );
        
        ListLv.setAdapter(cctvAdapter);
        // The adapter is also the click listener, so it can update its own selection.
        ListLv.setOnItemClickListener(cctvAdapter);
        
        
        TitleLeftBtn = (ImageView)findViewById(R.id.TitleLeftBtn);
        TitleTv = (TextView)findViewById(R.id.TitleTv);
    }
    
    private void SetEvent(){
        
        
        TitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View vv) {
            	Runtime rt = Runtime.getRuntime();
      			rt.gc();
                
                finish();
            }
        });
        
    }
    
    private int count = 0;
	/**
	 * Non-null while the timer runs; clockThread's loop stops once this is null or the thread is
	 * interrupted.
	 */
	private Thread thread;
	// Posts a tick to the handler every second until the thread is interrupted
	private final Runnable clockThread = new Runnable() {
		// SystemClock.sleep does not throw on interrupt, so the loop ends at its next condition
		// check after interruptTimer.
		public void run() {

			while (thread != null	&& !Thread.currentThread().isInterrupted()) {

				Message msg = new Message();
				msg.what = 0;			

				handler.sendMessage(msg);

				SystemClock.sleep(1000);

			}

		}

		
	};

	// Reloads the selected camera every 10 ticks
	private final Handler handler = new Handler(new Handler.Callback() {
		// Runs on the looper of the thread that built the activity, so the WebView is used from
		// that thread; at one tick per second, reloads come about every 10 seconds.
		public boolean handleMessage(Message msg) {

			
			switch (msg.what) {

			case 0:
				count ++;		
				
				if(count%10==0){
					webView.loadUrl((String) CCTV_Datas.get(cctvAdapter.isSelect).get(3));
				}
			
				return true;
			}

			return false;
		}
	});
	private void startTimer() {
	
		if (thread == null) {
			thread = new Thread(clockThread);		
			thread.start();
		}

	}
	/**
	 * Resetting count makes a restarted timer count to 10 afresh.
	 */
	private void interruptTimer() {

		if (handler != null)
			handler.removeCallbacks(thread);

		if (thread != null) {
			thread.interrupt();
			thread = null;
			count=0;
		}
	}
	
	private class CCTvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		Context ctx;	
        int isSelect = 0;
		public CCTvAdapter(Context context) {

			this.ctx = context;		
		}

		public int getCount() {
			return CCTV_Datas.size();
		}

		public Object getItem(int position) {
			return CCTV_Datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout ll;

			// Reuses a recycled row when the list offers one.
			if (convertView != null)
				ll = (LinearLayout) convertView;
			else
				ll = (LinearLayout) LinearLayout.inflate(ctx, R.layout.item_cctv, null);

			TextView item_title_tv = (TextView) ll.findViewById(R.id.ListItemTv01);	
			item_title_tv.setText((String) CCTV_Datas.get(position).get(2));
			// The selected row is orange and the others gray; a tap redraws the rows through
			// UpDate.
			if (position != isSelect)
				item_title_tv.setTextColor(getResources().getColor(R.color.darkgray2));
			else
				item_title_tv.setTextColor(getResources().getColor(R.color.orange));

			return ll;
		}

		/**
		 * Switches feed and title to the tapped entry; the timer's next reload uses the new
		 * isSelect.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			isSelect = position;
			TitleTv.setText((String) CCTV_Datas.get(isSelect).get(2));
			 Log.e("oneCCTV", (String) CCTV_Datas.get(isSelect).get(3));
			webView.loadUrl((String) CCTV_Datas.get(isSelect).get(3));

			// Redraws the rows so the highlight moves to the new selection.
			UpDate();
			
			GCnumber++;
			if(GCnumber>=5){
				Runtime.getRuntime().gc();
			}
			
		}

		public void UpDate() {
			notifyDataSetChanged();
		}

	}
}
