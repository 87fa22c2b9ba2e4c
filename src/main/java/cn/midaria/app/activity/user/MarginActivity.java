/*
 * Shows two margin pages, platform and merchant, in a ClipViewPager with a scaling page
 * transformer, plus a row of dots marking the current page. onCreate builds the views and adapter,
 * then initListener wires the touch, page-change and back-button listeners and calls initData to
 * create the dots. Touches on the surrounding container are forwarded to the pager, and each page
 * change lights the matching dot.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.midaria.R;
import cn.midaria.app.adapter.MarginViewPagerAdapter;
import cn.midaria.app.fragment.MerchantsMarginFragment;
import cn.midaria.app.fragment.PlatformMarginFragment;
import cn.midaria.app.view.ClipViewPager;
import cn.midaria.app.view.ScalePageTransformer;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;

import java.util.ArrayList;

/**
 * 商家保证金、平台保证金
 * 
 * 
 */
public class MarginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ViewPager.OnPageChangeListener {

    private ImageView mImageLeft; // 返回

    private LinearLayout mDotView;
    private ClipViewPager mViewPager;
    private MarginViewPagerAdapter mAdapter;
    private ArrayList<Fragment> mFragmentList;
    /**
     * Touches anywhere on this container are sent to the pager by onTouch, so swipes outside the
     * pager's bounds still turn pages.
     */
    private RelativeLayout mPageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin);
        ActivityTaskManager.getInstance().putActivity("MarginActivity", this);//保存一个activity到管理集合
        initView();
        initListener();
    }

    private void initListener() {
        mPageContainer.setOnTouchListener(this);
        mViewPager.setOnPageChangeListener(this);
        mImageLeft.setOnClickListener(this);
        // initData runs only after the adapter is set in initView, because the dots are counted
        // from mFragmentList.
        initData();

    }

    private void initView() {
        mViewPager = (ClipViewPager)findViewById(R.id. clipviewpager);
        mImageLeft = (ImageView) findViewById(R.id.am_left);
        mDotView = (LinearLayout) findViewById(R.id.dotView);
        mPageContainer = (RelativeLayout) findViewById(R.id.page_container);
        this.mFragmentList = new ArrayList<Fragment>();
        this.mFragmentList.add(new PlatformMarginFragment());
        this.mFragmentList.add(new MerchantsMarginFragment());
        this.mAdapter = new MarginViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        this.mViewPager.setAdapter(mAdapter);
    }

    private void initData() {
        // true asks the pager to draw its pages in reverse order while the transformer scales
        // them.
        this.mViewPager.setPageTransformer(true, new ScalePageTransformer());
        this.initDots();
        this.updateDot();
    }

    /**
     * Creates one 16dp square dot per fragment, with a 14dp left gap before every dot except the
     * first; two fragments give two dots.
     */
    private void initDots() {
        for (int i = 0; i < this.mFragmentList.size(); i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.f_l_16dp),
                    (int) this.getResources().getDimension(R.dimen.f_l_16dp));
            if (i != 0) {
                params.leftMargin = (int) this.getResources().getDimension(R.dimen.f_l_14dp);
            }
            view.setLayoutParams(params);
            // The selector draws each dot according to its enabled state, which updateDot sets.
            view.setBackgroundResource(R.drawable.selector_dot);
            this.mDotView.addView(view);
        }
    }

    /**
     * 更新小圆点
     */
    private void updateDot() {
        // Turns on only the dot at the current index, so on page 1 dot 0 is off and dot 1 is on.
        // This relies on initDots having made exactly one child per fragment.
        int currentPage = this.mViewPager.getCurrentItem();
        Log.d("dot", String.valueOf(currentPage));
        for (int i = 0; i < this.mFragmentList.size(); i++) {
            this.mDotView.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.mViewPager.viewOfClickOnScreen(event);
        // The event goes first to viewOfClickOnScreen and is then dispatched to the pager, whose
        // result is returned as whether the touch was consumed.
        return this.mViewPager.dispatchTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.updateDot();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
	@Override
	public void onClick(View v) {
		// Only mImageLeft has this listener, so every click here is the back arrow.
		onBackPressed();
	}
}
