/*
 * Asks BNRouteGuideManager for the guidance view in onCreate and makes it the whole content,
 * passing a listener that finishes the activity when guidance ends.
 */
package cn.midaria.app.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * The guidance screen, opened once Baidu navigation has planned the route: it shows the engine's
 * guidance view (destination, distance, time) and closes when the guidance ends.
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
			@Override
			public void onNaviGuideEnd() {
				finish();
			}
		});
		// When the engine returns no view, a plain text saying navigation failed is shown, so
		// setContentView never receives null.
		if (view == null) {
			TextView failed = new TextView(this);
			failed.setText("导航失败");
			view = failed;
		}
		setContentView(view);
	}
}
