/*
 * Hosts MerchantsMarginFragment as the whole content of this screen. onCreate inflates the layout
 * and swaps the fragment into the llContent container, so the margin details are handled by that
 * fragment.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.midaria.R;
import cn.midaria.app.fragment.MerchantsMarginFragment;
import cn.midaria.framework.activity.BaseActivity;

public class MerchantsMarginDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_margin_details);
		MerchantsMarginFragment marginFragment = new MerchantsMarginFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes any fragment already in llContent before adding this one.
		transaction.replace(R.id.llContent, marginFragment);
		transaction.commit();
	}
}
