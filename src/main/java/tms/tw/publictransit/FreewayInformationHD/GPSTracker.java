/*
 * Tracks the device position through Android's LocationManager and keeps the newest fix in public
 * fields. The constructor reads which providers are on, then registers this object for updates
 * from the network provider, GPS, or both, as chosen by the type string. It also seeds the fields
 * from the provider's last known location. Each later fix arrives in onLocationChanged, which
 * refreshes the fields and broadcasts them inside the app's own package. Updates keep coming until
 * stopUsingGPS is called.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.math.BigDecimal;

public class GPSTracker extends Service implements LocationListener {
    private final Context mContext;


    /**
     * Newest fix values. They stay 0.0 until a location is known; Speed is in km/h and Bearing in
     * degrees.
     */
    public double latitude=0.0;
    public double longitude=0.0;
    public double Speed=0.0;
    public double Bearing=0.0;

    private boolean isGPSEnabled = false;

    private boolean isNetworkEnabled = false;
    /**
     * Besides holding the newest fix, a non-null value makes the NETWORK_TYPE and GPS_TYPE cases
     * skip registering again.
     */
    public Location location;
    protected LocationManager locationManager;

    /**
     * Minimum movement, in metres, between updates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
    /**
     * Minimum time between updates, in milliseconds.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000;

    public static  final  String NETWORK_TYPE = "Network";
    public static  final  String GPS_TYPE = "GPS";
    public static  final  String NORMAL_TYPE = "Normal";

    /**
     * init must run first, because getGPSLocation relies on locationManager and both provider
     * flags that it sets.
     */
    public GPSTracker(Context context,String type) {
        this.mContext = context;

        init();

        getGPSLocation(type);
    }

    private void init()
    {
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

        // Both flags are read once here; the empty onProviderEnabled and onProviderDisabled
        // callbacks never refresh them.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    /**
     * 檢查 ACCESS_COARSE_LOCATION 權限
     */
    private boolean checkCoarseLocationPermission() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 檢查 ACCESS_FINE_LOCATION 權限
     */
    private boolean checkFineLocationPermission() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED;
    }

    public void getGPSLocation(String type)
    {
        try {
            // A request is made only when both fine and coarse permission are denied. The method
            // then returns without registering, so the caller must call getGPSLocation again once
            // permission is granted.
            if(!checkFineLocationPermission() && !checkCoarseLocationPermission()) {
                ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            // Any string other than NETWORK_TYPE or GPS_TYPE, NORMAL_TYPE included, takes the
            // default branch.
            switch (type)
            {
                case NETWORK_TYPE:
                    if (isNetworkEnabled && location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null)
                        {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null)
                            {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                // getSpeed gives metres per second, so times 3.6 gives km/h: 10
                                // m/s becomes 36 km/h.
                                Speed = changedouble(location.getSpeed()*3.6f);
                                Bearing = changedouble(location.getBearing());
                            }
                        }
                    }
                    break;
                case GPS_TYPE:
                    if (isGPSEnabled && location == null)
                    {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null)
                        {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null)
                            {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Speed = changedouble(location.getSpeed()*3.6f);
                                Bearing = changedouble(location.getBearing());
                            }
                        }
                    }
                    break;
                default:
                    // Unlike the single-provider cases, this step has no null check on location,
                    // so it registers and overwrites location on every call.
                    if (isNetworkEnabled) {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null)
                        {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null)
                            {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Speed = changedouble(location.getSpeed()*3.6f);
                                Bearing = changedouble(location.getBearing());
                            }
                        }
                    }
                    // Fall back to GPS when the network gave no location
                    if (isGPSEnabled && location == null)
                    {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        if (locationManager != null)
                        {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null)
                            {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Speed = changedouble(location.getSpeed()*3.6f);
                                Bearing = changedouble(location.getBearing());
                            }
                        }
                    }
                    break;
            }



        } catch (Exception e)
        {
            // Any failure here, such as a SecurityException or a failed cast of mContext to
            // Activity, is only printed, and the fields keep their old values.
            e.printStackTrace();
        }
    }

    /**
     * Unregisters this listener, which ends the onLocationChanged calls and broadcasts.
     */
    public void stopUsingGPS()
    {
        if(locationManager != null)
        {
            locationManager.removeUpdates(GPSTracker.this);
        }
    }

    /**
     * Refreshes from the stored Location when there is one; otherwise it returns the last stored
     * value, which starts at 0.0.
     */
    public double getLatitude()
    {
        if (location != null)
        {
            latitude = location.getLatitude();
        }

        return latitude;
    }

    public double getLongitude()
    {
        if (location != null)
        {
            longitude = location.getLongitude();
        }

        return longitude;
    }
    /**
     * In km/h, as onLocationChanged stores it.
     */
    public double getSpeed() {
        if (location != null) {
            Speed = changedouble(location.getSpeed()*3.6f);
        }
        return Speed;
    }
    public double getBearing() {
        if (location != null) {
            Bearing = changedouble(location.getBearing());
        }
        return Bearing;
    }


    /**
     * null until a location has been obtained.
     */
    public String getProvider()
    {
        if (location != null) {
            return location.getProvider();
        }
        return null;
    }
    /**
     * Going through the float's decimal string keeps the short form. For 12.3f, a plain widening
     * gives 12.300000190734863, while this path gives 12.3.
     */
    private double changedouble(float num)
    {
        String number = Float.toString(num);
        BigDecimal bd = new BigDecimal(number);
        return bd.doubleValue();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the stored Location, so the getters read this fix from now on.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Speed = changedouble(location.getSpeed()*3.6f);
        Bearing = changedouble(location.getBearing());

        Log.d("座標", String.valueOf(latitude) + " ," + longitude);
        Intent GPS = new Intent();
        GPS.setAction("tms.tw.publictransit.FreewayInformationHD.GPSINFORMATION");
        // Restricting the broadcast to this package means only receivers in the app get the
        // coordinates.
        GPS.setPackage(mContext.getPackageName());
        GPS.putExtra("longitude", longitude);
        GPS.putExtra("latitude", latitude);
        GPS.putExtra("speed", Speed);
        GPS.putExtra("bearing", Bearing);

        mContext.sendBroadcast(GPS);
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }


    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the object is built through its constructor and works through
        // mContext.
        return null;
    }

}
