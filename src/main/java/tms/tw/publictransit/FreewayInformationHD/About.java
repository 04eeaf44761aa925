/*
 * Shows an about page as a list: LoadAboutData parses row tags from a raw text resource into
 * AboutArray, and AboutAdapter both draws those rows and handles taps on them. Each row map uses
 * keys 1 to 4 for background color, image, qname and text. Rows with a non-empty qname can be
 * tapped: "mail" opens an email chooser and "tel" asks for confirmation before dialing a fixed
 * number. The back key and the title's left button both switch to FreewaySelect2.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class About extends MainActivity_new {
	// WIDGET.
	ListView ListLv;
	ImageView TitleLeftBtn;

	// PARAMETER.
	AboutAdapter aboutAdapter;

	// DATA ARRAY.
	ArrayList<HashMap<Integer, Object>> AboutArray = new ArrayList<HashMap<Integer, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SET CONTENT.
		setContentView(R.layout.mlayout01);
		aboutAdapter = new AboutAdapter(this);
		// LOAD ABOUT DATA.
		LoadAboutData();
		CreateWidget();
		// SetEvent must follow CreateWidget, because it attaches a listener to TitleLeftBtn, which
		// CreateWidget looks up; in the other order the field is still null.
		SetEvent();
		AddSideMenu();
		// GOOGLE ANALYTICS PAGE VIEW.
		tracker.trackPageView("/About(Android)");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While adView is still null, AdEvent is called instead of resume.
		if (adView != null) {
			adView.resume();
		} else {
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
		super.onDestroy();
		// STOP GOOGLE ANALYTICS SESSION.
		tracker.stopSession();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling after the page switch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// GO TO FREEWAYSELECT PAGE.
			SwitchPage(FreewaySelect2.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void CreateWidget() {
		// TITLE.
		LinearLayout TitleLay = (LinearLayout) LinearLayout.inflate(this, R.layout.top01, null);
		((RelativeLayout) findViewById(R.id.TopLayout01)).addView(TitleLay, ViewGroup.LayoutParams.MATCH_PARENT, TopHeight);

		// CONTENT.
		RelativeLayout ContentLay = (RelativeLayout) RelativeLayout.inflate(this, R.layout.about, null);
		((RelativeLayout) findViewById(R.id.ContentLayout)).addView(ContentLay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
		((TextView) findViewById(R.id.TitleTv)).setText(R.string.Title_About);

		ListLv = (ListView) findViewById(R.id.ListView);
		ListLv.setAdapter(aboutAdapter);
		// The adapter also serves as the click listener, so taps read the same AboutArray rows it
		// draws.
		ListLv.setOnItemClickListener(aboutAdapter);

	}

	private void SetEvent() {
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GO TO FREEWAYSELECT PAGE.
				SwitchPage(FreewaySelect2.class);
			}
		});
	}

	private void LoadAboutData() {
		try {
			InputStream about = this.getResources().openRawResource(R.raw.about);
			StringBuilder aboutStr = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(about));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so a tag split across lines still matches,
				// but words at the ends of lines run together.
				aboutStr.append(line);
			}

			in.close();
			about.close();

			// The attributes must come in this order, each separated by exactly one whitespace
			// character, and end in a self-closing tag; case is ignored. Each group is lazy, so a
			// value cannot contain a double quote.
			Matcher RowMt = Pattern.compile("<Row\\sBackground=\"(.*?)\"\\sImage=\"(.*?)\"\\sqname=\"(.*?)\"\\sText=\"(.*?)\"\\s/>", Pattern.CASE_INSENSITIVE).matcher(aboutStr);
			while (RowMt.find()) {
				HashMap<Integer, Object> RowHM = new HashMap<Integer, Object>();
				// CHECK COLOR VALUE.
				int BackgroundValue = getResources().getIdentifier(RowMt.group(1), "color", getPackageName());
				RowHM.put(1, (BackgroundValue != 0 ? getResources().getColor(BackgroundValue) : null));

				// CHECK IMAGE VALUE.
				int ImageValue = getResources().getIdentifier(RowMt.group(2), "drawable", getPackageName());
				RowHM.put(2, (ImageValue != 0 ? getResources().getDrawable(ImageValue) : null));

				// GET QNAME VALUE.
				RowHM.put(3, RowMt.group(3));

				// GET TEXT VALUE.
				RowHM.put(4, RowMt.group(4));

				AboutArray.add(RowHM);
			}
		} catch (Exception E) {
			// Rows parsed before a failure stay in AboutArray, and the page shows them with no
			// error.
			return;
		}
	}

	private class AboutAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		Context ctx;
		String TelStr;

		public AboutAdapter(Context context) {
			ctx = context;
			TelStr = "02-55501234";
		}

		@Override
		public int getCount() {
			return AboutArray.size();
		}

		@Override
		public Object getItem(int position) {
			return AboutArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only rows with a non-empty qname are clickable; the regex always fills key 3, though
			// it may be empty.
			if (((String) AboutArray.get(position).get(3)).length() > 0) {
				return true;
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ACL;
			// Recycled views are reused; the cast relies on the root of item_about being a
			// LinearLayout.
			if (convertView != null) {
				ACL = (LinearLayout) convertView;
			} else {
				ACL = (LinearLayout) LinearLayout.inflate(ctx, R.layout.item_about, null);
			}
			TextView LTv01 = (TextView) ACL.findViewById(R.id.ListItemTv01);
			HashMap<Integer, Object> RowHM = AboutArray.get(position);
			Log.e("Data", RowHM.toString());
			LTv01.setTextColor(getResources().getColor(R.color.colorf7f9f9));
			// The dimension is rounded, multiplied by the display density, raised by 0.5 and
			// truncated. Example: 10 at density 2.0 gives 20.5, then 20.
			int padding = (int) (Math.round(getResources().getDimension(R.dimen.about_padding)) * getResources().getDisplayMetrics().density + 0.5f);
			int padding1 = (int) (Math.round(getResources().getDimension(R.dimen.about_padding1)) * getResources().getDisplayMetrics().density + 0.5f);
			// Only whether a background color was resolved matters, not its value: rows without
			// one get the wider left padding and a transparent background, while rows with one get
			// the title drawable.
			if (RowHM.get(1) == null) {
				LTv01.setPadding(padding1, padding, padding, padding);
				ACL.setBackgroundColor(getResources().getColor(R.color.colortransparent));
			} else {
				LTv01.setPadding(padding, padding, padding, padding);
				ACL.setBackground(getResources().getDrawable(R.drawable.about_title));
			}
			// Row text is rendered as HTML.
			LTv01.setText(Html.fromHtml((String) RowHM.get(4)));

			return ACL;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			HashMap<Integer, Object> HM = AboutArray.get(position);
			// Any qname other than mail or tel does nothing.
			String mode = HM.get(3).toString();

			// E-MAIL.
			if (mode.compareTo("mail") == 0) {
				Intent CallMail = new Intent(Intent.ACTION_SEND);
				CallMail.setType("text/html");
				// The row's own text is used as the recipient address.
				String[] Receiver = new String[] { (String) HM.get(4) };
				// The subject starts with the text of the first row, whatever its kind, followed
				// by a fixed suffix.
				String Subject = String.format("%s(Android) %s", AboutArray.get(0).get(4), "意見回覆");
				CallMail.putExtra(Intent.EXTRA_EMAIL, Receiver);
				CallMail.putExtra(Intent.EXTRA_SUBJECT, Subject);
				CallMail.putExtra(Intent.EXTRA_TEXT, Subject);
				// setPackage limits the send to that one package.
				CallMail.setPackage("com.google.android.gm");
				startActivity(Intent.createChooser(CallMail, "Select email application."));
			}

			// CALL.
			else if (mode.compareTo("tel") == 0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(About.this);
				builder.setTitle("撥號確認?");
				// The dialog shows TelStr rather than the row text, so every tel row dials the
				// same number.
				builder.setMessage(TelStr);
				builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uri = "tel:" + TelStr;
						// A failure to start the call, such as a missing call permission, is
						// swallowed with no feedback.
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							intent.setData(Uri.parse(uri));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
		}
	}
}
