/*
 * Lists substitute roads for one of three positions that the user picks with three buttons. Each
 * pick sets isSelect, and SetRoadInfos uses it both to highlight the button and to query
 * _SubstituteRoads. SetRoadInfos replaces RoadInfos, and RoadAdapter reads that field on every
 * call. Tapping a row builds an image URL from the row's file name and shows it in a WebView that
 * takes the list's place. The back button and back key return from the image to the list, and only
 * from the list switch to FreewaySelect2.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubstituteRoad extends MainActivity_new {

	/**
	 * Direction labels: index 0 is for "N", 1 for "S", 2 for "W" and 3 for any other direction
	 * value.
	 */
	String[] SubstituteRoadArray;
	String[] FreewayArray;

	LinearLayout RoadListLayout;
	ListView ListLv;
	WebView webView;
	RoadAdapter roadAdapter;
	Bitmap RoadBitmap;
	ImageView TitleLeftBtn;
	/**
	 * Each row map uses key 2 for the freeway id (matched against FreewaySelectId), 3 for the
	 * direction letter, 4 and 5 for the two ends shown as "a -> b", and 6 for a file name used to
	 * build the image URL.
	 */
	ArrayList<HashMap<Integer, Object>> RoadInfos = new ArrayList<HashMap<Integer, Object>>();
	_SubstituteRoads _substituteRoads;
	/**
	 * Only the first SetRoadInfos call attaches the adapter and click listener; later calls just
	 * notify it.
	 */
	boolean isFirst = true;
	/**
	 * These four arrays run in parallel, indexed by position in FreewayArray; CreateWidget fills
	 * one slot per entry, so FreewayArray may have at most 24 entries.
	 */
	Bitmap[] FreewayBitmap = new Bitmap[24];
	TextView[] PositionTvs = new TextView[3];
	RelativeLayout[] PositionBtns = new RelativeLayout[3];
	String[] FreewaySelectId = new String[24];
	String[] FreewayName = new String[24];
	String[] FreewayIconId = new String[24];
	/**
	 * Index 0 to 2 of the chosen position button; it starts at 0 to match the red text set on
	 * PositionTvs[0].
	 */
	int isSelect = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);

		SubstituteRoadArray = getResources().getStringArray(R.array.SubstituteRoadArray);
		FreewayArray = getResources().getStringArray(R.array.FreewayArray);
		roadAdapter = new RoadAdapter(SubstituteRoad.this);

		CreateWidget();
		SetEvent();

		_substituteRoads = new _SubstituteRoads(this);
		RoadInfos = _substituteRoads.getSubstituteRoadsByLocation(isSelect);
		SetRoadInfos();
		AddSideMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		} else {
			AdEvent();
		}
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
		if (adView != null) {
			adView.destroy();
		}
		if (RoadBitmap != null) {
			RoadBitmap.recycle();
		}
		if (FreewayBitmap != null) {
			for (int x = 0; x < FreewayBitmap.length; x++) {
				FreewayBitmap[x].recycle();
			}
		}
	}

	private void CreateWidget() {
		// Each entry is "selectId,name,iconDrawableName"
		for (int x = 0; x < FreewayArray.length; x++) {
			String[] cc = FreewayArray[x].split(",");
			this.FreewaySelectId[x] = cc[0];
			this.FreewayName[x] = cc[1];
			this.FreewayIconId[x] = cc[2];
			// getIdentifier looks up the drawable by the name taken from the third field, and
			// returns 0 when no such name exists.
			int mid = getResources().getIdentifier(FreewayIconId[x], "drawable", getPackageName());
			this.FreewayBitmap[x] = GetBitmap(mid);
		}

		LinearLayout TopLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.top01, null);
		RelativeLayout TopLayout01 = (RelativeLayout) findViewById(R.id.TopLayout01);
		TopLayout01.addView(TopLayout, ViewGroup.LayoutParams.MATCH_PARENT, TopHeight);

		RoadListLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.ctl_substitute_road, null);
		RelativeLayout ContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
		ContentLayout.addView(RoadListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		RelativeLayout ListLayout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.ctl_listview3, null);
		// findViewById searches only views already attached to the activity, so RoadListLayout
		// must be added to ContentLayout before this lookup and the ones below.
		RelativeLayout ListContentLayout = (RelativeLayout) findViewById(R.id.ListContentLayout);
		ListContentLayout.addView(ListLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ListLv = (ListView) findViewById(R.id.ListLv);
		ListLv.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		ListLv.setDividerHeight(1);

		TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
		PositionBtns[0] = (RelativeLayout) findViewById(R.id.PositionBtn01);
		PositionBtns[1] = (RelativeLayout) findViewById(R.id.PositionBtn02);
		PositionBtns[2] = (RelativeLayout) findViewById(R.id.PositionBtn03);

		PositionTvs[0] = (TextView) findViewById(R.id.PositionTv01);
		PositionTvs[1] = (TextView) findViewById(R.id.PositionTv02);
		PositionTvs[2] = (TextView) findViewById(R.id.PositionTv03);
		PositionTvs[0].setTextColor(Color.RED);

		webView = new WebView(this);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setBackgroundColor(getResources().getColor(R.color.black));
		ContentLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The list and the web view share ContentLayout and take turns by visibility; the web view
		// stays hidden until a row is tapped.
		webView.setVisibility(View.GONE);

		TextView TitleTv = (TextView) findViewById(R.id.TitleTv);
		TitleTv.setText(R.string.Title_SubstituteRoad);
	}

	private void SetEvent() {
		for (RelativeLayout btn : PositionBtns) {
			btn.setOnClickListener(PositionBtnsClick);
		}
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.getVisibility() == View.VISIBLE) {
					RoadListLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				} else {
					SwitchPage(FreewaySelect2.class);
				}
			}
		});
	}

	View.OnClickListener PositionBtnsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other id leaves isSelect unchanged but still refreshes the list.
			switch (v.getId()) {
			case R.id.PositionBtn01:
				isSelect = 0;
				break;
			case R.id.PositionBtn02:
				isSelect = 1;
				break;
			case R.id.PositionBtn03:
				isSelect = 2;
				break;
			default:
				break;
			}
			SetRoadInfos();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.getVisibility() == View.VISIBLE) {
				RoadListLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			} else {
				SwitchPage(FreewaySelect2.class);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void SetRoadInfos() {
		for (int x = 0; x < PositionBtns.length; x++) {
			if (x == isSelect) {
				PositionTvs[x].setTextColor(Color.RED);
				PositionBtns[x].setBackgroundColor(Color.parseColor(yellow));
			} else {
				PositionTvs[x].setTextColor(Color.BLACK);
				PositionBtns[x].setBackgroundColor(Color.parseColor(gray));
			}
		}
		RoadInfos = _substituteRoads.getSubstituteRoadsByLocation(isSelect);
		Log.d("size", "" + RoadInfos.size());
		Log.d("RoadInfos", "" + RoadInfos);
		// After the first call, notifying is enough, because getCount and getView read the
		// RoadInfos field, which has just been replaced.
		if (isFirst) {
			isFirst = false;
			ListLv.setAdapter(roadAdapter);
			ListLv.setOnItemClickListener(roadAdapter);
		} else {
			roadAdapter.UpDate();
		}
	}

	private void LoadUrl(String url) {
		RoadListLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		// Wraps the image URL in HTML that stretches it to the full width and height of the view.
		String imagestyle = "<html><body><img src=\"" + url + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
		webView.loadData(imagestyle, "text/html", null);
	}

	private class RoadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		Context ctx;

		public RoadAdapter(Context ctx) {
			this.ctx = ctx;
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
			// Recycled rows keep their layout params; only a newly inflated row gets the
			// BottomHeight row height.
			LinearLayout layouts = null;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					BottomHeight);
			if (convertView != null) {
				layouts = (LinearLayout) convertView;
			} else {
				layouts = (LinearLayout) LinearLayout.inflate(ctx, R.layout.item_substitute_road, null);
				layouts.setLayoutParams(layoutParams);
			}
			ImageView mImageView = (ImageView) layouts.findViewById(R.id.ListItemImg);
			TextView mTextView01 = (TextView) layouts.findViewById(R.id.ListItemTv01);
			TextView mTextView02 = (TextView) layouts.findViewById(R.id.ListItemTv02);
			HashMap<Integer, Object> info = RoadInfos.get(position);
			String lower = info.get(3).toString();
			// For example, "N" shows SubstituteRoadArray[0], and a value such as "E" falls through
			// to SubstituteRoadArray[3].
			if (lower.compareTo("N") == 0) {
				mTextView01.setText(SubstituteRoadArray[0]);
			} else if (lower.compareTo("S") == 0) {
				mTextView01.setText(SubstituteRoadArray[1]);
			} else if (lower.compareTo("W") == 0) {
				mTextView01.setText(SubstituteRoadArray[2]);
			} else {
				mTextView01.setText(SubstituteRoadArray[3]);
			}
			mTextView02.setText(String.format("%s -> %s", info.get(4).toString(), info.get(5).toString()));

			lower = info.get(2).toString();

			// When no id matches, setImageBitmap isn't called, so a recycled row keeps the image
			// it had before.
			for (int y = 0; y < FreewaySelectId.length; y++) {
				if (lower.compareTo(FreewaySelectId[y]) == 0) {
					mImageView.setImageBitmap(FreewayBitmap[y]);
				}
			}

			return layouts;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<Integer, Object> info = RoadInfos.get(position);
			String file = (String) info.get(6);
			// Everything before the first dot is kept, e.g. "map01.png" becomes "map01"; the value
			// must contain a dot, or substring gets -1 and throws.
			String fileSelect = file.substring(0, file.indexOf("."));
			// The trimmed name is passed as the single format argument to the pattern from
			// HttpGetURL.GetUrl_SubstituteRoad.
			String Url = String.format(HttpGetURL.GetUrl_SubstituteRoad(), fileSelect);
			Log.e("url", Url);
			LoadUrl(Url);
		}

		public void UpDate() {
			// Makes the ListView query getCount and getView again, against the current RoadInfos.
			this.notifyDataSetChanged();
		}
	}
}
