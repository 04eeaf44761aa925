/*
 * Shows a two-page pager of highway emergency guidance: a plain principles page and a road-rescue
 * page whose area list drills down into the rescue companies of the tapped area. Each onCreate
 * parses the raw XML resource assistance into the static RoadServiceArea list before the views are
 * built. The parser, both list adapters, the two list layouts and the icon bitmaps meet through
 * static fields, so the static nested adapters can reach them without an activity reference.
 * Tapping an area's button hides the area list, shows the company list and installs a new company
 * adapter. The title button, and the back key on the second page, swap back or call SwitchPage.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公路防救災
 * 
 *
 */
public class TrafficHandle extends MainActivity_new
{		
	RelativeLayout ViewPagerLayout;
	ViewPager mViewPager;
	PagerAdapter mPagerAdapter;
	/**
	 * Holds the pages in display order; index 0 is the principles page and index 1 the rescue
	 * page, matching the titles in LabelArray.
	 */
	ArrayList<Fragment> mPageViews = new ArrayList<Fragment>();
	ImageView TitleLeftBtn;
	
	String[] LabelArray = {"緊急狀況處理原則","道路救援"};
	/**
	 * Index of the selected pager page, kept by PagerAdapter.onPageSelected and read by onKeyDown,
	 * which handles back specially only when this is 1.
	 */
	int Page = 0;
	
	/**
	 * 防救災Fragment
	 */
	public static class PrinciplesFragment extends Fragment
	{
		Context mContext;
        Integer LayoutId;

        /**
         * The system uses this no-argument constructor when it recreates the fragment from saved
         * state; in that case only the arguments bundle carries the layout id.
         */
        public PrinciplesFragment() 
        {
        }

        /**
         * The layout id is also stored in the arguments so that onCreateView, which reads it from
         * there, works the same for a new and a recreated fragment.
         */
        public PrinciplesFragment(Context context, Integer id) 
        {
                mContext = context;
                LayoutId = id;
                Bundle arguments = new Bundle();
                arguments.putInt("LayoutId", id);
                setArguments(arguments);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
                // A fragment that the fragment manager restores gets its layout from its arguments.
                LayoutId = getArguments().getInt("LayoutId");
                // attachToRoot is false because the pager adds the returned view to its container
                // itself.
                View rootView = inflater.inflate(LayoutId, container, false);
                
                return rootView;
        }
	}
	
	/**
	 * 道路救援Fragment
	 */
	public static class RoadRescue extends Fragment 
	{
        Context mContext;
        Integer LayoutId;

        /**
         * Needed for re-creation by the system, as with PrinciplesFragment; the layout id then
         * comes from the arguments.
         */
        public RoadRescue() 
        {
        }

        public RoadRescue(Context context, Integer id) 
        {
                mContext = context;
                LayoutId = id;
                Bundle arguments = new Bundle();
                arguments.putInt("LayoutId", id);
                setArguments(arguments);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
                // A fragment that the fragment manager restores gets its layout from its arguments
                // and its context from the activity it is attached to.
                LayoutId = getArguments().getInt("LayoutId");
                mContext = getActivity();
                View rootView = inflater.inflate(LayoutId, container, false);
                
                // The rescue layout's label row is hidden, so only the lists below it show.
                LinearLayout LabelLayout = (LinearLayout) rootView.findViewById(R.id.LabelLayout);
                LabelLayout.setVisibility(View.GONE);
                
                RelativeLayout RescueLayout = (RelativeLayout) rootView.findViewById(R.id.RescueLayout);
                // Both lists are added to RescueLayout at full size, on top of each other, and
                // only one is visible at a time; the layouts go into static fields so the area
                // adapter's click handler and the title and back handlers can switch them.
                AreaListLayout = (RelativeLayout) LinearLayout.inflate(mContext, R.layout.ctl_listview, null);
                RescueLayout.addView(AreaListLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                ListView AreaListLv = (ListView) AreaListLayout.findViewById(R.id.ListLv);
                // A transparent selector keeps rows from highlighting on touch, and a white
                // two-pixel divider separates them.
                AreaListLv.setSelector(R.color.colortransparent);
                AreaListLv.setDivider(new ColorDrawable(Color.WHITE));
                AreaListLv.setDividerHeight(2);
                rescueAreaAdapter = new RescueAreaAdapter(mContext);
                AreaListLv.setAdapter(rescueAreaAdapter);
                
                // The company list gets no adapter here; RescueAreaAdapter installs one when an
                // area is tapped.
                IndustryListLayout = (RelativeLayout) LinearLayout.inflate(mContext, R.layout.ctl_listview, null);
                RescueLayout.addView(IndustryListLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                IndustryListLv = (ListView) IndustryListLayout.findViewById(R.id.ListLv);
                IndustryListLv.setSelector(R.color.colortransparent);
                IndustryListLv.setDivider(new ColorDrawable(Color.WHITE));
                IndustryListLv.setDividerHeight(2);
                // Starts hidden so the area list is what the page first shows.
                IndustryListLayout.setVisibility(View.GONE);
                	
                return rootView;
        }    
	}
	
	/**
	 * 轄區列表
	 */
	static RescueAreaAdapter rescueAreaAdapter;
	/**
	 * Filled by getHtmlData: one map per service area, with string values read from the XML plus
	 * the key CompanyInfos, whose value is that area's list of company maps.
	 */
	static ArrayList<HashMap<String, Object>> RoadServiceArea = new ArrayList<HashMap<String, Object>>();
	private static class RescueAreaAdapter extends BaseAdapter 
	{
		Context ctx;
	     
	    public RescueAreaAdapter(Context c) 
	    {
	            ctx = c;
	    }
	     
	    public int getCount() 
	    {
	            return RoadServiceArea.size();
	    }
	 
	    public Object getItem(int position) 
	    {
	            return RoadServiceArea.get(position);
	    }
	 
	    public long getItemId(int position) 
	    {
	            return position;
	    }
	  
	    /**
	     * A recycled row is reused as is; its texts and click listener are set again on every
	     * call, so the listener always uses the position of the row currently shown.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	       RelativeLayout ListItemBtnLayout = null;
	       	if (convertView != null) 
	       	{
	       		ListItemBtnLayout = (RelativeLayout) convertView;
	       	}
	       	else{
		    		//抓取item_rescue_area.xml畫面資源
		    		ListItemBtnLayout = (RelativeLayout) LinearLayout.inflate(ctx, R.layout.item_rescue_area, null);
	       	}
	       	
	        TextView ListItemTv01 = (TextView) ListItemBtnLayout.findViewById(R.id.ListItemTv01);
	        TextView ListItemTv02 = (TextView) ListItemBtnLayout.findViewById(R.id.ListItemTv02);
	        ImageView ListItemBtn = (ImageView) ListItemBtnLayout.findViewById(R.id.ListItemBtn);
	        
	       	HashMap<String, Object> dict = RoadServiceArea.get(position);
	       	// Each area map must hold the keys Area and ServiceArea, as both are read with
	       	// toString.
	       	ListItemTv01.setText(dict.get("Area").toString());
	       	ListItemTv02.setText(dict.get("ServiceArea").toString());
	       	ListItemBtn.setOnClickListener(new View.OnClickListener()
			{
				@SuppressWarnings("unchecked")
				public void onClick(View v) 
				{
					// The cast is unchecked because the area maps store values as Object; the
					// parser puts an ArrayList of company maps under CompanyInfos.
					oneAreaService = (ArrayList<HashMap<String, Object>>) RoadServiceArea.get(position).get("CompanyInfos");
					
					AreaListLayout.setVisibility(View.GONE);
                	IndustryListLayout.setVisibility(View.VISIBLE);
                	// A fresh adapter is created on every tap; it reads the static oneAreaService
                	// list, which was just replaced with the tapped area's companies.
                	serviceOneAreaAdapter = new ServiceOneAreaAdapter(ctx);
        			IndustryListLv.setAdapter(serviceOneAreaAdapter);   
				}
			});
	          
	       	return(ListItemBtnLayout);
    	}
	 }
	
	/**
	 * 道路救援廠商列表
	 */	
	static ArrayList<HashMap<String, Object>> oneAreaService = new ArrayList<HashMap<String, Object>>();
	/**
	 * These static fields are written by RoadRescue.onCreateView and by the area click handler, so
	 * they always refer to the most recently created rescue page.
	 */
	static ServiceOneAreaAdapter serviceOneAreaAdapter;
	static RelativeLayout AreaListLayout;
    static RelativeLayout IndustryListLayout;
	static ListView IndustryListLv;
	private static class ServiceOneAreaAdapter extends BaseAdapter
	{
		Context ctx;
	     
	    public ServiceOneAreaAdapter(Context c) 
	    {
	            ctx = c;
	    }
	     
	    public int getCount() 
	    {
	            return oneAreaService.size();
	    }
	 
	    public Object getItem(int position) 
	    {
	            return oneAreaService.get(position);
	    }
	 
	    public long getItemId(int position) 
	    {
	            return position;
	    }
	  
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	       LinearLayout item_rescue_industry = null;
	       	if (convertView != null) 
	       	{
	       		item_rescue_industry = (LinearLayout) convertView;
	       	}
	       	else{
		    		//抓取item_rescue_industry.xml畫面資源
		    		item_rescue_industry = (LinearLayout) LinearLayout.inflate(ctx, R.layout.item_rescue_industry, null);
	       	}
	       	
	        TextView ListItemTv01 = (TextView) item_rescue_industry.findViewById(R.id.ListItemTv01);
	        TextView ListItemTv02 = (TextView) item_rescue_industry.findViewById(R.id.ListItemTv02);
	        TextView ListItemTv03 = (TextView) item_rescue_industry.findViewById(R.id.ListItemTv03);
	        ImageView SmallCarImg= (ImageView) item_rescue_industry.findViewById(R.id.SmallCarImg);
	        ImageView BigCarImg = (ImageView) item_rescue_industry.findViewById(R.id.BigCarImg);
	        ImageView TelBtn = (ImageView) item_rescue_industry.findViewById(R.id.TelBtn);
	        
	       	HashMap<String, Object> dict = oneAreaService.get(position);
	        // The freetel value is both the number shown on the row and the number dialed from the
	        // dialog.
	        final String TelNum = dict.get("freetel").toString();
	       	ListItemTv01.setText(dict.get("name").toString());
	       	ListItemTv02.setText("Tel : " + TelNum);
	       	ListItemTv03.setText(dict.get("address").toString());
	       	
	       	// A value of exactly "1" shows the ok icon for small-car service; any other value
	       	// shows the no icon. The big-car check below works the same way.
	       	if(dict.get("smallcar").toString().equals("1"))
	       	{
	       		SmallCarImg.setImageBitmap(Bitmap_ok);
	       	}
	       	else{
	       		SmallCarImg.setImageBitmap(Bitmap_no);
	       	}
	       	
	    	if(dict.get("bigcar").toString().equals("1"))
	    	{
	       		BigCarImg.setImageBitmap(Bitmap_ok);
	       	}
	       	else{
	       		BigCarImg.setImageBitmap(Bitmap_no);
	       	}
	 
	    	TelBtn.setTag(TelNum);
	    	TelBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					// The dialog title shows the number to be dialed; the positive button places
					// the call and the negative button only closes the dialog.
					new AlertDialog.Builder(ctx)
					.setTitle("撥號確認" + "\n" + TelNum)
					.setPositiveButton("通話", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							try
							{
								//建立intent物件
								Intent intent = new Intent(Intent.ACTION_CALL);
								//指定撥號號碼
								intent.setData(Uri.parse("tel:" + TelNum));
								//執行intent
								myContext.startActivity(intent);
							}
							catch (Exception e) 
							{
				                	
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
						}
					})
				    .show();
				}
			});
	          
	       	return(item_rescue_industry);
    	}
	}
	/**
	 * Set to the latest TrafficHandle at the end of onCreate; it starts calls from the company
	 * list and tells onDestroy whether a later page has taken over the shared bitmaps.
	 */
	private static Context myContext;
	/**
	 * Loaded in CreateWidget; Bitmap_ok and Bitmap_no are the service icons drawn by
	 * ServiceOneAreaAdapter.
	 */
	static Bitmap BgBitmap, Bitmap_ok, Bitmap_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlayout01);
	
		// Data is parsed before the views are built, and SetEvent must run after CreateWidget
		// because it uses TitleLeftBtn, which CreateWidget assigns.
		getHtmlData();
		CreateWidget();
		SetEvent();
		
		tracker.trackPageView("/TrafficHandle(Android)");
		
		myContext = this;
	}
	
	protected void onResume() 
	{
		super.onResume();
		
		// When there is no ad view yet, AdEvent is called instead of resuming one.
		if(adView != null) { adView.resume(); }
		else { AdEvent(); }
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		if(adView != null) { adView.pause(); }
	}
		
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(adView != null) { adView.destroy(); }
		
		tracker.stopSession();
		
		// The bitmaps are static: a page opened from this one's side menu has loaded its own
		// before this one is destroyed, and they are recycled only while no later page holds them.
		if (myContext == this) {
			BgBitmap.recycle();
			Bitmap_ok.recycle();
			Bitmap_no.recycle();
		}
	}
	
	/**
	 * Reads a plist-style XML in one pass with two flags. The first dict start tag opens an area
	 * map, the first array start tag inside it begins the company records, each inner dict end tag
	 * closes one record, and the array end tag stores the records under CompanyInfos and adds the
	 * area to RoadServiceArea. For example, key Area followed by string North puts Area=North into
	 * the area map before the array and into the current company map inside it.
	 */
	public void getHtmlData()
	{		
		// 靜態列表跨畫面保留，重新載入前先清空以免重複
		RoadServiceArea.clear();
		try 
        {
           	XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml建立一個XmlPullParser的實例
    		InputStream xml = getResources().openRawResource(R.raw.assistance);
    		parser.setInput(xml, "utf-8"); //設置輸入流 並指明編碼方式
            
            // currentTag keeps the name of the last start tag, so text events know whether they
            // are a key or a value; keyName and keyValue hold the current pair until the value's
            // end tag clears them.
            int eventType = parser.getEventType();    //產生第一個事件
            String currentTag = "";
            String currentText = "";
            String keyName = "";
            String keyValue = "";
            boolean dictflag = false;
            boolean arrayflag = false;
            ArrayList<HashMap<String, ?>> dataArray = new ArrayList<HashMap<String, ?>>();
            HashMap<String, Object> data = new HashMap<String, Object>();
            HashMap<String, Object> dict = new HashMap<String, Object>();
            
            while (eventType != XmlPullParser.END_DOCUMENT)   
            {   
            	if(eventType == XmlPullParser.START_TAG) 
                {   
            		currentTag = parser.getName();   
            		
            		//判斷標籤   
            		if(dictflag == false)
            		{
            			// Only a dict start tag seen while no area is open starts a new area map;
            			// dict start tags inside the array leave the flags alone and are handled
            			// when they end.
            			if (currentTag.equals("dict"))
            			{
            				data = new HashMap<String, Object>();
            				dictflag = true;
            			}
            		}
            		
            		if(dictflag == true)
            		{
            			if(arrayflag == false)
            			{
            				if (currentTag.equals("array"))
    						{
            					dict = new HashMap<String, Object>();
    							arrayflag = true;
    						}
            			}
            		}
                 }  

            	 if(eventType == XmlPullParser.TEXT)   
            	 {   
                	 //如果文字不為空
                	 currentText = parser.getText().trim();
            		 // Whitespace between tags trims to empty and is skipped, so only real text
            		 // sets a key or a value.
            		 if(!currentText.equals("") ) 
                     {   
                    	 if (currentTag.equals("key"))
         				{
                    		 keyName = currentText;
         				}
                    		 
                    	 if (currentTag.equals("string") || currentTag.equals("integer"))
 						{
                    		 keyValue = currentText;
 						}
                    		 
                    	if(arrayflag == true)
             			{
                    		 // A pair is stored only when both parts are set; a key's text arrives
                    		 // while keyValue is still clear, so the store happens when the
                    		 // value's text follows.
                    		 if(!keyName.equals("") && !keyValue.equals("") )
                    		 {
                    			 dict.put(keyName, keyValue);
                    		 }
             			}
                    	else{
                    		 if(!keyName.equals("") && !keyValue.equals("") )
                    		 {
                    			 data.put(keyName, keyValue);
                    		 }
                    	}
            		 }  
            	}  
            	
                //判斷結束標籤   
                if(eventType == XmlPullParser.END_TAG)
                {
                	String endTag = parser.getName();
                	
                	// Clearing the pair after each value's end tag keeps the next key from being
                	// paired with the previous value.
                	if (endTag.equals("string") || endTag.equals("integer"))
					{
                		keyName = "";
                		keyValue = "";
					}
                	
                	if(arrayflag == true)
         			{
                		// The finished company map goes into dataArray, and a fresh map is started
                		// for the next record.
                		if (endTag.equals("dict"))
						{
                			dataArray.add(dict);
                			dict = new HashMap<String, Object>();
						}
         			}
                	
                	if(arrayflag == true)
         			{
                		if (endTag.equals("array"))
						{
                			// The area is complete only when its array ends; both flags are reset
                			// so the next dict start tag opens a new area.
                			data.put("CompanyInfos", dataArray);
            				RoadServiceArea.add(data);
            				data = new HashMap<String, Object>();
                			dataArray = new ArrayList<HashMap<String, ?>>();
							dictflag = false;
							arrayflag = false;
						}
         			}
                }
                
                eventType = parser.next();   
            }   
            // An exception anywhere abandons the parse and is dropped, leaving only the areas
            // already added to RoadServiceArea.
            xml.close();
        } 
        catch (Exception e) 
        { 
        } 
	}

	private void CreateWidget() 
	{
		LinearLayout TopView = (LinearLayout)LinearLayout.inflate(TrafficHandle.this, R.layout.top01, null);
		RelativeLayout TopLayout01 = (RelativeLayout) findViewById(R.id.TopLayout01);
		// The top bar is added at the height TopHeight.
		TopLayout01.addView(TopView, ViewGroup.LayoutParams.FILL_PARENT, TopHeight);
		
		RelativeLayout ContentLayout = (RelativeLayout) findViewById(R.id.ContentLayout);
		ViewPagerLayout = (RelativeLayout)RelativeLayout.inflate(TrafficHandle.this, R.layout.ctl_viewpager, null);
		ContentLayout.addView(ViewPagerLayout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		// The fragments are created once here and handed out by PagerAdapter.getItem; their order
		// fixes the page indices used by Page.
		mPageViews.add(new PrinciplesFragment(this, R.layout.ctl_principles));
		mPageViews.add(new RoadRescue(this, R.layout.ctl_road_rescue));
		
		mPagerAdapter  = new PagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		// The same adapter listens for page changes so that Page follows the selected page.
		mViewPager.setOnPageChangeListener(mPagerAdapter);
		
		// The icons are loaded before any company row is drawn, since the company adapter reads
		// them from the static fields.
		Bitmap_ok = GetBitmap(R.drawable.icon_ok);
		Bitmap_no = GetBitmap(R.drawable.icon_no);
		BgBitmap = GetBitmap(R.drawable.bag01);
		ContentLayout.setBackgroundColor(Color.WHITE);
		
		TextView TitleTv = (TextView) findViewById(R.id.TitleTv);
		TitleTv.setText(R.string.Title_TrafficHandle);
		
		TitleLeftBtn = (ImageView) findViewById(R.id.TitleLeftBtn);
		AddSideMenu();
	}
	
	
	private void SetEvent() 
	{
		TitleLeftBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Works like the back key on the rescue page, but does not check Page: with the
				// company list showing it returns to the area list, otherwise it calls SwitchPage.
				if(IndustryListLayout.getVisibility() == View.VISIBLE)
				{
					AreaListLayout.setVisibility(View.VISIBLE);
                	IndustryListLayout.setVisibility(View.GONE);
				}
				else{
					SwitchPage(FreewaySelect2.class);
				}
			}
		});
	}
		
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is handled here only on the rescue page; on the principles page, and for any
			// other key, the base class decides.
			if(Page == 1)
			{
				if(IndustryListLayout.getVisibility() == View.VISIBLE)
				{
					AreaListLayout.setVisibility(View.VISIBLE);
                	IndustryListLayout.setVisibility(View.GONE);
				}
				else{
					SwitchPage(FreewaySelect2.class);
				}
				
				// Returning true consumes the back key, so the base class does not act on it.
				return true;
			}
			else{
				return super.onKeyDown(keyCode, event);
			}
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener
	{
        public PagerAdapter(FragmentManager fm) {
                super(fm);
        }

        public Fragment getItem(int po) {
                // Returns the prebuilt fragment for the position instead of creating one, so both
                // pages come from mPageViews.
                return mPageViews.get(po);
        }
        
        public int getCount() {
                return mPageViews.size();
        }
        
        public CharSequence getPageTitle(int position) 
        {            
            // LabelArray and mPageViews are indexed by the same position and both hold two
            // entries.
            return LabelArray[position];
        }
        
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageSelected(int position) {
			 Page = position;
		}
	}
}
