/*
 * Shared screen behaviour: window setup, screen-size proportions, a right-hand drawer menu, a
 * banner area that rotates from a self-hosted image to a Google ad, and small helpers for dialogs,
 * navigation and package or service checks. onCreate hides the title bar, keeps the screen on,
 * measures the display, starts an analytics session and records today's date. AddSideMenu and
 * AdEvent look up view ids with findViewById, so they only work after a content view holding those
 * ids is set. AdEvent starts BannerRequest, whose result either leads to GetImage and then
 * bannerEvent, or straight to AddGoogleAdView.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import tms.tw.manager.SharedPreferencesModule;
import tms.tw.manager.log_Manager;
import tms.tw.webkit.AsyncHttpRequest;

public class MainActivity_new extends AppCompatActivity  {
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String LOG_TAG = "BannerAdListener";
    GoogleAnalyticsTracker tracker;
    /**
     * Filled by AddSideMenu in order; the eighth slot holds SideMenuBtn09, so there is no entry
     * for an 08 id.
     */
    LinearLayout[] SideMenuBtns=new LinearLayout[8];
    AdView adView;
    ImageView BannerAdImg;
    /**
     * Set only by BannerRequest.finish; while BannerImgStr stays empty, updateview falls back to a
     * Google ad instead of the self-hosted image.
     */
    String BannerImgStr="",BannerUrlStr="";
    public DrawerLayout mSlideHolder;
    public int vWidth, vHeight;
    public int TitleBtnPadding;
    public int TopHeight,BottomHeight;
    ImageView Voice;
    /**
     * "1" means voice on and any other value means off; the value is persisted under the key
     * "Voice".
     */
    String Voice_Status;
    public int mYear;
    public int mMonth;
    public int mDay;
    String yellow="#FFD700",gray="#999999";
    /**
     * Gates the title menu button: while false, taps on it neither open nor close the drawer.
     */
    boolean SildeBtnCheck=true;
    SharedPreferencesModule mSharedPreferencesModule;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before AddSideMenu, which pads the title button with TitleBtnPadding.
        GetProportion();
        tracker=GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(R.string.AnalyticsId), this);
        tracker.dispatch();
        SetNowTime();
        mSharedPreferencesModule = new SharedPreferencesModule(this);
    }

    /**
     * Each call builds a new banner AdView, adds it to AdLayout2 and makes the outer AdLayout
     * visible before loading. It is reached from updateview when there is no self-hosted banner,
     * and from bannerEvent after one has been shown.
     */
    public void AddGoogleAdView(){
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOG_TAG, "onAdClosed");
            }
            @Override
            public void onAdOpened() {
                Log.d(LOG_TAG, "onAdOpened");
            }
            @Override
            public void onAdLoaded() {
                Log.d(LOG_TAG, "onAdLoaded");
            }
        });
        RelativeLayout AdLayout =(RelativeLayout)findViewById(R.id.AdLayout);
        RelativeLayout AdImg =(RelativeLayout)findViewById(R.id.AdLayout2);
        AdImg.addView(adView);
        AdLayout.setVisibility(RelativeLayout.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Request for Ads
        adView.loadAd(adRequest);
    }
    /**
     * The UUID's high half is the serial hash widened to long, and its low half ORs together the
     * model hash, the display-id hash shifted into the upper 32 bits, the serial hash and the
     * product hash. The serial hash in decimal is then put in front. For example, a serial hash of
     * -5 gives a string starting "-5" followed by a UUID whose first group is ffffffff.
     */
    public static String GetDeviceUUID() {
        String Serial = "" + Build.SERIAL;
        String m_szDevIDShort = "" + Build.DISPLAY;
        String m_szModel = "" + Build.MODEL;
        String m_szProduct = "" + Build.PRODUCT;
        long SerialLong=Serial.hashCode();
        long AndroidID = (long) m_szDevIDShort.hashCode() << 32 | Serial.hashCode();
        long mIDLong = m_szModel.hashCode() | AndroidID | m_szProduct.hashCode();
        UUID deviceUuid = new UUID(SerialLong, mIDLong);
        String deviceId = deviceUuid.toString();
        deviceId = Serial.hashCode()+deviceId;
        return deviceId;
    }
    public void GetProportion(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        vHeight = dm.heightPixels;
        vWidth = dm.widthPixels;
        // Proportions are truncated fractions of the screen height; for 1920 px this gives
        // TopHeight 211, TitleBtnPadding 19 and BottomHeight 192.
        TopHeight= (int) (vHeight *0.11);
        TitleBtnPadding= (int) (vHeight *0.01);
        BottomHeight= (int) (vHeight *0.1);
    }

    /* 將Drawable置換成Bitmap*/
    public Bitmap GetBitmap(int drawable){
        Bitmap bmp=null;
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPurgeable=true;
        InputStream is=this.getResources().openRawResource(drawable);
        bmp=BitmapFactory.decodeStream(is, null, options);
        // A failure to close is ignored because the bitmap has already been decoded.
        try { is.close(); } catch (IOException e) { }
        return bmp;
    }

    /**
     * Returns true when a network is connected or connecting; otherwise it both shows the
     * network-error dialog and returns false, so callers need not warn again.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        AddAlertDialog("網路異常",
                "網路不佳連線失敗,請稍候再試","確定");
        return false;
    }
    /*
跳出對話視窗
*/
    public void AddAlertDialog(String title,String msg,String btntext){
        // Skips the dialog while the activity is finishing, since a dialog cannot attach to a
        // window that is going away.
        if(!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(btntext, new DialogInterface.OnClickListener(){
                        // The listener is empty because pressing the button already dismisses the
                        // dialog.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
        }
    }
    /****滑動選單****/
    public void AddSideMenu(){
        // The inflated menu_side becomes part of this view tree, which is why the findViewById
        // calls below can find its buttons and voice icon.
        ScrollView sideModle = (ScrollView) findViewById(R.id.SideLayout);
        // 將選單view加到ScrollView中
        sideModle.addView(LinearLayout.inflate(MainActivity_new.this,
                R.layout.menu_side, null),
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        mSlideHolder = (DrawerLayout)findViewById(R.id.mSlideHolder);
        Voice = (ImageView)findViewById(R.id.VoiceIv);
        // Voice_Status is compared with "1" here and in the toggle, so the stored value must be a
        // non-null string.
        Voice_Status=log_Manager.getIntance(MainActivity_new.this).getString("Voice");
        if (Voice_Status.equals("1")){
            Voice.setImageResource(R.drawable.voice_open);
        }else{
            Voice.setImageResource(R.drawable.voice_close);
        }
        SideMenuBtns[0] = (LinearLayout)findViewById(R.id.SideMenuBtn01);
        SideMenuBtns[1] = (LinearLayout)findViewById(R.id.SideMenuBtn02);
        SideMenuBtns[2] = (LinearLayout)findViewById(R.id.SideMenuBtn03);
        SideMenuBtns[3] = (LinearLayout)findViewById(R.id.SideMenuBtn04);
        SideMenuBtns[4] = (LinearLayout)findViewById(R.id.SideMenuBtn05);
        SideMenuBtns[5] = (LinearLayout)findViewById(R.id.SideMenuBtn06);
        SideMenuBtns[6] = (LinearLayout)findViewById(R.id.SideMenuBtn07);
        SideMenuBtns[7] = (LinearLayout)findViewById(R.id.SideMenuBtn09);
        // One shared listener body per button; the switch on the clicked view's id chooses the
        // target screen, and SwitchPage then closes this one.
        for(LinearLayout SideMenuBtn:SideMenuBtns){
            SideMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.SideMenuBtn01:
                            SwitchPage(FreewaySelect2.class);
                            break;
                        case R.id.SideMenuBtn02:
                            SwitchPage(FreewayRoughTravelInfo.class);
                            break;
                        case R.id.SideMenuBtn03:
                            SwitchPage(SubstituteRoad.class);
                            break;
                        case R.id.SideMenuBtn04:
                            SwitchPage(Subituteplan.class);
                            break;
                        case R.id.SideMenuBtn05:
                            SwitchPage(TrafficHandle.class);
                            break;
                        case R.id.SideMenuBtn06:
                            SwitchPage(News.class);
                            break;
                        case R.id.SideMenuBtn07:
                            SwitchPage(WeatherDesc.class);
                            break;
                        case R.id.SideMenuBtn09:
                            SwitchPage(About.class);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        Voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag, swaps the icon and persists the new value; for example, "1"
                // becomes "0" with the closed icon and "0" is stored.
                if (Voice_Status.equals("1")){
                    Voice_Status="0";
                    Voice.setImageResource(R.drawable.voice_close);
                    log_Manager.getIntance(MainActivity_new.this).setString("Voice",Voice_Status);
                }else{
                    Voice_Status="1";
                    Voice.setImageResource(R.drawable.voice_open);
                    log_Manager.getIntance(MainActivity_new.this).setString("Voice",Voice_Status);
                }
            }
        });
        ImageView BtnButton =(ImageView)findViewById(R.id.TitleRightBtn);
        BtnButton.setImageResource(R.drawable.icon_menu);
        BtnButton.setVisibility(RelativeLayout.VISIBLE);
        BtnButton.setPadding(TitleBtnPadding, TitleBtnPadding, TitleBtnPadding, TitleBtnPadding);
        BtnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SildeBtnCheck) {
                    // The drawer sits on the end edge, so the same button opens it when hidden and
                    // closes it when showing.
                    if (mSlideHolder.isDrawerVisible(Gravity.END)) {
                        mSlideHolder.closeDrawer(Gravity.END);
                    } else {
                        mSlideHolder.openDrawer(Gravity.END);
                    }
                }
            }
        });
    }
    public void SwitchPage(Class<?> page){
        Intent intent = new Intent();
        intent.setClass(this, page);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task.
        // The finish() call then drops this screen, so Back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Only a hint to the runtime to collect garbage after leaving the screen.
        Runtime.getRuntime().gc();
    }
    /**
     *
     * Function 啟動APP
     *
     * **/
    public void StartAPP(final String  packageName,final String url,String AppName){
        // Chooses between two dialogs by whether packageName is installed. In both, the positive
        // button only dismisses, and the negative button carries the action: launching the app, or
        // opening url to install it.
        if(isAppInstalled(packageName))
        {
            Builder builder = new AlertDialog.Builder(this); //先得到建構器
            builder.setMessage("是否開啟"+AppName); //設置內容
            builder.setPositiveButton("關閉",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which){
                }
            });
            builder.setNegativeButton("開啟",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    //開啟APP
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(LaunchIntent);
                }
            });
            builder.show();
        }
        else
        {
            Builder builder = new AlertDialog.Builder(this); //先得到建構器
            builder.setMessage("APP尚未安裝，是否前往安裝"); //設置內容
            builder.setPositiveButton("關閉",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which){
                }
            });
            builder.setNegativeButton("前往安裝",new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // url is used as given, so its format decides which app or browser handles the
                    // view intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }
    /** 判斷指定套件名稱的APP是否已安裝*/
    public boolean isAppInstalled(String uri)
    {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        // Scans every installed package and stops at the first exact name match. It returns false
        // when the list is null or empty, or when no name matches.
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        if(apps!=null){
            for(int i=0;i<apps.size();i++){
                String packageName = apps.get(i).packageName;
                if(packageName!=null && packageName.equals(uri))
                {
                    installed = true;
                    break;
                }else{
                    installed = false;
                }
            }
        }
        return installed;
    }
    /****記錄當前時間*****/
    public void SetNowTime(){
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        // Calendar.MONTH counts from zero, so adding one gives January as 1 and December as 12.
        mMonth = c.get(Calendar.MONTH)+1;//获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
    }

    public void AdEvent(){
        // 檢查網路狀態
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no available network the whole AdLayout is hidden, so neither the self-hosted
        // banner nor a Google ad is shown.
        if (net != null && net.isAvailable()) {
            // 判斷網路是否已連接
            try {
                // 背景執行緒開啟HTTP連線取得資料
                new BannerRequest().execute();
            }catch (Exception e){}

        } else {
            ((RelativeLayout) findViewById(R.id.AdLayout)).setVisibility(View.GONE);
        }
    }
    /**
     * finish parses the response body into BannerImgStr and BannerUrlStr. updateview reads those
     * fields to choose which banner to display.
     */
    public class BannerRequest extends AsyncHttpRequest{
        public BannerRequest() {
            super("http://banner.example/WebService/Web/BannerQuery.ashx?Banner=HisatisfyBanner");
        }

        @Override
        public void finish(String str) {
            // The body is split on "_,". For "x_,img_,link" this gives ["x","img","link"], with
            // index 1 the image address and index 2 the click target. Bodies containing "Err", or
            // with fewer than three parts, leave both fields empty.
            String[] temp = str.split("_,");
            if (!str.contains("Err") && temp.length > 2) {
                BannerImgStr=temp[1];
                BannerUrlStr=temp[2];
            }
        }

        @Override
        public void updateview() {
            // A non-zero compareTo against "" means an image address was received.
            if (BannerImgStr.compareTo("")!=0){
                ((RelativeLayout) findViewById(R.id.AdLayout)).setVisibility(View.VISIBLE);
                new GetImage().execute(BannerImgStr);
            }else{
                AddGoogleAdView();
            }
        }
    }
    /**
     * Created with the activity, so it posts bannerEvent back onto the thread that built this
     * screen.
     */
    private Handler bannerHandler = new Handler();
    private class GetImage extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            // Downloads and decodes the image from params[0]. Any exception is printed and yields
            // null, which onPostExecute treats as failure.
            String url = params[0];
            Bitmap bitmap = null;
            try {
                URL Url = new URL(url);
                URLConnection conn = Url.openConnection();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // 若有成功取得圖片
            if (result != null) {
                BannerAdImg = (ImageView) findViewById(R.id.AdImg);
                BannerAdImg.setImageBitmap(result);
                BannerAdImg.setVisibility(RelativeLayout.VISIBLE);
                // Adds the system and app names as extra query parameters before the link is
                // opened on click.
                BannerUrlStr=BannerUrlStr+"&SystemName=Android&AppName=i68";
                BannerAdImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BannerUrlStr));
                        startActivity(intent);
                    }
                });
                // A successful image stays up for 8000 ms (8 seconds) before bannerEvent replaces
                // it with a Google ad. A failed download schedules the replacement with no delay.
                bannerHandler.postDelayed(bannerEvent, 8000);
            } else {
                bannerHandler.postDelayed(bannerEvent, 0);
            }
        }

    }

    private Runnable bannerEvent = new Runnable() {
        @Override
        public void run() {
            RelativeLayout AdLayout = (RelativeLayout) findViewById(R.id.AdLayout);
            // Acts only while AdLayout is visible. It hides the layout and any self-hosted image,
            // then AddGoogleAdView makes the layout visible again with the Google ad inside.
            if (AdLayout.getVisibility() == View.VISIBLE) {
                AdLayout.setVisibility(RelativeLayout.GONE);
                if (BannerAdImg != null) {
                    BannerAdImg.setVisibility(RelativeLayout.GONE);
                }
                AddGoogleAdView();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending bannerEvent so it does not touch views after the screen is destroyed.
        bannerHandler.removeCallbacks(bannerEvent);
    }
    public void show(String text){
        Toast toast = Toast.makeText(this , text, Toast.LENGTH_LONG);
        toast.show();
    }
    /** 判斷指定類別名稱的Service是否正在執行*/
    public static boolean isServiceRunning(Context myContext, String serviceName) {
        // 取得所有正在執行的Service資訊
        ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match requires the full class name
        // to be equal to serviceName.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        // 執行中Service數量判斷
        if (services.size() > 0) {
            // 逐一取出做檢查
            for (int i = 0; i < services.size(); i++) {
                // 類別名稱相符就回傳true
                if (services.get(i).service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the four known AdRequest error codes to short English text; any other code returns an
     * empty string.
     */
    public String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }
}
