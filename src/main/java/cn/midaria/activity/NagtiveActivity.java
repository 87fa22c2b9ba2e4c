/*
 * Runs the first-launch guide: three inflated pages shown in a ViewPager, each carrying one button
 * (skip on the first two, start on the last). Every button leads to the same decision. It opens
 * sign-in when the stored user token is empty and the main screen otherwise, then finishes this
 * activity so back does not return to the guide. The pages are built once and handed to
 * GuidePagerAdapter, which only attaches and detaches those same views.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NagtiveActivity extends BaseActivity implements
        View.OnClickListener {
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private Button startButton;
    private Button skipButton1;
    private Button skipButton2;
    private ArrayList<View> pageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nagtive;
    }

    @Override
    protected void inflateView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void onViewCreated() {

        inflater = LayoutInflater.from(this);

        // Must run before the listeners are set, because the three buttons exist only inside the
        // pages it inflates; viewPager itself comes from inflateView.
        initPageViews();
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));

        startButton.setOnClickListener(this);
        skipButton1.setOnClickListener(this);
        skipButton2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSkip1:
            case R.id.btnSkip2:
            case R.id.start_btn:
                // 是否已经登录
                if (StringUtil.isEmpty(UserSession.getInstance().getUserToken())) {
                    openLogin();
                } else {
                    openHome();
                }
                break;
        }
    }

    private void initPageViews() {
        pageViews = new ArrayList<View>();
        // Inflated without a parent; the adapter adds each view to the pager when its page is
        // instantiated.
        View view1 = LayoutInflater.from(this).inflate(R.layout.nag_guide1, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.nag_guide2, null);
        View view3 = LayoutInflater.from(this).inflate(R.layout.nag_guide3, null);
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        skipButton1 = (Button) view1.findViewById(R.id.btnSkip1);
        skipButton2 = (Button) view2.findViewById(R.id.btnSkip2);
        startButton = (Button) view3.findViewById(R.id.start_btn);
    }

    private void openLogin() {
        IntentHelper.openSignIn(this);
        finish();
    }

    private void openHome() {
        IntentHelper.openMain(this);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the page views themselves, as returned by instantiateItem, so an
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view. It stays in the list and is added again if the user swipes
            // back to that page.
            container.removeView(pages.get(position));
        }
    }

}
