/*
 * Shows a five-day weather forecast for one county, with a large panel for the selected day above
 * a row of five day buttons. onCreate reads an optional CountyId from the launching intent, builds
 * the views and cached icons, and starts a location tracker. onResume then takes one of two paths.
 * With no id, it asks the server for one from the device coordinates through CountyIdRequest,
 * which chains into WeatherRequest; with an id, it looks up the county name and fetches the
 * forecast directly. WeatherRequest parses a pipe-and-comma text reply into weatherData and fills
 * the day row, copying day 0 into the panel, and tapping a day button copies that day into the
 * panel.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tms.tw.webkit.AsyncHttpRequest;
import tms.tw.webkit.AsyncHttpRequestGzip;

public class WeatherDesc extends MainActivity_new{
	/**
	 * Five decoded icons, indexed 0 to 4, shared by every forecast slot; CreateWidget fills them
	 * and onDestroy recycles each one.
	 */
	Bitmap WeatherBitmap[] = new Bitmap[5];
	
	ImageView TitleLeftBtn;
	
	ImageView WeatherImg;
	
	/**
	 * WeatherListImgs, DaysListTvs, TempListTvs and WeatherBtns are parallel arrays: index i in
	 * each belongs to the same forecast day, so the click handler copies between them using one
	 * position.
	 */
	ImageView WeatherListImgs[] = new ImageView[5];
	TextView CountyNameTv;
	TextView DaysTv;
	TextView TempTv;
	TextView SynopticTv;
	TextView DaysListTvs[] = new TextView[5];
	TextView TempListTvs[] = new TextView[5];
	
	LinearLayout WeatherBtns[] = new LinearLayout[5];
	
	// GPS
	GPSTracker gps;
	/**
	 * Read in onResume; a value of exactly 0 in either coordinate is treated as having no fix, and
	 * the county lookup is skipped.
	 */
	double UserLat, UserLong;
	
	/**
	 * One entry per "|"-separated record of the forecast reply; only indexes 0 to 4 are displayed.
	 */
	WeatherData weatherData[] = new WeatherData[7];
	
	// weeksArray dataStore
	String[] WeeksArray;
	
	/**
	 * Empty means the county is not yet known, which makes onResume resolve it from the location;
	 * CountyIdRequest stores the server reply here.
	 */
	String CountyId = "";
	String CountyName = "";
	
	/**
	 * Set to "1" when the page was opened without extras; then the back key and the title button
	 * go to FreewaySelect2 instead of finishing.
	 */
	String Pagejudgment = "0";
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);
		
		// Index 7 is used as the label for today, and indexes 0 to 6 are chosen by Calendar day of
		// week minus one (Sunday is 0), so the array needs at least eight entries.
		WeeksArray = getResources().getStringArray(R.array.WeeksArray);
		
		// 是否為其他頁面傳過來
		try{
			// getExtras() returns null when nothing was passed, and the resulting exception marks
			// the page as opened directly; a bundle without the key leaves CountyId empty.
			Bundle getCountyId = getIntent().getExtras();
			CountyId = getCountyId.getString("CountyId", "");
		}catch(Exception e){
			Pagejudgment = "1";
		}
		
		// CreateWidget must run before SetEvent, because SetEvent attaches listeners to the views
		// that CreateWidget looks up.
		CreateWidget();
		
		SetEvent();
		
		AddSideMenu();
		
		// Must exist before the first onResume, which reads its latitude and longitude.
		gps = new GPSTracker(this, "Normal");
	}
	
	protected void onResume(){
		super.onResume();
		
		// Without an id, the forecast request is started only from CountyIdRequest once the id
		// comes back; with an id, it is started at once on every resume.
		if(CountyId.equals("")){
			UserLat = gps.getLatitude();
			UserLong = gps.getLongitude();
			if(UserLat != 0 && UserLong != 0){
				new CountyIdRequest().execute();
			}
		}else{
			getCountyName();
			new WeatherRequest().execute();
		}
		
		// If no ad view exists yet, AdEvent is called instead of resuming one.
		if(adView != null){
			adView.resume();
		}else{
			AdEvent();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy ();
		if (adView != null) {
			adView.destroy();
		}
		// Recycles every cached icon; the image views that display them must not draw again after
		// this.
		for (int ii = 0; ii < WeatherBitmap.length; ++ii) {
			WeatherBitmap[ii].recycle();
		}	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//------if click the "back" key
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(Pagejudgment.equals("1")){
				SwitchPage(FreewaySelect2.class);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// ------------------------------ASyncTask----------------------------
	//get CountyId
	private class CountyIdRequest extends AsyncHttpRequest{
		/**
		 * The URL template is filled with longitude first and latitude second, so the argument
		 * order must match its placeholders.
		 */
		public CountyIdRequest(){
			//-------URL
			super(String.format(HttpGetURL.GetUrl_NowLocation_CountyId(), UserLong, UserLat));
			
		}
		/**
		 * The whole reply body is stored as the county id as it is, with no trimming or checking.
		 */
		public void finish(String s){
				try {
					Log.d("tmp", s);
					//--------CountyId
					CountyId = s;
				} catch (Exception e) { e.printStackTrace(); }
		}
		
		/**
		 * Runs after finish: it shows the county name and starts the forecast request. Stop is
		 * called even if that step throws.
		 */
		public void updateview(){
			try{
				getCountyName();
				new WeatherRequest().execute();
			}catch (Exception e){e.printStackTrace();}
			Stop();			
		}	
	}
	
	//get Weather
	private class WeatherRequest extends AsyncHttpRequestGzip{
		public WeatherRequest(){
			//-------URL
			super(String.format(HttpGetURL.GetUrl_Weather(), CountyId));
			Log.e("weather", String.format(HttpGetURL.GetUrl_Weather(), CountyId));
			
		}
		public void finish(String s){
				try {
					Log.d("tmp", s + "");
					// Example: the reply "1,Sunny,25,10:00|5,Rain,22,10:00" gives two entries,
					// where weatherData[0] has code 1, WeatherStr "Sunny" and TempStr "25℃". A
					// record that fails to parse throws to the catch, and entries already built
					// stay in place.
					String[] TmpData = s.split("\\|");
					for (int i = 0 ; i < TmpData.length; i++) {
						String[] MoreTmpData = TmpData[i].split("\\,");
						weatherData[i] = new WeatherData();
						weatherData[i].WeatherCode = Integer.parseInt(MoreTmpData[0]);
						weatherData[i].WeatherStr = MoreTmpData[1];
						weatherData[i].TempStr = MoreTmpData[2] + "℃";
						weatherData[i].UpDateTime = MoreTmpData[3];
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		public void updateview(){
			try{
				// Needs five parsed entries; if a slot's entry is null, the caught exception ends
				// the update before the large panel is filled.
				for(int i = 0; i < 5; i++){
					//weatherData
					TempListTvs[i].setText(weatherData[i].TempStr);
					
					// map the weather code to one of the cached icons
					switch (weatherData[i].WeatherCode) {
					// Codes 1 and 24 use icon 0. A code that appears in no case leaves the slot's
					// previous image unchanged.
					case 1:
					case 24:
						WeatherListImgs[i].setImageBitmap(WeatherBitmap[0]);
						break;
					case 5:
					case 6:
					case 7:
					case 28:
						WeatherListImgs[i].setImageBitmap(WeatherBitmap[4]);
						break;
					case 2:
					case 3:
					case 4:
					case 25:
					case 26:
					case 27:
						WeatherListImgs[i].setImageBitmap(WeatherBitmap[3]);
					    break;
					case 8:
					case 9:
					case 10:
					case 12:
					case 15:
					case 16:
					case 18:
					case 19:
					case 20:
					case 21:
					case 29:
					case 32:
					case 33:
					case 34:
					case 35:
					case 36:
						WeatherListImgs[i].setImageBitmap(WeatherBitmap[1]);
					    break;
					case 11:
					case 13:
					case 14:
					case 17:
					case 22:
					case 23:
					case 30:
					case 31:
					case 37:
					case 38:
					case 39:
					case 40:
					case 41:
					case 42:
						WeatherListImgs[i].setImageBitmap(WeatherBitmap[2]);
					    break;
					}
				}
				// The large panel reuses slot 0's drawable, so it always matches today's slot
				// icon.
				WeatherImg.setImageDrawable(WeatherListImgs[0].getDrawable());
				TempTv.setText(weatherData[0].TempStr);
				SynopticTv.setText(weatherData[0].WeatherStr);
			}catch (Exception e){e.printStackTrace();}
			Stop();			
		}	
	}
	
	//get CountyName
	private void getCountyName(){
		// Id "10200" is shown as 宜蘭縣 directly, without reading the location list.
		if(!CountyId.equals("10200")){
			_Locations locations = new _Locations(this);
			ArrayList<HashMap<Integer, Object>> LocationArrayList =  locations.getAllLocation();
			
			for(HashMap<Integer, Object> m: LocationArrayList){
				// Compares the string form of each stored id with CountyId. If nothing matches,
				// CountyName keeps its previous value.
				if(m.get(1).toString().compareTo(CountyId) == 0){
					CountyName = m.get(2).toString();
					break;
				}
			}
			
			CountyNameTv.setText(CountyName);		
		}else{
			CountyNameTv.setText("宜蘭縣");
		}
	}
	
	private void CreateWidget(){
		
		//Cache the photos
		WeatherBitmap[0] = GetBitmap(R.drawable.icon_weather_01);
		WeatherBitmap[1] = GetBitmap(R.drawable.icon_weather_02);
		WeatherBitmap[2] = GetBitmap(R.drawable.icon_weather_03);
		WeatherBitmap[3] = GetBitmap(R.drawable.icon_weather_04);
		WeatherBitmap[4] = GetBitmap(R.drawable.icon_weather_05);
		
		// TopHeight comes from the parent activity and fixes the height of the title bar.
		LinearLayout TopView = (LinearLayout)LinearLayout.inflate(this, R.layout.top01, null);
		RelativeLayout TopLayout = (RelativeLayout)findViewById(R.id.TopLayout01);
		TopLayout.addView(TopView, ViewGroup.LayoutParams.MATCH_PARENT, TopHeight);
		
		RelativeLayout ContentLayout = (RelativeLayout)findViewById(R.id.ContentLayout);
		//------create LinearLayout
		LinearLayout TopicLayout = (LinearLayout)LinearLayout.inflate(this, R.layout.ctl_weatherdesc, null);
		ContentLayout.addView(TopicLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		TitleLeftBtn = (ImageView)findViewById(R.id.TitleLeftBtn);
		
		WeatherImg = (ImageView)findViewById(R.id.WeatherImg);
		CountyNameTv = (TextView)findViewById(R.id.CountyNameTv);
		DaysTv = (TextView)findViewById(R.id.DaysTv);
		TempTv = (TextView)findViewById(R.id.TempTv);
		SynopticTv = (TextView)findViewById(R.id.SynopticTv);
		
		DaysListTvs[0] = (TextView)findViewById(R.id.DaysListTv01);
		DaysListTvs[1] = (TextView)findViewById(R.id.DaysListTv02);
		DaysListTvs[2] = (TextView)findViewById(R.id.DaysListTv03);
		DaysListTvs[3] = (TextView)findViewById(R.id.DaysListTv04);
		DaysListTvs[4] = (TextView)findViewById(R.id.DaysListTv05);
		
		TempListTvs[0] = (TextView)findViewById(R.id.TempListTv01);
		TempListTvs[1] = (TextView)findViewById(R.id.TempListTv02);
		TempListTvs[2] = (TextView)findViewById(R.id.TempListTv03);
		TempListTvs[3] = (TextView)findViewById(R.id.TempListTv04);
		TempListTvs[4] = (TextView)findViewById(R.id.TempListTv05);
		
		WeatherListImgs[0] = (ImageView)findViewById(R.id.WeatherListImg01);
		WeatherListImgs[1] = (ImageView)findViewById(R.id.WeatherListImg02);
		WeatherListImgs[2] = (ImageView)findViewById(R.id.WeatherListImg03);
		WeatherListImgs[3] = (ImageView)findViewById(R.id.WeatherListImg04);
		WeatherListImgs[4] = (ImageView)findViewById(R.id.WeatherListImg05);
		
		WeatherBtns[0] = (LinearLayout)findViewById(R.id.WeatherBtn01);
		WeatherBtns[1] = (LinearLayout)findViewById(R.id.WeatherBtn02);
		WeatherBtns[2] = (LinearLayout)findViewById(R.id.WeatherBtn03);
		WeatherBtns[3] = (LinearLayout)findViewById(R.id.WeatherBtn04);
		WeatherBtns[4] = (LinearLayout)findViewById(R.id.WeatherBtn05);
		((TextView)findViewById(R.id.TitleTv)).setText(R.string.Title_WeatherDesc);
		
		DaysTv.setText(WeeksArray[7]);
		Calendar today = Calendar.getInstance();
		for(int i = 0; i<=4;i++){
			if(i == 0){
				DaysListTvs[i].setText(WeeksArray[7]);
			}else{
				// Example: if today is Friday, i=1 advances to Saturday (DAY_OF_WEEK 7, index 6)
				// and i=2 rolls over to Sunday (index 0).
				today.add(Calendar.DATE, 1);
				DaysListTvs[i].setText(WeeksArray[(today.get(Calendar.DAY_OF_WEEK) - 1)]);
			}
		}
	}
	private void SetEvent(){
		for(LinearLayout tmpBtns : WeatherBtns){
			tmpBtns.setOnClickListener(WeatherBtnsClick);
		}
		TitleLeftBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(Pagejudgment.equals("1")){
					SwitchPage(FreewaySelect2.class);
				}else{
					finish();
				}
			}
		});
	}
	View.OnClickListener WeatherBtnsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				int WeatherPosition = -1;
				// Maps the tapped button to its slot index; any other view leaves -1, and the
				// array access then throws into the catch.
				switch(v.getId()){
				case R.id.WeatherBtn01:
					WeatherPosition = 0;
					break;
				case R.id.WeatherBtn02:
					WeatherPosition = 1;
					break;
				case R.id.WeatherBtn03:
					WeatherPosition = 2;
					break;
				case R.id.WeatherBtn04:
					WeatherPosition = 3;
					break;
				case R.id.WeatherBtn05:
					WeatherPosition = 4;
				}
				WeatherImg.setImageDrawable(WeatherListImgs[WeatherPosition].getDrawable());
				DaysTv.setText(DaysListTvs[WeatherPosition].getText());
				TempTv.setText(TempListTvs[WeatherPosition].getText());
				// The weather text is read from weatherData because no slot view holds it. Before
				// the forecast arrives this throws after the icon, day and temperature have
				// already been copied.
				SynopticTv.setText(weatherData[WeatherPosition].WeatherStr);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
    /**
     * One forecast record; TempStr already has ℃ appended, and UpDateTime is stored but not
     * displayed here.
     */
    public class WeatherData{
    	int WeatherCode;
    	String WeatherStr;
    	String TempStr;
    	String UpDateTime;
    }
    /**
     * For request code 1, location tracking restarts only when both fine and coarse location are
     * granted; otherwise a message is shown.
     */
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
       
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	
        switch (requestCode) {
        case 1:
			if (ActivityCompat.checkSelfPermission(WeatherDesc.this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(WeatherDesc.this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
			)   gps.getGPSLocation("Normal");
			else
				show("抓取不到目前位置，請稍後再試");
        }   
    }
}
