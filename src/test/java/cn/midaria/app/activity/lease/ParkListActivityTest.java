/*
 * Runs the parking-space list screen under Robolectric against the in-process StubServer, signed
 * in as user 1001. setUp restarts and resets the server, then stores the user id and that
 * account's token in shared preferences so the screen's requests carry a session. open() builds
 * the screen with the site extras that the map passes and polls until three data rows are listed.
 * One test removes the site's spaces on the server and pulls the list down to refresh. The other
 * seeds a photo URL before opening and checks that the row's image came from the image loader's
 * memory cache.
 */
package cn.midaria.app.activity.lease;

import static cn.midaria.app.activity.order.ElectricPileReservationsActivityTest.await;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import cn.midaria.R;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The parking spaces of a site, as the map opens them. */
@RunWith(RobolectricTestRunner.class)
public class ParkListActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
		// Reset after start so that edits from an earlier test, such as deleting every P001 space,
		// are gone before the next test signs in.
		StubServer.reset();
		SPUtils.put(RuntimeEnvironment.getApplication(), "userId", "1001");
		// The token is read from the freshly seeded account rather than written out, so it always
		// matches what reset seeds.
		SPUtils.put(RuntimeEnvironment.getApplication(), "userToken", StubServer.str(StubServer.find("accounts", "userId", "1001"), "token"));
	}

	/** Opens the spaces of P001 as the map does and waits for its three rows. */
	private static ListView open() throws InterruptedException {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ParkListActivity.class).putExtra("id", "P001")
				.putExtra("siteName", "中山路步行街停车场").putExtra("lat", 31.349).putExtra("lng", 118.384);
		ListView list = (ListView) Robolectric.buildActivity(ParkListActivity.class, in).setup().get().findViewById(R.id.avl_listView);
		// Header and footer views count in getCount, so they are subtracted to leave only the
		// space rows.
		await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		return list;
	}

	@Test
	public void aRefreshThatFindsNoSpaceEmptiesTheList() throws Exception {
		ListView list = open();
		// This changes only the server's data; the three rows already shown stay until the refresh
		// below asks again.
		StubServer.list("spaces").removeIf(s -> StubServer.str(s, "site_code").equals("P001"));
		// the user pulls the list down
		long t = SystemClock.uptimeMillis();
		// A drag of 390 px: down at y 10, a 20 px move to start the pull, a move to 400, a second
		// event held at 400, then release there.
		float[] ys = { 10, 30, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Every event shares the down time t and is one millisecond after the last, at x 50, so
		// the list sees one continuous gesture.
		for (int i = 0; i < ys.length; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
		await(() -> "该停车场没有空闲车位了".equals(ShadowToast.getTextOfLatestToast()));
		// An empty result leaves only the header and footer views, so the count equals their sum.
		await(() -> list.getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
	}

	@Test
	public void aSpaceShowsItsPhoto() throws Exception {
		String url = "http://api.carshare.example/img/space_a01.jpg";
		// Set before open() because the photo URL is read when the rows are first fetched.
		StubServer.find("spaces", "spaceId", "1").put("imgUrl", url);
		ListView list = open();
		await(() -> {
			// getChildAt counts only on-screen children, so the header count minus the first
			// visible position gives the first data row: one header with position 0 visible gives
			// child 1.
			ImageView photo = (ImageView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.ImageView02);
			// The type check comes first because a placeholder may not be a BitmapDrawable;
			// matching the bitmap to the cache entries for this URL shows the loader decoded this
			// photo.
			return photo.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
					ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) photo.getDrawable()).getBitmap());
		});
	}
}
