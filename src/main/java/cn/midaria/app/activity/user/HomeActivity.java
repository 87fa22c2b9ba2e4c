/*
 * Hosts four bottom tabs in a FragmentTabHost, each showing one fragment class under a Chinese
 * title. The tabs are built once, in onCreate.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import cn.midaria.R;
import cn.midaria.app.fragment.ChargeFragment;
import cn.midaria.app.fragment.OrderFragment;
import cn.midaria.app.fragment.ParkFragment;
import cn.midaria.app.fragment.RentFragment;
import cn.midaria.framework.activity.BaseActivity;

public class HomeActivity extends BaseActivity {

	private FragmentTabHost tabHost;

	/**
	 * Parallel to titleArray: index i pairs a fragment class with its title, so both arrays must
	 * keep the same length and order.
	 */
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = { RentFragment.class,
			ChargeFragment.class, ParkFragment.class, OrderFragment.class };
	private String titleArray[] = { "租车", "充电", "停车", "订单" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		setupTabView();
	}

	private void setupTabView() {
		// setup must run before addTab; each tab's fragment is placed in the R.id.realContent
		// container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realContent);
		for (int i = 0; i < fragmentArray.length; i++) {
			// The title serves both as the tab tag and as the visible indicator text.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(titleArray[i]).setIndicator(titleArray[i]);
			tabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

}
