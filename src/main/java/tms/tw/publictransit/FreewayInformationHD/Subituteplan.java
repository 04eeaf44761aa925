/*
 * Shows the page at the address from HttpGetURL.GetUrl_Subituteplan in a zoomable WebView, placed
 * below an inflated title bar. onCreate builds the views, wires the title button, adds the side
 * menu, then starts the load. A WebViewClient shows the progress bar while each page loads. The
 * title's left button and the hardware back key both step back through the WebView history, and
 * switch to FreewaySelect2 only when there is no history left.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Subituteplan extends MainActivity_new {

	/**
	 * Created in CreateWidget; SetEvent, LoadUrl and onKeyDown all use it, so CreateWidget must
	 * run first in onCreate.
	 */
	WebView webView;

	ImageView TitleLeftBtn;
	ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);

		CreateWidget();
		SetEvent();
		AddSideMenu();
		LoadUrl();

		tracker.trackPageView("/Subituteplan(Android)");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When adView is still null on resume, AdEvent is called instead of resuming it.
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
		tracker.stopSession();
		if (adView != null) {
			adView.destroy();
		}
	}

	private void CreateWidget() {
		LinearLayout TopLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.top01, null);
		RelativeLayout TopLayout01 = (RelativeLayout) findViewById(R.id.TopLayout01);
		TopLayout01.addView(TopLayout, ViewGroup.LayoutParams.MATCH_PARENT, TopHeight);

		webView = new WebView(this);
		// Passing true clears disk-cached files as well as memory, so the page is fetched again
		// rather than shown from an old copy.
		webView.clearCache(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with overview mode lays the page out at its own width and then
		// zooms out to fit the screen.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;

		// Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density, such as
		// 320 dpi, keeps the WebView's default zoom.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		webView.setBackgroundColor(getResources().getColor(R.color.transparentwhite));
		RelativeLayout ContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
		ContentLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		TextView TitleTv = (TextView) findViewById(R.id.TitleTv);
		TitleTv.setText(R.string.Title_Subituteplan);

		TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
	}

	private void SetEvent() {
		TitleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					SwitchPage(FreewaySelect2.class);
				}
			}
		});
	}

	private void LoadUrl() {
		mProgressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(HttpGetURL.GetUrl_Subituteplan());
		// This client is the only place the progress bar is hidden: onPageStarted shows it for
		// every navigation, including back steps, and onPageFinished hides it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				SwitchPage(FreewaySelect2.class);
			}
			// Returning true consumes the back key, so the default handling never finishes this
			// activity directly.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
