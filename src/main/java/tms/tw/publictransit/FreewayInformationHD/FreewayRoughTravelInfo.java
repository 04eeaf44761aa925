/*
 * Lets the user pick a start and a destination from a location list, then fetches travel time and
 * speed along two routes between them, segment by segment, and shows total hours and minutes for
 * each route. Two list adapters share LocationDatas, and each keeps its own selected index. On
 * resume, a GPS fix is sent by LocationRequest, whose reply marks the nearest location and, if
 * nothing is chosen yet, preselects it in both lists. Search validates the two picks, stores their
 * ids and names, switches to the result panel and runs TravelRequest, which parses the reply into
 * TravelDatas for TravelAdapter and fills in the totals. Back or the title button leaves the
 * results for the picker and resets the rows to placeholders.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tms.tw.webkit.AsyncHttpRequest;

/**
 * Builds on MainActivity_new, which supplies TopHeight, adView, AdEvent, AddSideMenu,
 * AddAlertDialog and SwitchPage as they are used here.
 */
public class FreewayRoughTravelInfo extends MainActivity_new {

    LinearLayout RoughLayout;
    ListView FromListLv, DestListLv;
    ListView RoadListLv;
    LinearLayout RoadContentListLayout;
    ImageView TitleLeftBtn;
    Button SearchBtn;
    TextView RoadMinTv01, RoadMinTv02, RoadHourTv01, RoadHourTv02;

    LocationStartAdapter locationStartAdapter;
    LocationEndAdapter locationEndAdapter;
    TravelAdapter travelAdapter;
    /**
     * Each location map holds its numeric id under key 1 and its display name under key 2. Both
     * location adapters, the location lookup and the travel parser read it by list position.
     */
    ArrayList<HashMap<Integer, Object>> LocationDatas = new ArrayList<HashMap<Integer, Object>>();
    /**
     * Result rows. Key 1 is 1 for a place-name row, with key 2 holding the place id and key 3 the
     * name. Key 1 is 2 for a segment row, where keys 2 and 4 hold minutes and speed on the first
     * route, and keys 3 and 5 hold them on the second route.
     */
    ArrayList<HashMap<Integer, Object>> TravelDatas = new ArrayList<HashMap<Integer, Object>>();
    GPSTracker gps;
    /**
     * onResume treats zero in either coordinate as having no fix.
     */
    double UserLat, UserLong;
    /**
     * The Search button sets these just before it builds TravelRequest, whose constructor formats
     * its URL from FromId and DestId.
     */
    String FromId, DestId, FromStr, DestStr;
    /**
     * Id of the location the server reports as nearest to the user. It stays -1 until a
     * LocationRequest answers, so until then no row shows the location icon.
     */
    int LocationId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlayout01);
        // LocationDatas is loaded first because the adapters read it for their counts. The
        // adapters must exist before CreateWidget attaches them to the lists. CreateWidget must
        // run before ResetTravelDatas, which writes to the total TextViews that CreateWidget looks
        // up.
        LocationDatas = new _Locations(this).getAllLocation();
        locationStartAdapter = new LocationStartAdapter(this);
        locationEndAdapter = new LocationEndAdapter(this);
        travelAdapter = new TravelAdapter(this);
        CreateWidget();
        SetEvent();
        ResetTravelDatas();
        AddSideMenu();

        // onResume, which runs after onCreate, reads this tracker, and onPause stops it.
        gps = new GPSTracker(this,"Normal");
    }

    /**
     * Fills the result list with five placeholder rows that alternate between name and segment,
     * and resets the four totals to "--". In Java (-1) % 2 is -1, so i = 0 gives a name row, i = 1
     * and 3 give segment rows, and i = 2 and 4 give name rows. Segment placeholders have no key 4,
     * so TravelAdapter hides their times.
     */
    private void ResetTravelDatas() {
        // Clears whichever list TravelDatas points at, which after a search is the list
        // TravelRequest built.
        TravelDatas.clear();
        for (int i = 0; i < 5; i++) {
            if ((i - 1) % 2 == 0) {
                HashMap<Integer, Object> map = new HashMap<Integer, Object>();
                map.put(1, 2);
                TravelDatas.add(map);
            } else {
                HashMap<Integer, Object> map = new HashMap<Integer, Object>();
                map.put(1, 1);
                map.put(3, "載入中...");
                TravelDatas.add(map);
            }
        }
        RoadHourTv01.setText("--");
        RoadHourTv02.setText("--");
        RoadMinTv01.setText("--");
        RoadMinTv02.setText("--");
        travelAdapter.UpDate();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserLat = gps.getLatitude();
        UserLong = gps.getLongitude();
        // When either coordinate is 0, no nearest-location lookup is sent.
        if (UserLat != 0 && UserLong != 0)
            new LocationRequest(UserLong, UserLat).execute();
        // When adView does not exist yet, AdEvent is called instead of resume.
        if (adView != null)
            adView.resume();
        else
            AdEvent();
    }

    protected void onPause() {
        // Stops location tracking while the screen is not in front.
        super.onPause();
        if (gps != null)
            gps.stopUsingGPS();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    /**
     * Builds the screen inside mlayout01: the top bar, the picker panel with both location lists,
     * and the result panel, which holds the totals and the segment list. Both panels go into the
     * same ContentLayout, and visibility alone decides which one shows. The findViewById lookups
     * succeed because each inflated layout is attached to the content view before it is searched.
     */
    private void CreateWidget() {
        LinearLayout TopLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.top01, null);
        RelativeLayout TopLayout01 = (RelativeLayout) findViewById(R.id.TopLayout01);
        TopLayout01.addView(TopLayout, LinearLayout.LayoutParams.MATCH_PARENT, TopHeight);

        RelativeLayout ContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
        RoughLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.ctl_rough_travel, null);
        ContentLayout.addView(RoughLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
        SearchBtn = (Button) findViewById(R.id.SearchBtn);

        FromListLv = (ListView) findViewById(R.id.FromListLv);
        FromListLv.setAdapter(locationStartAdapter);
        FromListLv.setOnItemClickListener(locationStartAdapter);
        DestListLv = (ListView) findViewById(R.id.DestListLv);
        DestListLv.setAdapter(locationEndAdapter);
        DestListLv.setOnItemClickListener(locationEndAdapter);

        RoadContentListLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.ctl_rough_travel_content, null);
        ContentLayout.addView(RoadContentListLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Stays hidden until a search passes validation.
        RoadContentListLayout.setVisibility(LinearLayout.GONE);
        RoadHourTv01 = (TextView) findViewById(R.id.RoadHourTv01);
        RoadHourTv02 = (TextView) findViewById(R.id.RoadHourTv02);
        RoadMinTv01 = (TextView) findViewById(R.id.RoadMinTv01);
        RoadMinTv02 = (TextView) findViewById(R.id.RoadMinTv02);

        // The segment list goes into ListContentLayout, which lives inside the result panel just
        // added.
        RelativeLayout ListLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.ctl_listview3, null);
        RelativeLayout ListContentLayout = (RelativeLayout) findViewById(R.id.ListContentLayout);
        ListContentLayout.addView(ListLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RoadListLv = (ListView) findViewById(R.id.ListLv);
        RoadListLv.setAdapter(travelAdapter);
        TextView TitleTv = (TextView) findViewById(R.id.TitleTv);
        TitleTv.setText(R.string.Title_FreewayRoughTravelInfo);
    }

    /**
     * From the result panel, Back returns to the picker and resets the rows so the next search
     * starts from placeholders. From the picker, Back goes to FreewaySelect2. Returning true
     * consumes the key in both cases.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 在這裡處理掉按下返回鍵的事件
            if (RoadContentListLayout.getVisibility() == LinearLayout.VISIBLE) {
                ResetTravelDatas();
                RoadContentListLayout.setVisibility(LinearLayout.GONE);
                RoughLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                SwitchPage(FreewaySelect2.class);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void SetEvent() {
        // The title's left button does the same as the back key in onKeyDown.
        TitleLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (RoadContentListLayout.getVisibility() == LinearLayout.VISIBLE) {
                    ResetTravelDatas();
                    RoadContentListLayout.setVisibility(LinearLayout.GONE);
                    RoughLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    SwitchPage(FreewaySelect2.class);
                }
            }
        });

        SearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order. Both picks are required, they must differ, and the
                // position pairs 8/9 and 13/14, in either direction, are rejected with their own
                // alert.
                if (locationStartAdapter.isSelect == -1) {
                    AddAlertDialog("提示", "請選擇出發地", "確認");
                } else if (locationEndAdapter.isSelect == -1) {
                    AddAlertDialog("提示", "請選擇目的地", "確認");
                } else if (locationStartAdapter.isSelect == locationEndAdapter.isSelect) {
                    AddAlertDialog("提示", "出發地和目的地不可相同", "確認");
                } else if (locationStartAdapter.isSelect == 8 && locationEndAdapter.isSelect == 9 || locationStartAdapter.isSelect == 9 && locationEndAdapter.isSelect == 8 || locationStartAdapter.isSelect == 13 && locationEndAdapter.isSelect == 14 || locationStartAdapter.isSelect == 14 && locationEndAdapter.isSelect == 13) {
                    AddAlertDialog("提示", "查無可比較路況", "確認");
                } else {
                    // Ids (key 1) and names (key 2) are read at the selected positions. FromId and
                    // DestId must be set before TravelRequest's constructor builds its URL from
                    // them.
                    RoadContentListLayout.setVisibility(LinearLayout.VISIBLE);
                    RoughLayout.setVisibility(LinearLayout.GONE);
                    FromId = LocationDatas.get(locationStartAdapter.isSelect).get(1).toString();
                    FromStr = LocationDatas.get(locationStartAdapter.isSelect).get(2).toString();
                    DestId = LocationDatas.get(locationEndAdapter.isSelect).get(1).toString();
                    DestStr = LocationDatas.get(locationEndAdapter.isSelect).get(2).toString();
                    new TravelRequest().execute();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gps.getGPSLocation("Normal");
            }
        }
    }

    /**
     * Sends the user's position and receives the id of the nearest location as plain text.
     */
    private class LocationRequest extends AsyncHttpRequest {
        public LocationRequest(Double Lon, Double Lat) {
            // The URL template takes longitude first, then latitude.
            super(String.format(HttpGetURL.GetUrl_NowLocation(), String.valueOf(Lon), String.valueOf(Lat)));
        }

        @Override
        public void finish(String xmlText) {
            Log.e("tmp", "" + xmlText);
            // The reply is trimmed and parsed as an integer, and this id drives the location icon
            // in both lists.
            LocationId = Integer.parseInt(xmlText.trim());
            // Preselection happens only when neither list has a choice yet, and it sets both lists
            // to the same position. Once that is set, later rows fail the -1 test, so the first
            // matching position wins. For example, a match at position 4 highlights row 4 in both
            // lists, and Search shows the same-place alert until one pick is changed.
            for (int i = 0; i < LocationDatas.size(); i++) {
                if ((Integer) LocationDatas.get(i).get(1) == LocationId && locationStartAdapter.isSelect == -1 && locationEndAdapter.isSelect == -1) {
                    locationStartAdapter.isSelect = i;
                    locationEndAdapter.isSelect = i;
                }
            }
        }

        @Override
        public void updateview() {
            locationStartAdapter.UpDate();
            locationEndAdapter.UpDate();
        }
    }

    /**
     * Start-location list over LocationDatas. isSelect is the chosen row position, or -1 for none,
     * and Search reads it directly.
     */
    private class LocationStartAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context ctx;
        int isSelect = -1;

        public LocationStartAdapter(Context context) {
            ctx = context;
        }

        public int getCount() {
            return LocationDatas.size();
        }

        public Object getItem(int position) {
            return LocationDatas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView because every row uses the same layout. The chosen row is drawn
         * orange and the others dark gray. The icon shows only on the row whose id equals
         * LocationId.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout CellLayout = null;
            if (convertView != null)
                CellLayout = (RelativeLayout) convertView;
            else
                CellLayout = (RelativeLayout) LinearLayout.inflate(ctx, R.layout.item_location_text, null);

            ImageView ListItemImg = (ImageView) CellLayout.findViewById(R.id.ListItemImg);
            TextView ListItemTv01 = (TextView) CellLayout.findViewById(R.id.ListItemTv01);
            HashMap<Integer, Object> map = LocationDatas.get(position);
            ListItemTv01.setText(map.get(2).toString());

            if (isSelect == position)
                ListItemTv01.setTextColor(getResources().getColor(R.color.orange));
            else
                ListItemTv01.setTextColor(getResources().getColor(R.color.darkgray2));

            int LocId = Integer.valueOf(map.get(1).toString());
            if (LocId == LocationId)
                ListItemImg.setVisibility(View.VISIBLE);
            else
                ListItemImg.setVisibility(View.GONE);

            return CellLayout;
        }

        public void UpDate() {
            notifyDataSetChanged();
        }

        /**
         * A tap makes that row the selection and redraws the list so the old highlight clears.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelect != position)
                isSelect = position;
            UpDate();
        }
    }

    /**
     * Destination list, built like LocationStartAdapter but with its own isSelect, which Search
     * compares against the start list's.
     */
    private class LocationEndAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context ctx;
        int isSelect = -1;

        public LocationEndAdapter(Context context) {
            ctx = context;
        }

        public int getCount() {
            return LocationDatas.size();
        }

        public Object getItem(int position) {
            return LocationDatas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout CellLayout = null;
            if (convertView != null)
                CellLayout = (RelativeLayout) convertView;
            else
                CellLayout = (RelativeLayout) LinearLayout.inflate(ctx, R.layout.item_location_text, null);

            ImageView ListItemImg = (ImageView) CellLayout.findViewById(R.id.ListItemImg);
            TextView ListItemTv01 = (TextView) CellLayout.findViewById(R.id.ListItemTv01);
            HashMap<Integer, Object> map = LocationDatas.get(position);
            ListItemTv01.setText(map.get(2).toString());

            if (isSelect == position)
                ListItemTv01.setTextColor(getResources().getColor(R.color.orange));
            else
                ListItemTv01.setTextColor(getResources().getColor(R.color.darkgray2));

            int LocId = Integer.valueOf(map.get(1).toString());
            if (LocId == LocationId)
                ListItemImg.setVisibility(View.VISIBLE);
            else
                ListItemImg.setVisibility(View.GONE);

            return CellLayout;
        }

        public void UpDate() {
            notifyDataSetChanged();
        }

        /**
         * Taps change only the destination selection.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isSelect != position)
                isSelect = position;
            UpDate();
        }
    }

    /**
     * Fetches rough travel data from FromId to DestId and turns it into name rows and segment rows
     * for two routes.
     */
    private class TravelRequest extends AsyncHttpRequest {

        /**
         * Ids of the first and second freeway met in the reply. Once FreewayID1 is non-empty, any
         * later new id counts as the second route.
         */
        String FreewayID1 = "", FreewayID2 = "";
        // finish runs off the UI thread, so it parses into this list and updateview hands it to
        // the adapter. It stays null when no answer was parsed.
        ArrayList<HashMap<Integer, Object>> KeepTravelDatas;

        public TravelRequest() {
            // Reads the outer FromId and DestId at construction time, so they must be set first.
            super(String.format(HttpGetURL.GetUrl_RoughTravel(), FromId, DestId));
            Log.e("travel", String.format(HttpGetURL.GetUrl_RoughTravel(), FromId, DestId));
        }

        @Override
        public void finish(String travelXmlDoc) {
            try {
                Log.d("tmp", "" + travelXmlDoc);
                // The new list replaces the placeholder rows from ResetTravelDatas. If a match
                // throws, it keeps only the rows built up to that point.
                KeepTravelDatas = new ArrayList<HashMap<Integer, Object>>();
                Boolean Change = false;
                int FreewayCount = 0;
                String FreewayidStr = "";

                // Each match is "id,place," followed by one of two forms. The first is five comma
                // fields ending in "|", giving minutes in group 3 and speed in group 4. The second
                // is one field ending in "&", which leaves both groups null. Example:
                // "X1,10,5,12,0,85.5,0|" gives id X1, place 10, 12 minutes and speed 85.5, while
                // "X1,11,3&" gives place 11 with no segment.
                Pattern pattern = Pattern.compile("([\\w\\d]*),(\\d*),(?:\\d*,(\\d*),\\d*,([\\d.]*),\\d*\\||\\d*&)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(travelXmlDoc);

                while (matcher.find()) {
                    // A new freeway id switches to filling the second route's times
                    if (FreewayidStr.compareTo(matcher.group(1)) != 0) {
                        if (FreewayID1.length() == 0) {
                            FreewayID1 = matcher.group(1);
                        } else {
                            FreewayID2 = matcher.group(1);
                            Change = true;
                            FreewayCount = 0;
                        }
                        FreewayidStr = matcher.group(1);
                    }
                    // FreewayCount becomes the 1-based position of this place within the current
                    // route.
                    FreewayCount++;
                    Integer TravelLocId = Integer.parseInt(matcher.group(2));
                    // -2 marks a place with no following segment, which is the "&" form.
                    Integer TravelMin = (matcher.group(3) != null) ? Integer.parseInt(matcher.group(3)) : -2;
                    Double TravelSpeed = (matcher.group(4) != null) ? Double.parseDouble(matcher.group(4)) : -2;

                    // First route: append a name row, then a segment row when minutes are present,
                    // so the list alternates between name and segment.
                    if (!Change) {
                        HashMap<Integer, Object> map1 = new HashMap<Integer, Object>();
                        HashMap<Integer, Object> map2 = new HashMap<Integer, Object>();
                        map1.put(1, 1);
                        map1.put(2, TravelLocId);
                        // Looks up the place name by id in LocationDatas. An unknown id leaves an
                        // empty name.
                        for (HashMap<Integer, Object> Loc : LocationDatas) {
                            if (((Integer) Loc.get(1)).intValue() == TravelLocId.intValue()) {
                                map1.put(3, Loc.get(2));
                                break;
                            }
                        }
                        if (!map1.containsKey(3))
                            map1.put(3, "");
                        KeepTravelDatas.add(map1);
                        if (TravelMin != -2) {
                            map2.put(1, 2);
                            map2.put(2, TravelMin);
                            map2.put(4, TravelSpeed);
                            KeepTravelDatas.add(map2);
                        }
                    } else {
                        // Second route: its n-th place writes into the segment row right after the
                        // first route's n-th name row, at index (n-1)*2+1. For example, n = 1
                        // gives index 1 and n = 3 gives index 5. This relies on the first route
                        // giving a segment to every place before its last.
                        int index = (FreewayCount - 1) * 2 + 1;
                        if (TravelMin != -2) {
                            HashMap<Integer, Object> map2 = KeepTravelDatas.get(index);
                            // Minutes and speed go to keys 3 and 5, beside the first route's keys
                            // 2 and 4.
                            map2.put(3, TravelMin);
                            map2.put(5, TravelSpeed);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("_JSONException ERROR", "mRun");
            }
        }

        @Override
        public void updateview() {
            // Keeps the placeholder rows when finish parsed nothing. TravelAdapter reads the field
            // on every call, so the refresh below picks up the new list.
            if (KeepTravelDatas != null)
                TravelDatas = KeepTravelDatas;
            Log.e("TravelDatas", "" + TravelDatas);
            travelAdapter.UpDate();
            int TravelTime01 = 0;
            int TravelTime02 = 0;
            // Only segment rows are summed. Name rows also use keys 2 and 3, but there those keys
            // hold an id and a name, which the check on key 1 keeps out. Key 2 totals the first
            // route and key 3 the second.
            for (HashMap<Integer, Object> map : TravelDatas) {
                if ((int) map.get(1) == 2) {
                    if (map.containsKey(2)) {
                        TravelTime01 += (Integer) map.get(2);
                    }

                    if (map.containsKey(3)) {
                        TravelTime02 += (Integer) map.get(3);
                    }
                }
            }
            // A total of 0 leaves the "--" set by ResetTravelDatas. For example, 135 minutes shows
            // as 2 hours and 15 minutes.
            if (TravelTime01 > 0) {
                int min = TravelTime01 % 60;
                int hour = TravelTime01 / 60;
                RoadMinTv01.setText(String.valueOf(min));
                RoadHourTv01.setText(String.valueOf(hour));
            }
            if (TravelTime02 > 0) {
                int min = TravelTime02 % 60;
                int hour = TravelTime02 / 60;
                RoadMinTv02.setText(String.valueOf(min));
                RoadHourTv02.setText(String.valueOf(hour));
            }
        }
    }

    /**
     * Draws TravelDatas as name rows and segment rows. Each segment row shows a colored light and
     * the minutes for each route side by side.
     */
    private class TravelAdapter extends BaseAdapter {
        Context ctx;

        public TravelAdapter(Context context) {
            ctx = context;
        }

        public int getCount() {
            return TravelDatas.size();
        }

        public Object getItem(int position) {
            return TravelDatas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, because a
            // recycled view could have the other row layout.
            RelativeLayout CellLayout = null;
            try {

                HashMap<Integer, Object> map = TravelDatas.get(position);
                if ((int) (map.get(1)) == 1) {
                    CellLayout = (RelativeLayout) LinearLayout.inflate(ctx, R.layout.item_rough_travel_roadname, null);
                    TextView FreewayNameTv = (TextView) CellLayout.findViewById(R.id.FreewayNameTv);
                    FreewayNameTv.setText(map.get(3).toString());
                } else {
                    CellLayout = (RelativeLayout) LinearLayout.inflate(ctx, R.layout.item_rough_travel_speed, null);
                    ImageView LeftSpeedImg = (ImageView) CellLayout.findViewById(R.id.LeftSpeedImg);
                    ImageView RightSpeedImg = (ImageView) CellLayout.findViewById(R.id.RightSpeedImg);
                    TextView LeftTimeTv = (TextView) CellLayout.findViewById(R.id.LeftTimeTv);
                    TextView RightTimeTv = (TextView) CellLayout.findViewById(R.id.RightTimeTv);
                    // Placeholder segment rows lack key 4, so they only hide their time texts.
                    if (map.containsKey(4)) {
                        Double Speed = Double.valueOf(map.get(4).toString());
                        Double AfterSpeed = Double.valueOf(map.get(5).toString());
                        // Speed bands: 80 and up is green, 60 up to 80 is yellow, below 60 is red,
                        // and exactly -1 is gray. The right light applies the same bands to the
                        // second route.
                        if (Speed >= 80)
                            LeftSpeedImg.setImageResource(R.drawable.traffic_green);
                        else if (Speed >= 60)
                            LeftSpeedImg.setImageResource(R.drawable.traffic_yellow);
                        else if (Speed != -1)
                            LeftSpeedImg.setImageResource(R.drawable.traffic_red);
                        else
                            LeftSpeedImg.setImageResource(R.drawable.traffic_gray);

                        if (AfterSpeed >= 80)
                            RightSpeedImg.setImageResource(R.drawable.traffic_green);
                        else if (AfterSpeed >= 60)
                            RightSpeedImg.setImageResource(R.drawable.traffic_yellow);
                        else if (AfterSpeed != -1)
                            RightSpeedImg.setImageResource(R.drawable.traffic_red);
                        else
                            RightSpeedImg.setImageResource(R.drawable.traffic_gray);

                        // Minutes come from key 2 for the first route and key 3 for the second,
                        // each shown with a "Min" suffix.
                        LeftTimeTv.setText(String.format("%sMin", map.get(2).toString()));
                        RightTimeTv.setText(String.format("%sMin", map.get(3).toString()));
                    } else {
                        LeftTimeTv.setVisibility(View.INVISIBLE);
                        RightTimeTv.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                Log.d("_JSONException ERROR", "Run");
            }
            return CellLayout;
        }

        public void UpDate() {
            notifyDataSetChanged();
        }
    }
}
