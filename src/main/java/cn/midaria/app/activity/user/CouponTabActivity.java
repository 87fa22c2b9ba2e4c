/*
 * Shows three coupon lists as swipeable pages under a tab indicator. The adapter pairs the title
 * array and the fragment array by index, and the indicator is bound to the pager after the adapter
 * is set.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.midaria.R;
import cn.midaria.app.fragment.CarCouponFragment;
import cn.midaria.app.fragment.ChargeCouponFragment;
import cn.midaria.app.fragment.ParkCouponFragment;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.widget.viewpagerindicator.TabPageIndicator;

/**
 * 我的优惠劵：租车、充电、停车三类优惠劵
 */
public class CouponTabActivity extends BaseActivity {

	/**
	 * Indexes here must line up with fragments; getCount uses this array's length, so both arrays
	 * must stay the same length.
	 */
	private static final String[] CONTENT = new String[] { "租车", "充电", "停车" };
	/**
	 * The fragments are created once per activity instance. FragmentPagerAdapter calls getItem
	 * only for positions that have no fragment in the manager yet.
	 */
	private final Fragment[] fragments = { new CarCouponFragment(), new ChargeCouponFragment(), new ParkCouponFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_tab);
		ActivityTaskManager.getInstance().putActivity("CouponTabActivity", this);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return CONTENT[position];
			}

			@Override
			public int getCount() {
				return CONTENT.length;
			}
		});
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound after setAdapter, so it is attached to a pager that already has
		// its pages.
		indicator.setViewPager(pager);
	}
}
