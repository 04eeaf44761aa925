/*
 * Shows a four-page instruction screen the first time the app runs, then records that it was seen.
 * If the stored "instructions" value is already "0", onCreate goes straight to FreewaySelect2 and
 * builds no layout. Otherwise a ViewPager shows four inflated pages, four ImageViews mark the
 * current page, and a finish button appears only on the last page. Tapping it stores "0" and moves
 * on.
 */
package tms.tw.publictransit.FreewayInformationHD;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tms.tw.manager.log_Manager;

public class Instructions extends MainActivity_new {
    LinearLayout Content;
    ViewPager myViewPager ;
    ArrayList<View> pageList;
    ImageView []RadioBtns = new ImageView[4];
    ImageView finishBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return stops the layout below from being built for a screen that is being
        // left.
        if (log_Manager.getIntance(this).getString("instructions").equals("0")) {
            SwitchPage(FreewaySelect2.class);
            return;
        }
	    // A window feature must be requested before setContentView, so this order has to stay.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mlayout01);
        ((DrawerLayout)this.findViewById(R.id.mSlideHolder)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        CreateWidget();
        SetEvent();
    }


    private void CreateWidget(){
        Content = (LinearLayout)LinearLayout.inflate(Instructions.this, R.layout.ctl_description, null);
        RelativeLayout layout=(RelativeLayout)this.findViewById(R.id.ContentLayout);
        layout.addView(Content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        myViewPager = (ViewPager)Content.findViewById(R.id.myViewPager);
        LayoutInflater mInflater = getLayoutInflater();
        pageList = new ArrayList<View>();
        pageList.add(mInflater.inflate(R.layout.description_page01, null));
        pageList.add(mInflater.inflate(R.layout.description_page02, null));
        pageList.add(mInflater.inflate(R.layout.description_page03, null));
        pageList.add(mInflater.inflate(R.layout.description_page04, null));
        RadioBtns[0] = (ImageView)Instructions.this.findViewById(R.id.btn01);
        RadioBtns[1] = (ImageView)Instructions.this.findViewById(R.id.btn02);
        RadioBtns[2] = (ImageView)Instructions.this.findViewById(R.id.btn03);
        RadioBtns[3] = (ImageView)Instructions.this.findViewById(R.id.btn04);
        // The pager opens on page 0 and onPageSelected is not called for it, so the first
        // indicator is selected by hand.
        RadioBtns[0].setSelected(true);

        myViewPager.setAdapter(new MyPagerAdapter(pageList));
        myViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        finishBtn = (ImageView)Content.findViewById(R.id.instruction_iv);
    }


    private void SetEvent(){
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "0" makes onCreate skip this screen on later launches.
                log_Manager.getIntance(Instructions.this).setString("instructions","0");
                SwitchPage(FreewaySelect2.class);
            }
        });
    }


    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // finish() runs first, then the key is still passed on to the parent's handling.
        if (KeyCode == KeyEvent.KEYCODE_BACK) {finish();}
        return super.onKeyDown(KeyCode, event);
    }

    /**
     * Serves pages from a fixed list of views that are made once. Each view is added to the pager
     * when needed and removed when dropped, so it is never in two containers at once.
     */
    private class MyPagerAdapter extends PagerAdapter {
        List<View>pageList;

        public MyPagerAdapter(List<View> list) {
            pageList = list;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageList.get(position));
            // The page view itself is the key object, so isViewFromObject can compare by identity.
            return pageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // All indicators are cleared before the new one is selected, so exactly one stays
            // selected.
            removeFocus();
            RadioBtns[position].setSelected(true);
            // Index 3 is the last of the four pages, the only page where finishing is offered.
            if (position ==3){finishBtn.setVisibility(View.VISIBLE);}
            else {finishBtn.setVisibility(View.INVISIBLE);}
        }
    }
    private void removeFocus(){
        for ( int i = 0 ; i < RadioBtns.length ; i++ ) {
            RadioBtns[i].setSelected(false);
        }
    }
}
