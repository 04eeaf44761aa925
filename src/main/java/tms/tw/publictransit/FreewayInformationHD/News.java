/*
 * Shows a news list fetched over HTTP as a JSON array and opens a tapped item's link in an
 * embedded WebView on the same screen. onCreate builds the views and wires the back handling, then
 * starts the request. The request's callback fills NewsArray on the UI thread and either attaches
 * the adapter or shows an empty message. NewsAdapter both draws rows from NewsArray and handles
 * taps. The list and the WebView share one content area, switched by visibility, and the title
 * button and back key close an open page before leaving the screen.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class News extends MainActivity_new {
	
	WebView webView;
	ProgressBar mProgressBar;
	
	RelativeLayout ListLayout;
	
	ListView ListLv;
	
	/**
	 * Shared by the adapter and the request callback; each map holds the keys "News", "Date" and
	 * "LinkID".
	 */
	ArrayList<HashMap<String, String>> NewsArray = new ArrayList<HashMap<String, String>>();
	
	NewsAdapter newsAdapter;
	
	TextView EmptyTv;
	
	ImageView	TitleLeftBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);
		

		// Created before getNewsData so the callback can attach it; it reads NewsArray directly,
		// so later changes to the list show through it.
		newsAdapter = new NewsAdapter(News.this);
		CreateWidget();
		SetEvent();
		
		//create side menu
		AddSideMenu();
		getNewsData();
		
        tracker.trackPageView("/News(Android)");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();
		else
			AdEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
		tracker.stopSession();
	} 
	
	private void CreateWidget() {
		LinearLayout TopLayout = (LinearLayout) LinearLayout.inflate(
				News.this, R.layout.top01, null);
		RelativeLayout TopLayout01 = (RelativeLayout) findViewById(R.id.TopLayout01);
		// The header is added at the inherited TopHeight, filling the full width.
		TopLayout01.addView(TopLayout, LayoutParams.FILL_PARENT, TopHeight);
		
		RelativeLayout ContentLayout = (RelativeLayout)findViewById(R.id.ContentLayout);
		ListLayout = (RelativeLayout)RelativeLayout.inflate(News.this, R.layout.ctl_listview, null);
		// The list fills the content area; the WebView added later in this method sits on top of
		// it in the same RelativeLayout.
		ContentLayout.addView(ListLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		
		ListLv = (ListView)findViewById(R.id.ListLv);
		ListLv.setDivider(new ColorDrawable(Color.BLACK));
		ListLv.setDividerHeight(2);
		
		EmptyTv = (TextView)findViewById(R.id.EmptyTv);
		
		TitleLeftBtn = (ImageView)findViewById(R.id.TitleLeftBtn);
		
		webView = new WebView(News.this);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//螢幕解析度判斷
		int densityDpi = dm.densityDpi;
		// Only low, medium and high densities get a zoom setting; any other density keeps the
		// WebView's default zoom.
		if (densityDpi == DisplayMetrics.DENSITY_LOW) //0.75
		    webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
		else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) //1
		    webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		else if (densityDpi == DisplayMetrics.DENSITY_HIGH) //1.5
		    webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
	
		webView.setBackgroundColor(getResources().getColor(R.color.transparentwhite)); 

		ContentLayout.addView(webView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Starts hidden and is shown only from onPageFinished after a tapped link loads.
		webView.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar)findViewById(R.id.mProgressBar);
		
		//set Title Text
		TextView TitleTv = (TextView) findViewById(R.id.TitleTv);
		TitleTv.setText(R.string.Title_News);
	}
	
	private void SetEvent() {
		
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// An open page is closed back to the list first; only when no page is showing does
				// the button leave for FreewaySelect2.
				if (webView.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
					ListLayout.setVisibility(View.VISIBLE);
				} else {
					SwitchPage(FreewaySelect2.class);
				}
			}
		});
		
	}
	
	/**
	 * Same switching as the title button; returning true consumes the back key so the default
	 * handling does not also run.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (webView.getVisibility() == View.VISIBLE) {
				webView.setVisibility(View.GONE);
				ListLayout.setVisibility(View.VISIBLE);
			} else {
				SwitchPage(FreewaySelect2.class);
			}			
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends a GET with no extra headers, an empty body and the stored cookie; the callback's work
	 * is posted with runOnUiThread because it changes views and NewsArray.
	 */
	private void getNewsData(){
		String url = HttpGetURL.GetUrl_News();
		HashMap<String, String> task_submit_header = new HashMap<String, String>();
		HttpRequest.Callback mCallback = new HttpRequest.Callback() {
			@Override
			public void Action(final HttpRequest.Result result) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.body != null) {
							// Cleared only when a body arrived, so a response with a null body
							// leaves earlier items in place.
							NewsArray.clear();
							try {
								// Malformed text makes this constructor throw, leaving NewsArray
								// empty so the empty message is shown. The opt getters do not
								// throw, and a missing field becomes an empty string.
								JSONArray json = new JSONArray(result.body);
								for (int i = 0; i < json.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("News", json.optJSONObject(i).optString("Title"));
									map.put("Date", json.optJSONObject(i).optString("Date"));
									map.put("LinkID", json.optJSONObject(i).optString("Link"));
									NewsArray.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty JSON array ("[]") also takes the else branch, the same as a
						// failed parse.
						if(NewsArray.size() != 0){
							ListLv.setAdapter(newsAdapter);
							ListLv.setOnItemClickListener(newsAdapter);
							EmptyTv.setVisibility(View.GONE);
						}else{
							EmptyTv.setText("無最新消息");
							EmptyTv.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};
		HttpRequest.threadSend(url, "GET", task_submit_header, "", HttpGetURL.GetCookie(), mCallback);
	}
	
	/**
	 * Renders rows from the outer NewsArray and, as the list's click listener, opens the tapped
	 * row's link.
	 */
	private class NewsAdapter extends BaseAdapter implements OnItemClickListener{
		
		Context ctx;

		public NewsAdapter(Context ctx) {
			this.ctx = ctx;
		}

		public int getCount() {
			return NewsArray.size();
		}

		public Object getItem(int position) {
			return NewsArray.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as its id, since the maps carry no numeric key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout layout;
			// A recycled row is reused as is; both text views are always reset below, so no stale
			// text remains.
			if (convertView != null) {
				layout = (LinearLayout) convertView;
			} else {
				layout = (LinearLayout) LinearLayout.inflate(this.ctx,
						R.layout.item_news, null);
			}

			TextView ItemTv01 = (TextView) layout.findViewById(R.id.ListItemTv01);
			TextView ItemTv02 = (TextView) layout.findViewById(R.id.ListItemTv02);
			HashMap<String, String> map = NewsArray.get(position);
			ItemTv01.setText(map.get("Date"));
			ItemTv02.setText(map.get("News"));
			return layout;
		}

		/**
		 * The list is hidden right away. The page becomes visible only in onPageFinished, so while
		 * it loads just the progress bar set in onPageStarted is seen.
		 */
		public void onItemClick(AdapterView<?> arg0, View List, int position,
				long id) {
			
			HashMap<String, String> map = NewsArray.get(position);
			
			ListLayout.setVisibility(View.GONE);
			// The "LinkID" value is the item's "Link" field from the JSON, loaded as a URL.
			webView.loadUrl(map.get("LinkID"));
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					mProgressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mProgressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			});
		}
		
	}
}
