/*
 * Shows a list of freeways from a route endpoint, with the most recently opened ones moved to the
 * top. Picking one switches the same screen to a per-interchange list of speeds, weather,
 * incidents and camera markers for both directions. routeRequest fills Datas and builds the
 * parallel id, name and bitmap arrays. A pick calls SetFreewaySelect, which fetches incident and
 * camera data. The incident callback starts RealInfosRequest, which parses road content, merges
 * the incidents and then starts NearInterchangeRequest to highlight the user's nearest
 * interchange. While the detail list is visible, the AngleCheck service runs, a one-second
 * runnable drives periodic refreshes, and AngleReceiver broadcasts drive a speed-camera overlay
 * with spoken or sampled prompts.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tms.tw.manager.log_Manager;
import tms.tw.webkit.AsyncHttpRequest;
import tms.tw.webkit.AsyncHttpRequestGzip;

public class FreewaySelect2 extends MainActivity_new {

	/**
	 * Lookup helpers queried by freeway id in RealInfosRequest.finish, for interchange records and
	 * camera records of the selected freeway.
	 */
	_FreewayCCTVs FreewayCCTVs;
	_InterChange InterChanges;
    /**
     * The picker layout and the detail layout (ListLayouts) sit on top of each other in
     * ContentLayout, and only one is visible at a time. The visibility of ListLayouts is the flag
     * that every lifecycle and back handler checks to tell detail mode from picker mode.
     */
    LinearLayout FreewaySelectLayout;
    RelativeLayout ContentLayout,ListLayouts;
    /**
     * RoadList lists the freeways in the picker; ListLvs lists the interchange rows of the
     * selected freeway.
     */
    ListView RoadList,ListLvs;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView LeftTv,RightTv;
    ImageView TitleLeftBtn,TitleImage;
    TextView TitleTv,TitleUpDateTv;
    FreewayImgAdapter freewayImgAdapter;
    RealInfoAdapter realInfoAdapter;
    /**
     * Route records with keys "id", "name" and "order". sort() reorders this list, and that order
     * fixes the indices of FreewaySelectId, FreewayName and FreewayBitmap and the names
     * FreewayImgAdapter shows.
     */
    ArrayList<HashMap<String, String>> Datas = new ArrayList<HashMap<String, String>>();
    /**
     * One map per incident event, flattened out of the per-section response in geteagodata.
     * RealInfosRequest.updateview matches these against the rows, and the whole list is passed to
     * the Conditions screen.
     */
    ArrayList<HashMap<String, String>> eagodata = new ArrayList<HashMap<String, String>>();
    /**
     * Every field of each camera object, stored as strings. It is handed to AngleCheck whenever it
     * changes and again on resume.
     */
    ArrayList<HashMap<String, String>> cameradata = new ArrayList<HashMap<String, String>>();
    /**
     * Rows in display order, built in RealInfosRequest.updateview by reversing the parsed road
     * records.
     */
    ArrayList<Info> AllRoadInfos = new ArrayList<Info>();
    /**
     * Parallel arrays indexed by position in Datas after sorting. Info.CrossFreewayId also indexes
     * into them, so that a cross-freeway icon can reopen SetFreewaySelect directly.
     */
    String [] FreewaySelectId,FreewayName;
    Bitmap[] FreewayBitmap;
    /**
     * Five weather icons, indexed by the weather-code groups in RealInfoAdapter.getView.
     */
    Bitmap[] WeatherBitmap = new Bitmap[5];
    /**
     * NearInterchange holds the interchange id returned by NearInterchangeRequest, and it is kept
     * when a response is empty. SelectFreeway is the id of the freeway whose details are shown.
     */
    String NearInterchange = "" ,SelectFreeway;
    /**
     * 0.0 means no fix yet. Every reader requires both values to be non-zero before it uses them.
     */
    double UserLat = 0.0 ,UserLong = 0.0;
    /**
     * Loaded from resources and used only for the speed values of the placeholder rows in
     * RealInfoAdapter.
     */
    int[] FreewaySpeeds;
    /**
     * Stays true until the first NearInterchangeRequest response, which then recreates the
     * GPSTracker in "GPS" mode. It also picks the mode passed to getGPSLocation after a permission
     * grant.
     */
    boolean GPS_One = true;
    FreewaySelect2 self = this;
    GPSTracker gps;
    /**
     * Counts requests and navigations across all handlers. Each handler forces a gc when the count
     * reaches 10 and then resets it to 0.
     */
    int buttompush = 0;
    LinearLayout MaskLayout;
    ImageView MaskBtnIv,MaskIv;
    TextView UserSpeedTv,LimitSpeedTv;
    private TextToSpeech tts;
    Handler handler = new Handler();
    /**
     * Second counters advanced by UpDateRunnable. UpDatePosition marks 60-second steps, and
     * UpDateX marks the 180-second full refresh.
     */
    int UpDateX = 0,UpDatePosition = 0;
    /**
     * Intent for the AngleCheck service, kept so that StopService can stop the same component it
     * started.
     */
    Intent Anglecheck = null;
    AngleReceiver angleReceiver;
    /**
     * Cleared when speech is unavailable, which switches the speed-camera prompt to the SoundPool
     * clips.
     */
    boolean  TTS_check = true;
    SoundPool spool;
    /**
     * SoundPool sample ids returned by load in setSound_Source and played by playSound.
     */
    int source50, source60,source70,source80,source90,source100, source110;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: views must exist before SetEvent attaches listeners, and
		// FreewaySpeeds must be loaded before any RealInfoAdapter is built. The lookup helpers are
		// only needed once a freeway is picked, so creating them after the route request starts is
		// enough.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);
		FreewaySpeeds =  getResources().getIntArray(R.array.FreewaySpeeds);
		GetProportion();
		CreateWidget();
		SetEvent();
		gps = new GPSTracker(this,"Normal");
		GPS_One = true;//GPS啟用
		new routeRequest().execute();
		FreewayCCTVs = new _FreewayCCTVs(this);
		InterChanges = new _InterChange(this);
		AddSideMenu();
	}

   	@Override
    protected void onResume() {
   		super.onResume();
   		// A fix of exactly 0.0 on either axis is treated as no location, and the previous
   		// coordinates are kept.
   		if(gps.getLatitude() != 0.0  && gps.getLongitude() != 0.0 ){
   			UserLat = gps.getLatitude();
   			UserLong = gps.getLongitude();
   		}
        if(adView!=null)
      		adView.resume();
        // Rebuilds what onPause tore down while the detail list is visible: the service, its
        // camera data, the broadcast receiver and the tick runnable. The runnable is posted with
        // zero delay, so it starts on the next loop pass.
        if(ListLayouts.getVisibility() == View.VISIBLE ){
        	StartService();
        	if (!cameradata.isEmpty()) {
        		AngleCheck.setcameradata(cameradata);
			}
        	IntentFilter filter = new IntentFilter("tms.tw.publictransit.FreewayInformationHD.ANGLEINFORMATION");
   			angleReceiver = new AngleReceiver();
   			registerReceiver(angleReceiver, filter);
        	handler.postDelayed(UpDateRunnable, 0);
        }
   	}
	@Override
	protected void onPause() {
		super.onPause();
        if(adView!=null)
   			adView.pause();
		if (tts != null) {
			tts.stop();
		}
		// Mirror of onResume. The receiver is set to null after unregistering so that the back
		// handlers do not unregister it a second time.
		if(ListLayouts.getVisibility() == View.VISIBLE ){
			StopService();
			if (angleReceiver!=null) {
				unregisterReceiver(angleReceiver);
				angleReceiver = null;
			}
			handler.removeCallbacks(UpDateRunnable);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(adView!=null)
      		adView.destroy();
        // Releases the bitmaps that routeRequest and CreateWidget created, then stops speech, the
        // SoundPool and the GPS tracker so none of them outlive the activity.
        if(FreewayBitmap != null){
	        for(int i = 0 ; i <FreewayBitmap.length;i++){
	        	FreewayBitmap[i].recycle();
	        }
        }
        if(WeatherBitmap!=null){
	        for(int i = 0 ; i <WeatherBitmap.length;i++){
	        	WeatherBitmap[i].recycle();
	        }
        }
		if(handler!= null)	
			handler.removeCallbacks(UpDateRunnable);
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (spool != null)
			spool.release();
		if(gps!=null)
			gps.stopUsingGPS();
	}
	private void CreateWidget(){
		// The title bar is inflated into TopLayout01 at TopHeight, a value from the base activity.
		// The picker and detail layouts are then stacked in ContentLayout.
		LinearLayout Top01 = (LinearLayout)  LinearLayout.inflate(this,R.layout.top01, null);
		RelativeLayout TopLayout = (RelativeLayout) findViewById(R.id.TopLayout01);
		TopLayout.addView(Top01,LayoutParams.MATCH_PARENT,TopHeight);
		ContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
		FreewaySelectLayout = (LinearLayout)  LinearLayout.inflate(this,R.layout.ctl_freewayselect, null);
		ContentLayout.addView(FreewaySelectLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		ListLayouts  = (RelativeLayout) LinearLayout.inflate(this,R.layout.ctl_listview2, null);
		ContentLayout.addView(ListLayouts,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RoadList = (ListView) FreewaySelectLayout.findViewById(R.id.ListLv);
		mSwipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		ListLvs = (ListView) ListLayouts.findViewById(R.id.ListLv);
		LeftTv = (TextView) ListLayouts.findViewById(R.id.roadtitleleft);
		RightTv = (TextView) ListLayouts.findViewById(R.id.roadtitleright);
		TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
		TitleLeftBtn.setVisibility(View.GONE);
		TitleTv = (TextView) findViewById(R.id.TitleTv);
		TitleTv.setText(R.string.Title_FreewaySelect);
		TitleUpDateTv = (TextView) findViewById(R.id.TitleUpDateTv);
		TitleUpDateTv.setVisibility(View.GONE);
		TitleImage = (ImageView) findViewById(R.id.TitleImage);
		TitleImage.setVisibility(View.GONE);
		MaskLayout = (LinearLayout) findViewById(R.id.SpeedMasklayout);
		UserSpeedTv = (TextView) findViewById(R.id.UserSpeed);
		LimitSpeedTv = (TextView) findViewById(R.id.LimitSpeed);
		MaskBtnIv = (ImageView) findViewById(R.id.MaskBtnIv);
		MaskIv = (ImageView) findViewById(R.id.MaskIv);
        // The slot order must match the indices used by the weather switch in
        // RealInfoAdapter.getView.
        WeatherBitmap[0] =  GetBitmap(R.drawable.icon_weather_01);
        WeatherBitmap[1] =  GetBitmap(R.drawable.icon_weather_02);
        WeatherBitmap[2] =  GetBitmap(R.drawable.icon_weather_03);
        WeatherBitmap[3] =  GetBitmap(R.drawable.icon_weather_04);
        WeatherBitmap[4] =  GetBitmap(R.drawable.icon_weather_05);
        // The activity starts in picker mode with the detail layer hidden.
        FreewaySelectLayout.setVisibility(View.VISIBLE);
        ListLayouts.setVisibility(View.GONE);
	}
	private void SetEvent(){
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title back button does nothing while the speed mask is showing. In detail
				// mode it runs the same teardown as the back key; in picker mode it finishes the
				// activity.
				if(MaskLayout.getVisibility() == View.GONE ){
					if(ListLayouts.getVisibility() == View.VISIBLE ){
						// Reloads the route list so that the freeway just viewed, which was moved
						// to the end of "CommonlyUsed", is sorted to the top.
						new routeRequest().execute();
						ListLayouts.setVisibility(View.GONE);
						TitleUpDateTv.setVisibility(View.GONE);
						TitleImage.setVisibility(View.GONE);
						TitleLeftBtn.setVisibility(View.GONE);
						FreewaySelectLayout.setVisibility(View.VISIBLE);
						TitleTv.setText(R.string.Title_FreewaySelect);
						RelativeLayout AdLayout = (RelativeLayout) findViewById(R.id.AdLayout);
						AdLayout.setVisibility(View.GONE);
						// Camera data is cleared from AngleCheck before the service is stopped,
						// the receiver removed and the tick runnable cancelled.
						AngleCheck.clearcameradata();
						StopService();
						if (angleReceiver!=null) {
							unregisterReceiver(angleReceiver);
							angleReceiver = null;
						}
						handler.removeCallbacks(UpDateRunnable);
						if(adView!=null)
							adView.destroy();
					} else {
						finish();
					}
				}
			}
		});
		// Tapping either mask image hides the overlay and unlocks the side drawer that the "play"
		// broadcast locked.
		MaskIv.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MaskLayout.getVisibility() == View.VISIBLE){
					MaskLayout.setVisibility(View.GONE);
					mSlideHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					SildeBtnCheck = true;
				}
			}
		});
		MaskBtnIv.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MaskLayout.getVisibility() == View.VISIBLE){
					MaskLayout.setVisibility(View.GONE);
					mSlideHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					SildeBtnCheck = true;
				}
			}
		});
		// On the one manufacturer named in this check, speech is skipped and the SoundPool clips
		// are used. Elsewhere, TextToSpeech starts asynchronously, and a failed start or a missing
		// or unsupported default language also falls back to a one-stream SoundPool.
		if( !Build.MANUFACTURER.toLowerCase().equals("samsung")) {
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						int result = tts.setLanguage(Locale.getDefault());
						tts.setPitch(0.9f);// 设置音调
						tts.setSpeechRate(0.9f); // 设置语速

						if (result == TextToSpeech.LANG_MISSING_DATA
								|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
							TTS_check = false;
							spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
							setSound_Source();
						}
					} else {
						TTS_check = false;
						spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
						setSound_Source();
					}
				}
			});
		}else{
			TTS_check = false;
			spool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
			setSound_Source();
		}
		// Pull-to-refresh reloads the route list and replaces "CommonlyUsed" with an empty list,
		// which drops the pinned order. The spinner is hidden at once rather than when the request
		// finishes.
		mSwipeRefreshLayout.setOnRefreshListener(
		        new SwipeRefreshLayout.OnRefreshListener() {
		            @Override
		            public void onRefresh() {
		            	new routeRequest().execute();
		            	ArrayList<HashMap<String, String>> listValue = new ArrayList<HashMap<String, String>>();
		                mSharedPreferencesModule.putArrayList("CommonlyUsed", listValue);
		                   // cancel the visual indication of a refresh
		                mSwipeRefreshLayout.setRefreshing(false);
		            }
		        }
		);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back closes the speed mask, leaves the detail list (reloading the route list), or
			// finishes the activity, in that order of priority.
			if(MaskLayout.getVisibility() == View.VISIBLE ){
				MaskLayout.setVisibility(View.GONE);
				mSlideHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				SildeBtnCheck = true;
			}else if(ListLayouts.getVisibility() == View.VISIBLE ){
				new routeRequest().execute();
				ListLayouts.setVisibility(View.GONE);
				TitleUpDateTv.setVisibility(View.GONE);
				TitleImage.setVisibility(View.GONE);
				TitleLeftBtn.setVisibility(View.GONE);
				FreewaySelectLayout.setVisibility(View.VISIBLE);
				TitleTv.setText(R.string.Title_FreewaySelect);
				RelativeLayout AdLayout = (RelativeLayout) findViewById(R.id.AdLayout);
				AdLayout.setVisibility(View.GONE);
				AngleCheck.clearcameradata();
				StopService();
				if (angleReceiver!=null) {
					unregisterReceiver(angleReceiver);
					angleReceiver = null;
				}
				handler.removeCallbacks(UpDateRunnable);
				if(adView!=null)
					adView.destroy();
			}else {
				finish();
			}
			// The back key is consumed in all three branches, so the default back handling never
			// runs here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * position indexes the parallel arrays. It comes from a list tap, or from Info.CrossFreewayId
	 * when a cross-freeway icon is tapped. The counters are reset so that the next refresh cycle
	 * starts from this moment, and the incident and camera requests run in parallel.
	 */
	private void SetFreewaySelect(int position){
		SelectFreeway = FreewaySelectId[position];
		TitleTv.setText(FreewayName[position]);
		TitleImage.setImageBitmap(FreewayBitmap[position]);
		UpDateX = 0;
		UpDatePosition = 0;
		geteagodata(SelectFreeway);
		getcameradata(SelectFreeway);
	}
	/**
	 * Runs once a second and always reposts itself, but it only counts while the detail list is
	 * visible. At each 60th tick it either refreshes incidents, and through them the road content,
	 * when UpDateX has reached 180, or it refreshes the location and the nearest interchange.
	 * Trace: ticks 60 and 120 request the nearest interchange, tick 180 refreshes the data and
	 * resets both counters, and the cycle repeats.
	 */
	private Runnable UpDateRunnable = new Runnable(){
        public void run(){
       		if(ListLayouts!= null && ListLayouts.getVisibility() == View.VISIBLE ){
           		UpDateX++;
           		UpDatePosition++;		
          		if(UpDatePosition >=60){
              		if(UpDateX >= 180 ){
               	    	// Only the incident request depends on this check; the two counter resets
               	    	// below always run.
               	    	if(ListLayouts.getVisibility() == View.VISIBLE )
            		    	geteagodata(SelectFreeway);
    						UpDateX = 0;
			                UpDatePosition = 0;
              		}else{
	            		if(gps.getLatitude() != 0.0  && gps.getLongitude() != 0.0 ){
	            			UserLat = gps.getLatitude();
	            			UserLong = gps.getLongitude();
	            		}
	        			// The nearest-interchange request is skipped until some non-zero fix has
	        			// been stored.
	        			if(UserLat != 0.0 && UserLong != 0.0)
	        				new NearInterchangeRequest(UserLong,UserLat,SelectFreeway).execute();
	    	            UpDatePosition = 0;
              		}
            	}
        	}
       		handler.postDelayed(this, 1000);
        }
	};
	/**
	 * Opens WeatherDesc for the county id of a row. It shares the gc counter with the request
	 * handlers.
	 */
	private void SendInformatToNext(String Citycode){
		buttompush = buttompush +1;
		Intent searchIntent = new Intent();
		Bundle bundes01 = new Bundle();
		bundes01.putString("CountyId", Citycode);
		searchIntent.putExtras(bundes01);
		searchIntent.setClass(this, WeatherDesc.class);
		startActivity(searchIntent);
		if(buttompush == 10){
			Runtime.getRuntime().gc();
			buttompush = 0;
		}
	}
	/**
	 * Opens CCTVVideo with an array of camera ids. The callers in the adapter always pass a single
	 * id.
	 */
	private void SendInformatToNext(String [] CCTVId){
		buttompush = buttompush +1;
		Intent searchIntent = new Intent();
		Bundle bundes01 = new Bundle();
		bundes01.putStringArray("SearchCCTVId", CCTVId);
		searchIntent.putExtras(bundes01);
		searchIntent.setClass(this, CCTVVideo.class);
		startActivity(searchIntent);
		if(buttompush == 10){
			Runtime.getRuntime().gc();
			buttompush = 0;
		}
	}

	/**
	 * Moves routes whose id appears in the saved "CommonlyUsed" list to the front, processing the
	 * saved entries in stored order, so the last saved id ends up first. Example: saved [A,B] and
	 * Datas [X,A,B] give [A,X,B] after A and [B,A,X] after B. Saved entries use the key "ID",
	 * while route maps use "id".
	 */
	private void sort(){//佔存置頂道路
		ArrayList<HashMap<String, String>> ArrayList = mSharedPreferencesModule.getArrayList("CommonlyUsed");
		for (int i = 0; i < ArrayList.size(); i++) {
			for (int j = 0; j < Datas.size(); j++) {
				if(ArrayList.get(i).get("ID").equals(Datas.get(j).get("id")) ){
					HashMap<String, String> map = Datas.get(j);
					Datas.remove(j);
					Datas.add(0, map);
				}
			}
		}
	}

	private void geteagodata(String freewayID){
		// The freeway id, the device type and the device UUID are appended to the incident URL.
		// The request runs through HttpRequest.threadSend, and the callback moves back to the UI
		// thread before it touches any views or lists.
		String geturl = HttpGetURL.GetUrl_EagoURL()+freewayID+"&Device=Android&DeviceID="+GetDeviceUUID();
		Log.e("eagoURL",geturl);
		 HashMap<String, String> headers = new HashMap<String, String>();

		 HttpRequest.Callback callback = new HttpRequest.Callback() {
	            @Override
	            public void Action(final HttpRequest.Result result) {
	            	self.runOnUiThread(new Runnable() {
	            		  @Override
	            		    public void run() {
	            			buttompush = buttompush +1;
							// A null body leaves the previous eagodata in place. A parse error
							// keeps whatever events were added before the failure.
							if (result.body != null) {
								eagodata.clear();
								try {
									// The body is an array of sections. Each section holds its
									// EventList as a string that is parsed again as a JSON array.
									// Each event becomes its own map, which copies the section's
									// dir and start and end section ids.
									JSONArray MapArray = new JSONArray(result.body);
									for (int i = 0; i < MapArray.length(); i++) {
										JSONObject SectionObject = MapArray.getJSONObject(i);
										JSONArray EventListArray = new JSONArray(SectionObject.getString("EventList"));
										for (int j = 0; j < EventListArray.length(); j++) {
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("dir", SectionObject.getString("dir"));
											map.put("sectionId_Start", SectionObject.getString("sectionId_Start"));
											map.put("sectionId_End", SectionObject.getString("sectionId_End"));
											JSONObject EventObject = EventListArray.getJSONObject(j);
											map.put("comment", EventObject.getString("comment"));
											// A cause that is not in the arraycheck list is stored
											// as "255", so the suffix later used to look up
											// condition drawables is always one of the listed ids.
											if(arraycheck(EventObject.getString("mainCause")))
												map.put("mainCause", EventObject.getString("mainCause"));
											else
												map.put("mainCause", "255");
											map.put("order", EventObject.getString("order"));
											map.put("happenedTime", EventObject.getString("happenedTime"));
											eagodata.add(map);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(buttompush == 10){
								Runtime.getRuntime().gc();
								buttompush = 0;
							}
		        			// RealInfosRequest starts after every response, even a failed or empty
		        			// one, so road content still refreshes using whatever eagodata holds.
		        			new RealInfosRequest().execute();
            		  }
            	});

            }
        };

        HttpRequest.threadSend(geturl, "GET", headers, "", HttpGetURL.GetCookie(), callback);
	}
	private void getcameradata(String freewayID){
		// Same request pattern as geteagodata, against the camera endpoint.
		String geturl = HttpGetURL.GetUrl_CameraURL()+freewayID+"&Device=Android&DeviceID="+GetDeviceUUID();
		 HashMap<String, String> headers = new HashMap<String, String>();
		 HttpRequest.Callback callback = new HttpRequest.Callback() {
	            @Override
	            public void Action(final HttpRequest.Result result) {
	            	self.runOnUiThread(new Runnable() {
	            		  @Override
	            		    public void run() {
	            			buttompush = buttompush +1;
							// Each camera object is copied field by field into a string map,
							// whatever keys it has. A null body leaves the old list untouched.
							if (result.body != null) {
								cameradata.clear();
								try {
									JSONArray cameraArray = new JSONArray(result.body);
									for (int i = 0; i < cameraArray.length(); i++) {
										JSONObject CameraObject = cameraArray.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										JSONArray Names = CameraObject.names();
										if(Names != null){
											for (int j = 0; j < Names.length(); j++) {
												String Fieldname = Names.getString(j);
												map.put(Fieldname, CameraObject.getString(Fieldname));
											}
										}
										cameradata.add(map);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						// AngleCheck receives the list after every response, which is the old list
						// when the body was null.
						AngleCheck.setcameradata(cameradata);//放這 data 有資料 					
							if(buttompush == 10){
								Runtime.getRuntime().gc();
								buttompush = 0;
							}
            		  }
            	});

            }
        };
        HttpRequest.threadSend(geturl, "GET", headers, "", HttpGetURL.GetCookie(), callback);	
	}
	/**
	 * Exact string match against a fixed set of cause ids, so a value such as "02" does not match
	 * "2".
	 */
	private boolean arraycheck(String Cause){
		String[] CauseId = { "2",
				"3",
				"4",
				"7",
				"10",
				"13",
				"16",
				"18",
				"24",
				"30",
				"255", };
		for(int i = 0 ; i < CauseId.length; i++){
			if(CauseId[i].equals(Cause))
				return true;
		}
		return false;
	}
	//TimeSorted
	static class MapComparatorAsc implements Comparator<HashMap<String, String>> {
		//clickTime
	    @Override
	    public int compare(HashMap<String, String> firstObject, HashMap<String, String> secondObject) {
	    	// Parses "clickTime" as a double on both sides and puts larger values first. Example:
	    	// compare(5,3) returns -1, so 5 sorts ahead of 3. A missing key makes parsing throw a
	    	// NullPointerException.
	    	double firstVal = Double.parseDouble(firstObject.get("clickTime"));
	    	double secondVal = Double.valueOf(secondObject.get("clickTime"));
	    	if (secondVal > firstVal) {
	    		return 1;
	    	} else if (secondVal < firstVal) {
	    		return -1;
	    	} else {
	    		return 0;
	    	}
	    }
	}
	//HttpRequests
	private class routeRequest extends AsyncHttpRequest{

		public routeRequest() {
			super(String.format(HttpGetURL.GetUrl_Route()));
		}
		@Override
		public void finish(String response) {
			// A response containing "err" anywhere is ignored and the current Datas is kept.
			// Otherwise Datas is cleared and rebuilt from the Id, Name and Order of each element.
			if(!response.contains("err")){
				try {
					Datas.clear();
					JSONArray FreewayArrays = new JSONArray(response);
					for(int i = 0 ; i <FreewayArrays.length() ; i++){
						JSONObject FreewayInfo = FreewayArrays.getJSONObject(i);
						HashMap<String, String> Freewaydata = new HashMap<String, String>();
						Freewaydata.put("id", FreewayInfo.getString("Id"));
						Freewaydata.put("name", FreewayInfo.getString("Name"));
						Freewaydata.put("order", FreewayInfo.getString("Order"));
						Datas.add(Freewaydata);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void updateview() {
			buttompush = buttompush +1;
			try {
				sort();//道路收藏置頂
				FreewaySelectId = new String[Datas.size()];
				FreewayName = new String[Datas.size()] ;
				FreewayBitmap = new Bitmap[Datas.size()] ;
				for(int i = 0 ; i <Datas.size() ; i++){
					FreewaySelectId[i] = Datas.get(i).get("id");
					FreewayName[i] = Datas.get(i).get("name");
					int resId = getResources().getIdentifier(FreewaySelectId[i].toLowerCase(), "drawable", getPackageName());
					FreewayBitmap[i] =  GetBitmap(resId);
				}
				freewayImgAdapter = new FreewayImgAdapter(self);
				RoadList.setAdapter(freewayImgAdapter);
				RoadList.setOnItemClickListener(freewayImgAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(buttompush == 10){
				Runtime.getRuntime().gc();
				buttompush = 0;
			}
			Stop();
		}
	}
	private class NearInterchangeRequest extends AsyncHttpRequest{
		public NearInterchangeRequest(Double UserLong ,Double UserLat ,String freewayID){
			// The URL template is filled with longitude, latitude and freeway id, in that order.
			super(String.format(
					HttpGetURL.GetUrl_NowLocation_NearInterchange(),
					String.valueOf(UserLong), 
					String.valueOf(UserLat),
					freewayID
					));
		}
		@Override
		public void finish(String response) {
			// An empty response keeps the last known interchange.
			if(response.length() > 0)
				NearInterchange = response;
		}
		@Override
		public void updateview() {
			buttompush = buttompush +1;
			if(realInfoAdapter != null){
				// Marks the first row whose left or right interchange id equals NearInterchange
				// and scrolls to the row before it, which is clamped at 0. Only one row is marked,
				// because SetRedBox clears the previous mark.
				for (int i = 0; i < realInfoAdapter.RoadInfos.size() ; i++) {
					Info RoadInfo = realInfoAdapter.RoadInfos.get(i);
					if(RoadInfo.FreewayIDRight.compareTo(NearInterchange) == 0 ||RoadInfo.FreewayIDLeft.compareTo(NearInterchange) == 0){
						realInfoAdapter.SetRedBox(i);
						realInfoAdapter.notifyDataSetChanged();
						ListLvs.setSelection(i > 0 ? i - 1: 0);
						break;
					}
				}
			}
			// The first response replaces the "Normal" GPSTracker with one in "GPS" mode and stops
			// the old one. Later responses skip this step.
			if(GPS_One == true){
				GPS_One = false;
				if(gps !=null)
					gps.stopUsingGPS();
				gps = new GPSTracker(FreewaySelect2.this,"GPS");
			}
			if(buttompush == 10){
				Runtime.getRuntime().gc();
				buttompush = 0;
			}
			Stop();
		}
	
	}
	private class RealInfosRequest extends AsyncHttpRequestGzip{
		/**
		 * finish fills KeepRoadInfos, and updateview consumes it. LeftDir takes field 11 of the
		 * last interchange that matched a left id, and it drives the direction labels.
		 */
		ArrayList<Info> KeepRoadInfos = new ArrayList<Info>();
		String UpDateTime,LeftDir = "";
		public RealInfosRequest() {
			super(String.format(
					HttpGetURL.GetUrl_RoadContent(),SelectFreeway					
					));
		}
		@Override
		public void finish(String response) {
			// The response is the records before "&" and the update time after it. Records are
			// separated by "|", and their fields by ",": [0] county, [1] right interchange id, [2]
			// left interchange id, [3] weather code, [8] right speed, [9] left speed. Example:
			// "C1,I10,I20,1,...,95,72|...&<day> <time>".
			if(!response.contains("err")){
				KeepRoadInfos = new ArrayList<Info>();
				ArrayList<HashMap<Integer, Object>> Interchanges =InterChanges.foundInterChangeByFreewayId(SelectFreeway);//取交流道
				ArrayList<HashMap<Integer, Object>> CCTVs = FreewayCCTVs.foundCCTVsByFreewayId(SelectFreeway);
				String RoadInfoData[] = response.split("&"); 
				UpDateTime = RoadInfoData[1];
				String[] Info = RoadInfoData[0].split("\\|");
				for (int i = 0; i < Info.length; i++) {
					String RoadContent[] = Info[i].split(",");
					Info Condition = new Info();
					String CrossFreewayId = "" ;
					String CrossSectionId = "";
					// Interchanges are matched on key 4. A right match also supplies the name from
					// key 5, the mileage from key 8 in metres, and the cross-freeway and section
					// ids from keys 9 and 10. Example: 12345 becomes "12.345 KM".
					for (int j = 0; j < Interchanges.size(); j++) {
						HashMap<Integer, Object> Interchange = Interchanges.get(j);
						if(Interchange.get(4).toString().compareTo(RoadContent[2]) ==0){
							Condition.FreewayIDLeft = (String) Interchange.get(4);
							LeftDir = (String) Interchange.get(11);
						}
						if( Interchange.get(4).toString().compareTo(RoadContent[1]) ==0){
							Condition.FreewayIDRight = (String) Interchange.get(4);
							Condition.FreewayName = (String) Interchange.get(5);
							Condition.FreewayMiles = String.valueOf((Integer) Interchange.get(8) / 1000.0)+" KM";
							CrossFreewayId = (String) Interchange.get(9);//跨急快流道
							CrossSectionId = (String) Interchange.get(10);//跨急快流道
						}
					}
					Condition.CountyId = RoadContent[0];
					Condition.WeatherType = Integer.valueOf(RoadContent[3]);
					Condition.RightSpeed = Integer.valueOf(RoadContent[8]);
					Condition.LeftSpeed = Integer.valueOf(RoadContent[9]);
					// Incident counts start at 0 here rather than the -1 the constructor sets, so
					// a row with no matched events hides both condition icons.
					Condition.Right_condition_number = 0;
					Condition.Right_condition_cause = "";
					Condition.Left_condition_number = 0;
					Condition.Left_condition_cause = "";
					// The cross-freeway id is turned into its index in FreewaySelectId.
					// CrossFreewayCheck 1 marks a row with a crossing freeway. If no route
					// matches, the row keeps -1 and 0.
					if(CrossFreewayId != null  && CrossFreewayId.length() >0 ){
						for (int j = 0; j < FreewaySelectId.length ; j++) {				
							if(FreewaySelectId[j].compareTo(CrossFreewayId) == 0 ){
								Condition.CrossFreewayId = j;
								Condition.CrossFreewayCheck = 1;
								Condition.CrossSectionId = CrossSectionId;
								break;
							}
						}
					}

					// Camera ids default to the record's own interchange ids. A show flag is set
					// only when some camera entry has a matching key 1, and the loop stops early
					// once both sides are found.
					Condition.isRightCCTVId = RoadContent[1];
					Condition.isLeftCCTVId = RoadContent[2];
					boolean CCTV_Right = false;
					boolean CCTV_Left = false;
					for (HashMap<Integer, Object> CCTV : CCTVs) {
						if(RoadContent[1].compareTo((String)CCTV.get(1)) ==0){
							CCTV_Right = true;
						}
						if(RoadContent[2].compareTo((String)CCTV.get(1)) ==0){
							CCTV_Left = true;	
						}
						if(CCTV_Right && CCTV_Left)
							break;
					}
					Condition.isShowCCTV_Right = CCTV_Right;
					Condition.isShowCCTV_Left = CCTV_Left;
					KeepRoadInfos.add(Condition);
				}
			}
		}
		@Override
		public void updateview() {
			buttompush = buttompush +1;
			try {
				// Only the second space-separated token of the update time is shown after the
				// label.
				String[] UpDateTimes = UpDateTime.split(" ");
				
				TitleUpDateTv.setText(getString(R.string.UpDate)+UpDateTimes[1]);
				TitleUpDateTv.setVisibility(View.VISIBLE);
				// N or S select one pair of direction labels, and E or W select the other. Any
				// other value leaves the labels as they were.
				switch(LeftDir){
				case "N": case "S" :
						LeftTv.setText("南下");
						RightTv.setText("北上");
						break;
				case "E": case "W" :
						LeftTv.setText("向東");
						RightTv.setText("向西");
						break;
				}
				AllRoadInfos = new ArrayList<Info>();
				// Iterates backwards, so AllRoadInfos is the reverse of the response order. N and
				// W events match a row's right id on sectionId_Start, and S and E events match its
				// left id on sectionId_End. Every match is counted, but only the cause with the
				// smallest order below 1000 is kept. Example: right-side orders 3 and 1 give count
				// 2 and the cause of order 1.
				for(int i = KeepRoadInfos.size()-1 ; i>=0 ; i--){
					if(!eagodata.isEmpty()){				
						String CauseLeft = "";
						String CauseRight = "";
						int OrderLeft = 1000;
						int OrderRight = 1000;
						int OrderSumCount_Left = 0;
						int OrderSumCount_Right = 0;
						for(int j = 0 ;j< eagodata.size() ; j++){
							switch(eagodata.get(j).get("dir")){
								case "N" : case "W":
										if(eagodata.get(j).get("sectionId_Start").equals(KeepRoadInfos.get(i).FreewayIDRight) ){
											OrderSumCount_Right = OrderSumCount_Right+1;
											if(OrderRight > Integer.parseInt(eagodata.get(j).get("order"))  ){//取最大優先序。
												OrderRight = Integer.parseInt(eagodata.get(j).get("order"));
												CauseRight = eagodata.get(j).get("mainCause");
											}
										}                                     
										break; 
								case "S" : case "E":
												if(eagodata.get(j).get("sectionId_End").equals(KeepRoadInfos.get(i).FreewayIDLeft) ){
													OrderSumCount_Left = OrderSumCount_Left+1;
													if(OrderLeft > Integer.parseInt(eagodata.get(j).get("order"))){
														OrderLeft = Integer.parseInt(eagodata.get(j).get("order"));
														CauseLeft = eagodata.get(j).get("mainCause");
													}
												}
										break;
							}
						}
						if(OrderSumCount_Left > 0){//左邊的ID，是上游的ID
							KeepRoadInfos.get(i).Left_condition_number = OrderSumCount_Left;
							KeepRoadInfos.get(i).Left_condition_cause = CauseLeft;
						}
						if(OrderSumCount_Right > 0){
							KeepRoadInfos.get(i).Right_condition_number = OrderSumCount_Right;
							KeepRoadInfos.get(i).Right_condition_cause = CauseRight;
						}
					}
					AllRoadInfos.add(KeepRoadInfos.get(i));//順序反轉
				}
				// Shifts each row's camera flags and ids down from the row above, and row 0 gets
				// none. Walking from the end is needed so that a source row is copied before it is
				// overwritten.
				for (int i = AllRoadInfos.size() - 1; i >= 0; i--) {
					if (i == 0) {
						AllRoadInfos.get(i).isShowCCTV_Left = false;
						AllRoadInfos.get(i).isShowCCTV_Right = false;
						AllRoadInfos.get(i).isLeftCCTVId = "";
						AllRoadInfos.get(i).isRightCCTVId = "";
					} else {
						AllRoadInfos.get(i).isShowCCTV_Left = AllRoadInfos
								.get(i - 1).isShowCCTV_Left;
						AllRoadInfos.get(i).isShowCCTV_Right = AllRoadInfos
								.get(i - 1).isShowCCTV_Right;
						AllRoadInfos.get(i).isLeftCCTVId = AllRoadInfos
								.get(i - 1).isLeftCCTVId;
						AllRoadInfos.get(i).isRightCCTVId = AllRoadInfos
								.get(i - 1).isRightCCTVId;
					}
				}
				// The adapter switches to the new list. The user's nearest interchange is then
				// requested with the latest non-zero fix, and that request marks a row.
				realInfoAdapter.RoadInfos = AllRoadInfos;
				realInfoAdapter.notifyDataSetChanged();
				if(gps.getLatitude() != 0.0  && gps.getLongitude() != 0.0 ){
					UserLat = gps.getLatitude();
					UserLong = gps.getLongitude();
				}
    			if(UserLat != 0.0 && UserLong != 0.0){
    				new NearInterchangeRequest(UserLong,UserLat,SelectFreeway).execute();
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(buttompush == 10){
				Runtime.getRuntime().gc();
				buttompush = 0;
			}
			Stop();
		}
	}

	
	//AdapterList
	private class Info{	
		/**
		 * Negative speeds and a weather code of -1 mean no data. CrossFreewayCheck packs two
		 * flags: 1 means a crossing freeway, and 2 is added for the nearest-interchange box. Its
		 * values 0 to 3 select the bag_item_ background.
		 */
		int  WeatherType , RightSpeed ,LeftSpeed,CrossFreewayId,CrossFreewayCheck,Right_condition_number,Left_condition_number;
		String FreewayIDRight,FreewayIDLeft,FreewayName, FreewayMiles,isRightCCTVId,isLeftCCTVId,CountyId,CrossSectionId,Right_condition_cause,Left_condition_cause;
		boolean isShowCCTV_Right,isShowCCTV_Left;
		Info(){
			WeatherType =-1;
			CountyId = "";
			RightSpeed = -1;
			LeftSpeed = -1;		
			FreewayIDRight = "";
			FreewayIDLeft = "";
			FreewayName = "";
			FreewayMiles = "";	
			CrossFreewayId = -1;
			CrossFreewayCheck = 0;
			CrossSectionId = "";
			isShowCCTV_Right = false;
			isShowCCTV_Left = false;
			isRightCCTVId = "";
			isLeftCCTVId = "";
			Right_condition_number = -1;
			Left_condition_number = -1;	
			Right_condition_cause = "";
			Left_condition_cause = "";
		}
		
	}
	private class RealInfoAdapter extends BaseAdapter{
		Context ctx;
		ArrayList<Info> RoadInfos = new ArrayList<Info>();
		int isSelect = -1; 
		public RealInfoAdapter(Context _ctx) {
			ctx = _ctx;	
			// Starts with four placeholder rows so the list has content while loading. Row 0 has
			// no speeds, and rows 1 to 3 take FreewaySpeeds[0..2], so the resource array needs at
			// least three entries.
			for (int i = 0; i < 4 ; i++) {
				Info Condition = new Info();
				Condition.FreewayName = "載入中...";
				if(i > 0){
					Condition.RightSpeed = FreewaySpeeds[i-1];
					Condition.LeftSpeed = FreewaySpeeds[i-1];
				}
				RoadInfos.add(Condition);
			}
		}
		public void SetRedBox(int pos){
			// Subtracts 2 from any row still carrying the box, then adds 2 to pos. Example: an old
			// row goes from 3 to 1, and the new row goes from 0 to 2 or from 1 to 3.
			for (int j = 0; j < RoadInfos.size(); j++) {//移除舊的box
				if(RoadInfos.get(j).CrossFreewayCheck > 1)
					RoadInfos.get(j).CrossFreewayCheck = RoadInfos.get(j).CrossFreewayCheck-2;
			}
			RoadInfos.get(pos).CrossFreewayCheck = RoadInfos.get(pos).CrossFreewayCheck + 2;
		}
		@Override
		public int getCount() {
			return RoadInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return RoadInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			LinearLayout ll_freeway = null;
			if(convertView != null)
				ll_freeway =(LinearLayout) convertView;
			else
				ll_freeway =(LinearLayout) LinearLayout.inflate(ctx, R.layout.item_freeway, null);	
			LinearLayout SpeedLayout = (LinearLayout) ll_freeway.findViewById(R.id.SpeedLayout);
			ImageView ItemBagImg = (ImageView) ll_freeway.findViewById(R.id.ItemBagImg);
			//Cctv
			ImageView SouthCCTVImg = (ImageView) ll_freeway.findViewById(R.id.SouthCCTVImg);
			ImageView NorthCCTVImg = (ImageView) ll_freeway.findViewById(R.id.NorthCCTVImg);
			//Interchage
			ImageView FreewayImg = (ImageView)ll_freeway.findViewById(R.id.FreewayImg);
			ImageView WeatherImg = (ImageView) ll_freeway.findViewById(R.id.WeatherImg);
			ImageView LeftImg = (ImageView) ll_freeway.findViewById(R.id.LeftImg);//南下左:_Left
			ImageView RightImg = (ImageView) ll_freeway.findViewById(R.id.RightImg);
			//Condition
			ImageView LeftConditionsImg = (ImageView)ll_freeway.findViewById(R.id.LeftConditionsImg);
			ImageView RightConditionsImg = (ImageView) ll_freeway.findViewById(R.id.RightConditionsImg);
			//Info
			TextView FreewayNameTv = (TextView)ll_freeway.findViewById(R.id.FreewayNameTv);
			TextView FreewayMilesTv = (TextView)ll_freeway.findViewById(R.id.FreewayMilesTv);
			TextView RightSpeedTv = (TextView)ll_freeway.findViewById(R.id.RightSpeedTv);
			TextView LeftSpeedTv = (TextView)ll_freeway.findViewById(R.id.LeftSpeedTv);
		try {
			// Each click listener below copies isSelect into its own field when it is created, so
			// every listener keeps the position this row was bound at.
			isSelect = position;
			// Row 0 hides its speed boxes, because the speeds shown for a row apply to the stretch
			// from the row above.
			if(position == 0)
				SpeedLayout.setVisibility(View.GONE);
			else
				SpeedLayout.setVisibility(View.VISIBLE);
			Info RoadInfo = RoadInfos.get(position);	
			FreewayNameTv.setText(RoadInfo.FreewayName);
			FreewayMilesTv.setText(RoadInfo.FreewayMiles);
			int LeftSpeed = RoadInfo.LeftSpeed;
			int RightSpeed = RoadInfo.RightSpeed;
			// Colour bands: 80 and above is green, 60 to 79 is yellow, 0 to 59 is red, and a
			// negative value is gray with "--". Example: 72 shows as yellow.
			if(LeftSpeed  >= 80){
				LeftSpeedTv.setBackgroundResource(R.drawable.south_green);
				LeftSpeedTv.setText(""+LeftSpeed);
			}else if(LeftSpeed  >= 60){
			 		LeftSpeedTv.setBackgroundResource(R.drawable.south_yellow);
			 		LeftSpeedTv.setText(""+LeftSpeed);
			}else if(LeftSpeed  >= 0){
				LeftSpeedTv.setBackgroundResource(R.drawable.south_red);
				LeftSpeedTv.setText(""+LeftSpeed);
			}else{
				LeftSpeedTv.setBackgroundResource(R.drawable.south_gray);
				LeftSpeedTv.setText("--");
			}
			if(RightSpeed  >= 80){
				RightSpeedTv.setBackgroundResource(R.drawable.north_green);
				RightSpeedTv.setText(""+RightSpeed);
			}else if(RightSpeed  >= 60){
				RightSpeedTv.setBackgroundResource(R.drawable.north_yellow);
				RightSpeedTv.setText(""+RightSpeed);
			}else if(RightSpeed  >= 0){
				RightSpeedTv.setBackgroundResource(R.drawable.north_red);
				RightSpeedTv.setText(""+RightSpeed);
			}else{
				RightSpeedTv.setBackgroundResource(R.drawable.north_gray);
				RightSpeedTv.setText("--");
			}
		switch(RoadInfo.WeatherType){
			case 1: case 24: //clear
				WeatherImg.setImageBitmap(WeatherBitmap[0]);
				WeatherImg.setVisibility(View.VISIBLE);
				break;
			case 2: case 3: case 4: case 25: case 26: case 27: //cloudy
				WeatherImg.setImageBitmap(WeatherBitmap[3]);
				WeatherImg.setVisibility(View.VISIBLE);
				break;
			case 5: case 6: case 7: case 28: //overcast
				WeatherImg.setImageBitmap(WeatherBitmap[4]);
				WeatherImg.setVisibility(View.VISIBLE);
				break;
			case 8: case 9: case 10 :  case 12:case 15: case 16: case 18: case 19: case 20: case 21: case 29: case 32: case 33: case 34: case 35: case 36:
				WeatherImg.setImageBitmap(WeatherBitmap[1]);
				WeatherImg.setVisibility(View.VISIBLE);
				break;
			case 11: case 13:  case 14:  case 17: case 22: case 23: case 30: case 31: case 37: case 38: case 39: case 40: case 41: case 42:
				WeatherImg.setImageBitmap(WeatherBitmap[2]);
				WeatherImg.setVisibility(View.VISIBLE);
				break;
			// Any code outside the listed groups, including the -1 default, hides the weather icon
			// while keeping its space.
			default:
				WeatherImg.setImageBitmap(null);
				WeatherImg.setVisibility(View.INVISIBLE);
				break;
		}
	    // A count of 0 hides the icon. A count of 1 looks up "condition" plus the cause, and any
	    // other count, including the -1 of placeholder rows, looks up "conditions" plus the cause.
	    switch(RoadInfo.Left_condition_number){
		case 0:
			LeftConditionsImg.setVisibility(View.GONE);
			break;

		case 1:
			LeftConditionsImg.setVisibility(View.VISIBLE);
			int LeftConditionId = 	getResources().getIdentifier("condition"+RoadInfo.Left_condition_cause,"drawable",getPackageName());
			LeftConditionsImg.setImageResource(LeftConditionId);
			break;
		default:
			LeftConditionsImg.setVisibility(View.VISIBLE);
			int LeftConditionsId = 	getResources().getIdentifier("conditions"+RoadInfo.Left_condition_cause,"drawable",getPackageName());
			LeftConditionsImg.setImageResource(LeftConditionsId);			
			break;
	    }

	    switch(RoadInfo.Right_condition_number){
		case 0:
			RightConditionsImg.setVisibility(View.GONE);
			break;

		case 1:			
			RightConditionsImg.setVisibility(View.VISIBLE);
			int RightConditionId = 	getResources().getIdentifier("condition"+RoadInfo.Right_condition_cause,"drawable",getPackageName());
			RightConditionsImg.setImageResource(RightConditionId);
			break;
		default:
			RightConditionsImg.setVisibility(View.VISIBLE);
		    int RightConditionsId = 	getResources().getIdentifier("conditions"+RoadInfo.Right_condition_cause,"drawable",getPackageName());
		    RightConditionsImg.setImageResource(RightConditionsId);
		    break;
	    }

			// bag_item_<CrossFreewayCheck>
			int ItemBagId = 	    getResources().getIdentifier("bag_item_"+String.valueOf(RoadInfo.CrossFreewayCheck),"drawable",getPackageName());
			ItemBagImg.setBackgroundResource(ItemBagId);

			// An even value means there is no crossing freeway, so the icon and both arrows are
			// hidden. An odd value shows the crossing freeway's icon from FreewayBitmap.
			if(RoadInfo.CrossFreewayCheck%2 == 0 ){
				FreewayImg.setImageBitmap(null);
				FreewayImg.setVisibility(View.INVISIBLE);
				LeftImg.setVisibility(View.GONE);
				RightImg.setVisibility(View.GONE);
			}else{
				FreewayImg.setImageBitmap(FreewayBitmap[RoadInfo.CrossFreewayId]);
				FreewayImg.setVisibility(View.VISIBLE);
				LeftImg.setVisibility(View.VISIBLE);
				RightImg.setVisibility(View.VISIBLE);
			}


		// The left camera flag drives the south icon, and the right flag drives the north icon.
		if(RoadInfo.isShowCCTV_Left)
			SouthCCTVImg.setVisibility(View.VISIBLE);
		else
			SouthCCTVImg.setVisibility(View.GONE);
		if(RoadInfo.isShowCCTV_Right)
			NorthCCTVImg.setVisibility(View.VISIBLE);
		else
			NorthCCTVImg.setVisibility(View.GONE);	
		// Opens Conditions with every incident, the side, this row's left id, the speed and the
		// weather at both ends. The left side takes its start weather from the row above, and the
		// right side takes its end weather from it.
		LeftConditionsImg.setOnClickListener(new ImageView.OnClickListener() {
				int isSelectLeft = isSelect;
					@Override
					public void onClick(View v) {
	            		Bundle bundles = new Bundle();
	                    bundles.putSerializable("arrayList", eagodata);
	                    bundles.putString("dir","left");
	                    bundles.putString("check", RoadInfos.get(isSelectLeft).FreewayIDLeft);
	                    bundles.putString("title", TitleTv.getText().toString());
						bundles.putString("SelectFreeway", SelectFreeway);
						bundles.putInt("Speed", RoadInfos.get(isSelectLeft).LeftSpeed);
					    bundles.putInt("Start_weather", RoadInfos.get(isSelectLeft-1).WeatherType);//isSelectLeft往上游，所以 -1
					    bundles.putInt("End_weather", RoadInfos.get(isSelectLeft).WeatherType);
	                    Intent searchIntent = new Intent();
	                    searchIntent.putExtras(bundles);
	                    searchIntent.setClass(FreewaySelect2.this, Conditions.class);
	            		startActivity(searchIntent);
					}
		});
		RightConditionsImg.setOnClickListener(new ImageView.OnClickListener() {
			int isSelectright = isSelect;
	        @Override
	        public void onClick(View v) {
	        		Bundle bundles = new Bundle();
	                bundles.putSerializable("arrayList", eagodata);
	                bundles.putString("dir","right");
	                bundles.putString("check", RoadInfos.get(isSelectright).FreewayIDRight);
	                bundles.putString("title", TitleTv.getText().toString());
					bundles.putString("SelectFreeway", SelectFreeway);
					bundles.putInt("Speed", RoadInfos.get(isSelectright).RightSpeed);
					bundles.putInt("Start_weather", RoadInfos.get(isSelectright).WeatherType);//北上方向，isSelectright為上游，所以不用改
					bundles.putInt("End_weather", RoadInfos.get(isSelectright-1).WeatherType);
					Intent searchIntent = new Intent();
	                searchIntent.putExtras(bundles);
	                searchIntent.setClass(FreewaySelect2.this, Conditions.class);
	        		startActivity(searchIntent);
	        }
	        });
		// Opens the weather screen for the county of the bound row.
		WeatherImg.setOnClickListener(new ImageView.OnClickListener() {
		int isSelectWeather = isSelect;
        @Override
        public void onClick(View v) {
        	Info RoadInfo = RoadInfos.get(isSelectWeather);
        	SendInformatToNext(RoadInfo.CountyId);
        }
        });
		
		// Each camera icon opens the video screen for the single camera id stored on its side of
		// the bound row.
		SouthCCTVImg.setOnClickListener(new ImageView.OnClickListener() {
			int isCCTV_Select = isSelect;
			@Override
			public void onClick(View v) {
				Info RoadInfo = RoadInfos.get(isCCTV_Select);
				SendInformatToNext(new String [] {RoadInfo.isLeftCCTVId});
			}
		});
		NorthCCTVImg.setOnClickListener(new ImageView.OnClickListener() {
			int isCCTV_Select = isSelect;
			@Override
			public void onClick(View v) {
				Info RoadInfo = RoadInfos.get(isCCTV_Select);
				SendInformatToNext(new String [] {RoadInfo.isRightCCTVId});
			}
		});
		// The crossing-freeway icon and both arrows switch the detail view to that freeway. The
		// adapter is kept, so the old rows stay until RealInfosRequest replaces them.
		FreewayImg.setOnClickListener(new ImageView.OnClickListener() {
			int isFreeway_Select = isSelect;
			@Override
			public void onClick(View v) {
				Info RoadInfo = RoadInfos.get(isFreeway_Select);
				SetFreewaySelect(RoadInfo.CrossFreewayId); 
			}
		});
		LeftImg.setOnClickListener(new ImageView.OnClickListener() {
			int isFreeway_Select = isSelect;
			@Override
			public void onClick(View v) {
				Info RoadInfo = RoadInfos.get(isFreeway_Select);
				SetFreewaySelect(RoadInfo.CrossFreewayId);
			}
		});
		RightImg.setOnClickListener(new ImageView.OnClickListener() {
			int isFreeway_Select = isSelect;
			@Override
			public void onClick(View v) {
				Info RoadInfo = RoadInfos.get(isFreeway_Select);
				SetFreewaySelect(RoadInfo.CrossFreewayId);
			}
		});
        }catch (Exception e) {
        	// A binding failure is only logged, and the row is returned with whatever was bound
        	// before the failure.
        	Log.e("listView", "error");
		}
			return ll_freeway;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
	private class FreewayImgAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		Context ctx;
		public FreewayImgAdapter(Context _ctx){
			ctx = _ctx;
		}

		@Override
		public int getCount() {
			// Both the count and the icons come from arrays that routeRequest.updateview rebuilds,
			// and the names come from Datas in the same order.
			return FreewaySelectId.length;
		}

		@Override
		public Object getItem(int position) {
			return FreewaySelectId[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll_road;
			if(convertView == null){
				ll_road =(LinearLayout) LinearLayout.inflate(ctx, R.layout.img_freeway, null);
			    // Only newly inflated rows get the minimum height, and recycled rows already have
			    // it.
			    ll_road.setMinimumHeight(BottomHeight); 
			} else{
				ll_road = (LinearLayout) convertView;
			}
			ImageView RoadIcon = (ImageView) ll_road .findViewById(R.id.RoadIcon);
			RoadIcon.setImageBitmap(FreewayBitmap[position]);
			TextView Roadname = (TextView) ll_road.findViewById(R.id.Roadname);
			Roadname.setText(Datas.get(position).get("name"));
			return ll_road;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Enters detail mode with a fresh placeholder adapter. It then loads the freeway and
			// starts the service, the receiver and the tick runnable, which onPause and the back
			// handlers undo.
			FreewaySelectLayout.setVisibility(View.GONE);
			AdEvent();
			ListLayouts.setVisibility(View.VISIBLE);
			TitleImage.setVisibility(View.VISIBLE);
			TitleLeftBtn.setVisibility(View.VISIBLE);
			realInfoAdapter = new RealInfoAdapter(self);
			ListLvs.setAdapter(realInfoAdapter);
			
			SetFreewaySelect(position);
			StartService();
			IntentFilter filter = new IntentFilter("tms.tw.publictransit.FreewayInformationHD.ANGLEINFORMATION");
			angleReceiver = new AngleReceiver();
			registerReceiver(angleReceiver, filter);
			handler.postDelayed(UpDateRunnable, 0);
			
			// Moves the chosen id to the end of "CommonlyUsed", or appends it if missing, so
			// sort() puts it first next time. Example: [A,B,C] with B chosen becomes [A,C,B].
			ArrayList<HashMap<String, String>> Arraylist = mSharedPreferencesModule.getArrayList("CommonlyUsed");
			boolean Ischecked = false;
			if (Arraylist.size()!=0) {
				for (int i = 0; i < Arraylist.size(); i++) {
					if (Arraylist.get(i).get("ID").equals(FreewaySelectId[position])) {
						Arraylist.remove(i);
						HashMap<String, String> IdMap = new HashMap<String, String>();
						IdMap.put("ID", FreewaySelectId[position]);
						Arraylist.add(IdMap);
						Ischecked = true;
						break;
					}
				}
			}
			if (Ischecked ==false) {
				HashMap<String, String> IdMap = new HashMap<String, String>();
				IdMap.put("ID", FreewaySelectId[position]);
				Arraylist.add(IdMap);
			}
			mSharedPreferencesModule.putArrayList("CommonlyUsed", Arraylist);
		}
	}

    public class AngleReceiver extends BroadcastReceiver{
    	
		@Override
		public void onReceive(Context arg0, Intent intent) {

			String type = intent.getStringExtra("Type");
			String SpeedLimit = intent.getStringExtra("SpeedLimit");
			String UserSpeed = intent.getStringExtra("UserSpeed");
			String distance = intent.getStringExtra("distance");
			// Both speeds are parsed as doubles, so non-numeric or missing extras throw here. An
			// over-limit speed turns the text red.
			if(Double.valueOf(UserSpeed) > Double.valueOf(SpeedLimit))
				UserSpeedTv.setTextColor(getResources().getColor(R.color.red));
			else
				UserSpeedTv.setTextColor(getResources().getColor(R.color.white));
			// "updata" refreshes the speed only while the mask is showing. "play" shows the mask,
			// locks the drawer and, when the "Voice" setting is "1", announces the limit. "clear"
			// hides the mask after two seconds.
			switch (type){
			case "updata":
					if(MaskLayout.getVisibility() == View.VISIBLE){
						UserSpeedTv.setText(UserSpeed);
					}
				break;
			case "play":
				LimitSpeedTv.setText(SpeedLimit);
				UserSpeedTv.setText(UserSpeed);
					MaskLayout.setVisibility(View.VISIBLE);
					mSlideHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					SildeBtnCheck = false;
				if(log_Manager.getIntance(self).getString("Voice").equals("1")) {
					muteAudioFocus(self, true);
					if (TTS_check) {
						// Builds the spoken sentence from the distance and the limit. QUEUE_FLUSH
						// drops any speech still pending.
						String s = "前方"+ distance +"公尺有測速照相，限速" + SpeedLimit + "公里";
						tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);// 播放当前输入的内容

					}else {
						playSound(SpeedLimit);
					}
                    // Gives audio focus back six seconds after it was taken for the prompt.
                    CountDownTimer();
				}
				break;
			case "clear":
				CountDownTimer2();
				break;
			}
			
		}
    	
    }
	private void setSound_Source() {
		// Preloads the seven limit clips. load is asynchronous, so a prompt that arrives before a
		// clip has loaded plays nothing.
		source110 = spool.load(self, R.raw.limit_110kmh, 1);
		source100 = spool.load(self, R.raw.limit_100kmh, 1);
		source90 = spool.load(self, R.raw.limit_90kmh, 1);
		source80 = spool.load(self, R.raw.limit_80kmh, 1);
		source70 = spool.load(self, R.raw.limit_70kmh, 1);
		source60 = spool.load(self, R.raw.limit_60kmh, 1);
		source50 = spool.load(self, R.raw.limit_50kmh, 1);
	}
	private void playSound(String speedLimit) {
		// Only the seven listed limits have clips, and any other value stays silent. The arguments
		// are full volume on both channels, priority 0, no loop and normal rate.
		switch (speedLimit) {
		case "110":
			spool.play(source110, 1, 1, 0, 0, 1);
			break;
		case "100":
			spool.play(source100, 1, 1, 0, 0, 1);
			break;
		case "90":
			spool.play(source90, 1, 1, 0, 0, 1);
			break;
		case "80":
			spool.play(source80, 1, 1, 0, 0, 1);
			break;
		case "70":
			spool.play(source70, 1, 1, 0, 0, 1);
			break;
		case "60":
			spool.play(source60, 1, 1, 0, 0, 1);
			break;
		case "50":
			spool.play(source50, 1, 1, 0, 0, 1);
			break;
		}
	}

	/**
	 * Requesting transient focus on the music stream asks other players to pause or duck. Passing
	 * false abandons it. The result reports whether the request was granted, and a null context
	 * returns false.
	 */
	public static boolean muteAudioFocus(Context context, boolean bMute) {
		if (context == null) {
			Log.d("ANDROID_LAB", "context is null.");
			return false;
		}
		boolean bool = false;
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (bMute) {
			int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		} else {
			int result = am.abandonAudioFocus(null);
			bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
		Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result="
				+ bool);
		return bool;
	}
	private void CountDownTimer() {
	    // Only onFinish matters; the ticks are empty.
	    CountDownTimer timer = new CountDownTimer(6000, 1000) {
	        public void onTick(long millisUntilFinished) {
	        }
	        public void onFinish() {
	        	muteAudioFocus(self,false);
	        }
	    };
	   timer.start();
	}
	 private void CountDownTimer2() {
		    CountDownTimer timer = new CountDownTimer(2000, 1000) {
		        public void onTick(long millisUntilFinished) {
		        }
		        public void onFinish() {
		        		if(MaskLayout.getVisibility() == View.VISIBLE){
							MaskLayout.setVisibility(View.GONE);
							mSlideHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							SildeBtnCheck = true;
						}
		        }
		    };
		   timer.start();
	    }
	public void StartService(){
		// Checks for the service by class name before starting it, so re-entering detail mode does
		// not start a second copy.
		boolean isServiceRunning  = isServiceRunning(FreewaySelect2.this, "tms.tw.publictransit.FreewayInformationHD.AngleCheck");
		if (!isServiceRunning) {
			Anglecheck = new Intent(FreewaySelect2.this, AngleCheck.class);
			startService(Anglecheck);
		}
	}
	public void StopService(){
		boolean isServiceRunning  = isServiceRunning(FreewaySelect2.this, "tms.tw.publictransit.FreewayInformationHD.AngleCheck");
		if (isServiceRunning) {
			// The Intent is rebuilt if this instance never started the service, so a service that
			// is already running can still be stopped.
			if (Anglecheck == null) {
				Anglecheck = new Intent(FreewaySelect2.this, AngleCheck.class);				
			}
			stopService(Anglecheck);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Request code 1 restarts location only when both location permissions are granted. The
		// mode is chosen the same way GPS_One chooses it elsewhere.
		switch(requestCode){
		case 1:
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
				//開啟位置
				if (GPS_One == true) {
					gps.getGPSLocation("Normal");
				}else {
					gps.getGPSLocation("GPS");
				}
			}
			break;
		}
	}
}
