/*
 * Shows the details of one freeway section: the event records and section values passed in the
 * launching intent, the names, mileage and cross images of its two end interchanges, and a list of
 * the matching events. onCreate filters the records into showdata and fills the interchange fields
 * before CreateWidget reads them. It then calls SetEvent, which needs the TitleLeftBtn that
 * CreateWidget assigns. The adapter reads showdata each time the list draws. The title button, the
 * back key and a long rightward swipe all finish the screen with the same exit animation.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class Conditions extends MainActivity_new {

    _InterChange InterChanges;

    /**
     * All records passed in the intent; onCreate replaces this empty list with the one from the
     * extras.
     */
    ArrayList<HashMap<String, String>> eagodata = new ArrayList<HashMap<String, String>>();
    /**
     * Records that match the chosen section, filled in onCreate; the adapter reads it at draw
     * time, so it may be filled after the adapter is built.
     */
    ArrayList<HashMap<String, String>> showdata = new ArrayList<HashMap<String, String>>();

    /**
     * Built when the activity object is constructed, so its Context is this activity.
     */
    ConditionAdapter conditionAdapter = new ConditionAdapter(Conditions.this);

    ImageView TitleLeftBtn;

    String check;
    String start_id, end_id;
    String start_name, end_name;
    String start_miles, end_miles;
    /**
     * Codes turned into icons by weather().
     */
    int start_weather, end_weather;
    String start_cross, end_cross;
    String dir;
    /**
     * Picks the colour of the section line in CreateWidget; a negative value gives gray.
     */
    int speed;
    String title;

    String SelectFreeway;

    LinearLayout conditionLayout;

    /**
     * Horizontal touch positions in pixels, kept between ACTION_DOWN and ACTION_UP in
     * dispatchTouchEvent.
     */
    private int mStartX = 0;
    private int mStopX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        overridePendingTransition(R.anim.in_from_right, R.anim.stop_main);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlayout01);

        GetProportion();

        Bundle bundle = this.getIntent().getExtras();
        // The cast is unchecked; the intent must carry a list of string maps under this key.
        eagodata = (ArrayList<HashMap<String, String>>) bundle.getSerializable("arrayList");
        check = bundle.getString("check");
        dir = bundle.getString("dir");
        title = bundle.getString("title");
        SelectFreeway = bundle.getString("SelectFreeway");
        start_weather = bundle.getInt("Start_weather");
        end_weather = bundle.getInt("End_weather");
        speed = bundle.getInt("Speed");

        // For "right", a record matches when its sectionId_Start equals check; for "left", its
        // sectionId_End must. Any other dir leaves showdata empty and both ids null. When several
        // records match, start_id and end_id keep the last one's values.
        switch (dir) {
            case "right":
                for (int i = 0; i < eagodata.size(); i++) {
                    if (check.equals(eagodata.get(i).get("sectionId_Start"))) {
                        showdata.add(eagodata.get(i));
                        start_id = eagodata.get(i).get("sectionId_Start");
                        end_id = eagodata.get(i).get("sectionId_End");
                    }
                }
                break;

            case "left":
                for (int i = 0; i < eagodata.size(); i++) {
                    if (check.equals(eagodata.get(i).get("sectionId_End"))) {
                        showdata.add(eagodata.get(i));
                        start_id = eagodata.get(i).get("sectionId_Start");
                        end_id = eagodata.get(i).get("sectionId_End");
                    }
                }
                break;
        }

        InterChanges = new _InterChange(this);

        // Each interchange map uses integer keys: 4 is compared with the section ids, 5 gives the
        // name, 8 the mileage and 9 the cross image name.
        ArrayList<HashMap<Integer, Object>> List = InterChanges.foundInterChangeByFreewayId(SelectFreeway);
        for (int i = 0; i < List.size(); i++) {
            HashMap<Integer, Object> InterChange = List.get(i);
            // The two tests are separate, so one interchange fills both ends when start_id equals
            // end_id; an id with no match leaves its fields null.
            if (InterChange.get(4).toString().equals(start_id)) {
                start_name = (String) InterChange.get(5);
                // The integer is divided by 1000 as a double: 12345 gives "12.345 KM" and 5000
                // gives "5.0 KM".
                start_miles = String.valueOf(Double.valueOf((Integer) InterChange.get(8)) / 1000) + " KM";
                start_cross = (String) InterChange.get(9);
            }
            if (InterChange.get(4).toString().equals(end_id)) {
                end_name = (String) InterChange.get(5);
                end_miles = String.valueOf(Double.valueOf((Integer) InterChange.get(8)) / 1000) + " KM";
                end_cross = (String) InterChange.get(9);
            }
        }

        // CreateWidget reads the name, mileage and cross fields set above, so it must run after
        // the lookup loop.
        CreateWidget();

        SetEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void CreateWidget() {
        // The shared layout also holds the drawer; it is hidden so that only the condition
        // container shows.
        mSlideHolder = (DrawerLayout) findViewById(R.id.mSlideHolder);
        mSlideHolder.setVisibility(View.GONE);

        RelativeLayout conditonRelative = (RelativeLayout) findViewById(R.id.ConditionLayout);
        conditonRelative.setVisibility(View.VISIBLE);

        // The condition view is inflated into the container at full size; every later lookup in
        // this method searches that view.
        conditionLayout = (LinearLayout) LinearLayout.inflate(Conditions.this, R.layout.ctl_condition, null);
        conditonRelative.addView(conditionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //---Title
        TitleLeftBtn = conditionLayout.findViewById(R.id.TitleLeftBtn);
        TextView TitleTv = conditionLayout.findViewById(R.id.TitleTv);
        TitleTv.setText(title);

        //---Line
        ImageView Line = conditionLayout.findViewById(R.id.Line);
        // Thresholds are checked from the top down: 95 gives green, 75 yellow, 0 red and -1 gray.
        if (speed >= 80) {
            Line.setBackgroundResource(R.drawable.conditionline_green);
        } else if (speed >= 60) {
            Line.setBackgroundResource(R.drawable.conditionline_yellow);
        } else if (speed >= 0) {
            Line.setBackgroundResource(R.drawable.conditionline_red);
        } else {
            Line.setBackgroundResource(R.drawable.conditionline_gray);
        }

        TextView StartFreewayName = conditionLayout.findViewById(R.id.StartFreewayNameTv);
        TextView EndFreewayName = conditionLayout.findViewById(R.id.EndFreewayNameTv);
        TextView StartFreewayMiles = conditionLayout.findViewById(R.id.StartFreewayMilesTv);
        TextView EndFreewayMiles = conditionLayout.findViewById(R.id.EndFreewayMilesTv);
        ImageView StartWeather = conditionLayout.findViewById(R.id.StartWeatherImg);
        ImageView EndWeather = conditionLayout.findViewById(R.id.EndWeatherImg);
        ImageView StartCross = conditionLayout.findViewById(R.id.StartCrossImg);
        ImageView EndCross = conditionLayout.findViewById(R.id.EndCrossImg);

        StartFreewayName.setText(start_name);
        EndFreewayName.setText(end_name);

        StartFreewayMiles.setText(start_miles);
        EndFreewayMiles.setText(end_miles);

        weather(start_weather, StartWeather);
        weather(end_weather, EndWeather);

        //---Cross
        if (start_cross != null) {
            // Resource names are lowercase, so the cross name is lowercased before it is resolved
            // as a drawable in this package.
            int id = getResources().getIdentifier(start_cross.toLowerCase(), "drawable", getPackageName());
            StartCross.setImageResource(id);
        }
        if (end_cross != null) {
            int id = getResources().getIdentifier(end_cross.toLowerCase(), "drawable", getPackageName());
            EndCross.setImageResource(id);
        }

        ListView ConditionListView = conditionLayout.findViewById(R.id.ContentLv);
        ConditionListView.setAdapter(conditionAdapter);
    }

    private void SetEvent() {
        // Same exit as the back key and the swipe: finish, then slide out to the right.
        TitleLeftBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Conditions.this.finish();
                overridePendingTransition(0, R.anim.out_to_right);
            }
        });
    }

    /**
     * Back is consumed and returns true; any other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Conditions.this.finish();
            overridePendingTransition(0, R.anim.out_to_right);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps weather codes to five icons; several codes share one icon, e.g. 12, 26 and 49 all give
     * icon_weather_03. Codes not listed clear the image.
     */
    private void weather(int weather, ImageView Weather) {
        switch (weather) {
            case 1:
                Weather.setImageResource(R.drawable.icon_weather_01);
                break;

            case 7:
            case 8:
            case 11:
            case 14:
            case 15:
                Weather.setImageResource(R.drawable.icon_weather_04);
                break;

            case 4:
            case 12:
            case 13:
            case 16:
                Weather.setImageResource(R.drawable.icon_weather_03);
                break;

            case 10:
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
                Weather.setImageResource(R.drawable.icon_weather_05);
                break;


            case 31:
            case 36:
            case 34:
                Weather.setImageResource(R.drawable.icon_weather_02);
                break;

            case 57:
            case 60:
                Weather.setImageResource(R.drawable.icon_weather_03);
                break;
            case 58:
            case 59:
                Weather.setImageResource(R.drawable.icon_weather_02);
                break;

            case 26:
                Weather.setImageResource(R.drawable.icon_weather_03);
                break;

            case 22:
                Weather.setImageResource(R.drawable.icon_weather_04);
                break;

            case 18:
            case 17:
                Weather.setImageResource(R.drawable.icon_weather_02);
                break;

            case 46:
            case 45:
            case 44:
            case 43:
                Weather.setImageResource(R.drawable.icon_weather_05);
                break;

            case 49:
                Weather.setImageResource(R.drawable.icon_weather_03);
                break;

            default:
                Weather.setImageBitmap(null);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new press records its starting x and resets the stop point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStopX = 0;
            mStartX = (int) event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mStopX = (int) event.getX();

            // Integer division runs first: a vWidth of 1082 gives 1082 / 5 = 216, then 432, so
            // only a rightward drag of more than 432 pixels closes the screen.
            if ((mStopX - mStartX) > (vWidth / 5 * 2)) {
                Conditions.this.finish();
                overridePendingTransition(0, R.anim.out_to_right);
            }

            // Reset so the next gesture starts from a fresh ACTION_DOWN position.
            mStartX = 0;
        }

        // The event still goes to the window after the swipe check, so the list and buttons keep
        // getting touches; if nothing there handles it, the activity's onTouchEvent does.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        } else {
            return onTouchEvent(event);
        }
    }

    /**
     * Feeds showdata to the list, one row per matching record.
     */
    private class ConditionAdapter extends BaseAdapter {

        Context ctx;

        public ConditionAdapter(Context c) {
            ctx = c;
        }

        @Override
        public int getCount() {
            return showdata.size();
        }

        @Override
        public Object getItem(int Pos) {
            return showdata.get(Pos);
        }

        @Override
        public long getItemId(int Pos) {
            return Pos;
        }

        @Override
        public View getView(final int Pos, View v, ViewGroup p) {

            final LinearLayout linearLayout;
            if (v == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                linearLayout = (LinearLayout) LinearLayout.inflate(ctx, R.layout.item_condition, null);
            } else {
                linearLayout = (LinearLayout) v;
            }

            TextView Time = linearLayout.findViewById(R.id.TimeTv);
            TextView Condition = linearLayout.findViewById(R.id.ContentTv);
            ImageView conditonImg = linearLayout.findViewById(R.id.ConditionIv);
            TextView item_divider = linearLayout.findViewById(R.id.item_divider);

            // Shows only the part of happenedTime after its first space, so "A B" shows "B"; a
            // value with no space throws ArrayIndexOutOfBoundsException.
            Time.setText("發布時間：" + showdata.get(Pos).get("happenedTime").split(" ")[1]);
            Condition.setText(showdata.get(Pos).get("comment"));


            // The drawable name is "big_condition" followed by mainCause, so a mainCause of "3"
            // resolves big_condition3.
            conditonImg.setImageResource(getResources().getIdentifier(
                    "big_condition" + showdata.get(Pos).get("mainCause"),
                    "drawable",
                    getPackageName()));


            // The last row hides its divider. Rows are recycled, so every other row must set the
            // divider back to visible.
            if (Pos == showdata.size() - 1) {
                item_divider.setVisibility(View.GONE);
            } else {
                item_divider.setVisibility(View.VISIBLE);
            }


            return linearLayout;
        }
    }
}
