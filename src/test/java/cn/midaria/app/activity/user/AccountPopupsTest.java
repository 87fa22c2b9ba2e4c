/*
 * Opens two account screens signed in as user 1001 and taps the row that raises a popup. It checks
 * that the window alpha drops to 0.7 while the popup shows and returns to 1 after a touch outside
 * it. Each screen is built fresh by the helper, so the two checks share only the server and
 * preferences.
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screens dim the window under their popups; a touch outside closes the popup and undims it. */
@RunWith(RobolectricTestRunner.class)
public class AccountPopupsTest {

	@Test
	public void aTouchOutsideThePopupUndims() {
		StubServer.start();
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", "seed-token-1001");
		touchOutsideThePopupOf(PersonalInformationActivity.class, R.id.api_youxiang_relate); // 邮箱
		touchOutsideThePopupOf(PerfectInfoActivity.class, R.id.api_upload); // 上传照片
	}

	private static void touchOutsideThePopupOf(Class<? extends Activity> screen, int row) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		a.findViewById(row).performClick();
		// A delta of 0 requires exactly 0.7f.
		assertEquals(0.7f, a.getWindow().getAttributes().alpha, 0f);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView()
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
		// The screen's name is the failure message, so a failure shows which screen kept the dim.
		assertEquals(screen.getSimpleName(), 1f, a.getWindow().getAttributes().alpha, 0f);
	}
}
