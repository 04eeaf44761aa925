/*
 * Turns GPS fix broadcasts into speed-camera alert broadcasts. Each fix that GPSReceiver accepts
 * goes to CamAlert_Clear, which first follows the camera already announced and then calls
 * startcheck. startcheck narrows the shared static camera list (filled by setcameradata) to
 * cameras inside a speed-based radius, ahead of the driver and facing the same way, and
 * CamAlert_Check announces the nearest one with "play". The action_end flag drops fixes that
 * arrive while a check is running and is set back only at the end of CamAlert_Check.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class AngleCheck extends Service {
	private GPSReceiver gpsReceiver;
	/**
	 * Shared by all instances through setcameradata and clearcameradata; each entry is read for
	 * the Lon, Lat and Dir number strings plus Id and LimitSpeed.
	 */
	private static ArrayList<HashMap<String, String>> Cameradata = new ArrayList<HashMap<String, String>>();
	/**
	 * Candidates found on the latest fix; cameraCheak is their sorted copy and cameraAlert holds
	 * at most one entry, the camera last announced.
	 */
	ArrayList<HashMap<String, String>> cameraTemp = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> cameraCheak = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> cameraAlert = new ArrayList<HashMap<String, String>>();	
	/**
	 * Nearest candidate on the previous check; a camera is announced only after it is nearest on
	 * two checks in a row.
	 */
	String last_AlertCameraID = "";	
	/**
	 * Last non-zero bearing, used as the heading when speed is zero or less.
	 */
	private double lastBearing =0;
	/**
	 * Heading used for direction matching; it changes only when a new heading differs from it by
	 * more than 10°.
	 */
	private double lastDegrees =0;
	/**
	 * Position, limit and last distance of the camera tracked after "play"; a latitude of 0 means
	 * none is tracked.
	 */
	private double clearcameralat =0 ;
	private double clearcameralong = 0;
	private double lastdistances=0;
	private String clearcameralimitspeed="";
	
		
	/**
	 * Alert radius in metres, set on each check from speed and sent as "distance" in every
	 * broadcast.
	 */
	double SpeedingCamAlertRadius = 1000d;		
	boolean action_end=true;
	@Override
	public void onCreate() {
		
		super.onCreate();
		action_end=true;
		IntentFilter intentFilter = new IntentFilter("tms.tw.publictransit.FreewayInformationHD.GPSINFORMATION");
		gpsReceiver = new GPSReceiver();
		registerReceiver(gpsReceiver, intentFilter);
		
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		unregisterReceiver(gpsReceiver);		
		Cameradata.clear();
		action_end=true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class GPSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Drops this fix when the previous one is still being processed; missing extras read
			// as 0.
			if(action_end){
			action_end=false;
			double longitude = intent.getDoubleExtra("longitude",0d);
			double latitude = intent.getDoubleExtra("latitude", 0d);
			double userSpeed = intent.getDoubleExtra("speed",0d);
			double bearing = intent.getDoubleExtra("bearing", 0d);
			CamAlert_Clear(longitude,latitude,userSpeed,bearing);		
				
			}
		}

	}
	public static void setcameradata(ArrayList<HashMap<String, String>> data) {
		Cameradata.clear();	
		Cameradata.addAll(data);	
	}
	public static void clearcameradata() {
		Cameradata.clear();	
	}
public void CamAlert_Clear(double longitude,double latitude, double userSpeed, double bearing ){
	if(clearcameralat!=0){
		// Converts degree differences to metres at about 111 km per degree on both axes, e.g.
		// 0.001° of latitude gives 111 m.
		double lon_distance = (clearcameralong-longitude)*111000;
		double lat_distance = (clearcameralat-latitude)*111000;
		double distances = Math.sqrt(Math.pow(lon_distance, 2)+ Math.pow(lat_distance, 2));	
		//脫離
		if(distances<=20||lastdistances<distances){
			    // Ends tracking when within 20 m of the camera or when the distance grew since the
			    // last fix, sending "clear" with limit 0 and making clearcameralat 0 again.
			    sendBroadcast("clear",  "0",0);
			    clearcameralat=0;
			    clearcameralong=0;
			    lastdistances=0;
			    clearcameralimitspeed="";
	      }else{
			    // Still approaching: reports the stored limit with the current speed and keeps
			    // this distance for the next comparison.
			    sendBroadcast("updata", clearcameralimitspeed, userSpeed);			    
			    lastdistances=distances;
			}
		
	}
	
		// Runs on every fix, tracked camera or not, so a nearer camera can be announced.
		startcheck(longitude,latitude,userSpeed,bearing);
	
}
	
	public void startcheck(final double longitude,final double latitude,final double userSpeed, final double getBearing) {
		

		if(!Cameradata.isEmpty()){
		cameraTemp.clear();
		// Above 90 gives 1000 m, above 60 up to 90 gives 500 m, otherwise 300 m.
		if(userSpeed>90){
			 SpeedingCamAlertRadius = 1000d; // 遠端警示 
		}else if(userSpeed<=90&& userSpeed>60){
			 SpeedingCamAlertRadius = 500d; // 中端警示
		}else{ 
			SpeedingCamAlertRadius = 300d; // 近端警示
		}
		double compareBearing =0;
		// When speed is 0 or less, the previous non-zero bearing stands in for the fix bearing.
		if(userSpeed>0){
			compareBearing = getBearing;
		}else{
			compareBearing = lastBearing;
		}
		
		if(getBearing>0){
		lastBearing = getBearing;
		}
		
		//判斷行進方向用
		if(Math.abs((compareBearing-lastDegrees))>10){
		// Small changes keep the old reference: lastDegrees 90 with a new 95 stays 90, while a new
		// 105 replaces it.
		lastDegrees = compareBearing;
		}else{
		compareBearing=	lastDegrees;
		}
		
			for (int i = 0; i < Cameradata.size(); i++) {

				// A missing or non-numeric value throws here.
				double lon = Double.valueOf(Cameradata.get(i).get("Lon"));
				double lat = Double.valueOf(Cameradata.get(i).get("Lat"));
				double CamAngle = Double.valueOf(Cameradata.get(i).get("Dir"));

				double lon_distance = (lon - longitude) * 111000;
				double lat_distance = (lat - latitude) * 111000;
				double distances = Math.sqrt(Math.pow(lon_distance, 2) + Math.pow(lat_distance, 2));

				// Compass bearing from driver to camera (atan2 of east over north offset) minus
				// the raw fix bearing, kept positive by two added 360s before the modulo; heading
				// 90 and a camera due east give 90+360-90+360 = 720, i.e. 0.
				double MapdataDegrees = (((Math.atan2(lon_distance, lat_distance)/Math.PI) * 180) + 360 - getBearing + 360) % 360;
				// Square bounding-box tests come before the exact circle test.
				if (!(lon_distance > SpeedingCamAlertRadius || lon_distance < -SpeedingCamAlertRadius)) {
					// 判斷該目標點的位置與地圖上的照相點
					if (!(lat_distance > SpeedingCamAlertRadius || lat_distance < -SpeedingCamAlertRadius)) {
						if (!(distances > SpeedingCamAlertRadius)) {
							// Keeps cameras within 15° either side of straight ahead.
							if (MapdataDegrees > 345 || MapdataDegrees < 15) {
								// Angle between heading and the camera's Dir, folded to 0–180;
								// heading 10 and Dir 350 give 340, folded to 20.
								double compareAngle = Math.abs(compareBearing-CamAngle);

								double T = 0;
								if (Math.abs(compareAngle) < 180) {
									T = Math.abs(compareAngle);
								} else {
									T = 360 - Math.abs(compareAngle);
								}


								// Under 90° the camera faces the driver's direction of travel, so
								// it becomes a candidate.
								if (T < 90) {
									HashMap<String, String> viewdata = new HashMap<String, String>();

									viewdata.put("CameraID", Cameradata.get(i).get("Id"));
									viewdata.put("CameraLong",Cameradata.get(i).get("Lon"));
									viewdata.put("CameraLat",Cameradata.get(i).get("Lat"));
									viewdata.put("SpeedLimit", Cameradata.get(i).get("LimitSpeed"));
									viewdata.put("Distances", String.valueOf(distances));
									cameraTemp.add(viewdata);	
								}
							}

						}
					}
				}

			}

			CamAlert_Check(userSpeed);
		}else{	
			
			CamAlert_Check(userSpeed);
			
		}

	}

	/**
	 * Announces the nearest candidate once it is confirmed and differs from the camera in
	 * cameraAlert, then reopens the gate for GPSReceiver.
	 */
	private void CamAlert_Check(final double userSpeed){
		
		if(!cameraTemp.isEmpty()){
			//判斷目標點檢查
			cameraCheak.clear();
			// Sorted by distance ascending, so index 0 is the nearest candidate.
			cameraCheak.addAll(cameraTemp);
			SortArraylist(cameraCheak);				
							
			String id = cameraCheak.get(0).get("CameraID");
			// A first sighting as nearest only records the id; the next check must confirm it.
			if(!last_AlertCameraID.equals(id)){		
				last_AlertCameraID = id;
							
			}else{
				if(!cameraAlert.isEmpty()){
				String alert_id = cameraAlert.get(0).get("CameraID");
					if(!id.equals(alert_id)){
						// Announces, then starts tracking this camera for CamAlert_Clear and marks
						// it as alerted so it is not announced again.
						sendBroadcast("play", cameraCheak.get(0).get("SpeedLimit"), userSpeed);
						clearcameralat =Double.valueOf(cameraCheak.get(0).get("CameraLat"));
						clearcameralong =Double.valueOf(cameraCheak.get(0).get("CameraLong")); 
						clearcameralimitspeed =cameraCheak.get(0).get("SpeedLimit");
						lastdistances =Double.valueOf(cameraCheak.get(0).get("Distances"));
						cameraAlert.clear();
						cameraAlert.add(cameraCheak.get(0));
						
						
					}
				}else{							
					sendBroadcast("play", cameraCheak.get(0).get("SpeedLimit"), userSpeed);
					clearcameralat =Double.valueOf(cameraCheak.get(0).get("CameraLat"));
					clearcameralong =Double.valueOf(cameraCheak.get(0).get("CameraLong")); 
					clearcameralimitspeed =cameraCheak.get(0).get("SpeedLimit");
					lastdistances =Double.valueOf(cameraCheak.get(0).get("Distances"));
					
					cameraAlert.clear();
					cameraAlert.add(cameraCheak.get(0));
					
					
				}	
			}			
		}
		// Runs whether or not a candidate exists, letting the next fix through.
		action_end=true;
	}
	public  void SortArraylist(ArrayList<HashMap<String, String>> dataArray) {
		// SortArray
		try {
			if (!dataArray.isEmpty()) {
				// Orders by the Distances string parsed as a number, ascending; a parse failure is
				// caught and logged.
				Collections.sort(dataArray, new Comparator<HashMap<String, String>>() {
		            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		            	
		            	double distance1 = Double.parseDouble(lhs.get("Distances"));
		            	double distance2 = Double.parseDouble(rhs.get("Distances"));
		                if (distance2 > distance1) {		                	
			                return -1;
			            }else if (distance2 <distance1){			            
			                return 1;
			            }else{
			            	return 0;
			            }
		            }
		        });
			}
		} catch (Exception e) {
			Log.e("SortArray", "error");

		}
	}

	/**
	 * Addressed to this app's package only; "distance" carries the alert radius rather than the
	 * camera distance, and UserSpeed is rounded, e.g. 87.6 becomes "88".
	 */
	private void sendBroadcast(String Type, String limit, double speed) {

		Intent intent = new Intent();
		intent.setAction("tms.tw.publictransit.FreewayInformationHD.ANGLEINFORMATION");
		intent.setPackage(getPackageName());
		intent.putExtra("distance",  String.valueOf(Math.round(SpeedingCamAlertRadius)));
		intent.putExtra("Type",  Type);
		intent.putExtra("SpeedLimit",  limit);
		intent.putExtra("UserSpeed",  String.valueOf(Math.round(speed)));
		sendBroadcast(intent);

	}
}
