/*
 * Checks that the car-owner record round-trips between the two forms through the stub server for
 * user 1004. signIn clears that account's carStatus on the server and in preferences and writes
 * the sign-in preferences, so every test starts with no car. Each test fills one form and feeds it
 * a photo by answering the picker's recorded intent with a small JPEG. It then submits and waits
 * until the status reads 待认证, opens the other form and compares its fields. await advances the
 * main looper's clock so delayed work and server replies can land.
 */
package cn.midaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import cn.midaria.R;
import cn.midaria.app.activity.user.MyDetailsActivity;
import cn.midaria.app.activity.user.OwnerCertificationActivity;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.stub.StubServer;
import cn.midaria.widget.LoadingDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Car owner: saved on the newer CheckCarOwnerActivity, read on the older OwnerCertificationActivity, and the reverse (user 1004, no car yet). */
@RunWith(RobolectricTestRunner.class)
public class CarOwnerTest {

	/**
	 * The application context, shared by the SPUtils writes in signIn and the preference poll in
	 * the first test.
	 */
	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The account edit comes after reset, so this is what each test sees. The local preference
		// is blanked too, so neither form can pick up a status from elsewhere.
		StubServer.find("accounts", "userId", "1004").put("carStatus", "");
		SPUtils.put(c, "isLogin", true);
		SPUtils.put(c, "userId", "1004");
		SPUtils.put(c, "userToken", "seed-token-1004");
		SPUtils.put(c, "carStatus", "");
	}

	/**
	 * Polls up to 200 times. Each round advances the main looper 100 ms on its own clock, so
	 * delayed posts fire, then sleeps 20 ms of real time. It returns the first value that is
	 * neither null nor Boolean.FALSE: a boolean condition ends on true, and any other object ends
	 * as soon as it exists. After about 20 s of looper time it throws AssertionError.
	 */
	private static <T> T await(Supplier<T> what) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T t = what.get();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A small JPEG, as a camera or gallery gives it. */
	private static void takePhoto(File to) throws Exception {
		// Writes an 8×8 blank RGB image as a JPEG through ImageIO. Its content does not matter;
		// only a readable picture file at the path is needed.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", to);
	}

	/** The newer form once its owner info has come (the loading dialog gone). */
	private static CheckCarOwnerActivity newerForm() throws Exception {
		// Waits for the latest dialog to be a LoadingDialog that is no longer showing. While no
		// dialog exists, getLatestDialog returns null and the instanceof check fails, so the form
		// must show its loading dialog at least once for this to return.
		CheckCarOwnerActivity form = Robolectric.buildActivity(CheckCarOwnerActivity.class).setup().get();
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof LoadingDialog && !d.isShowing();
		});
		return form;
	}

	@Test
	public void savedOnTheNewerFormIsReadOnTheOlderOne() throws Exception {
		CheckCarOwnerActivity form = newerForm();
		((EditText) form.findViewById(R.id.edt_car_brand)).setText("比亚迪");
		((EditText) form.findViewById(R.id.edt_plate_number)).setText("皖B12345");
		((RadioButton) form.findViewById(R.id.rb_diandong)).setChecked(true);
		// Tapping the photo starts a picker activity, which is only recorded. receiveResult then
		// answers that recorded intent with RESULT_OK and the file's Uri under key_result_uri, as
		// the picker would.
		form.findViewById(R.id.iv_photo).performClick();
		File photo = File.createTempFile("car", ".jpg");
		takePhoto(photo);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("key_result_uri", Uri.fromFile(photo)));
		// The success toast, compared with the form's own string resource, marks the photo upload
		// as done before submit is tapped.
		await(() -> form.getString(R.string.upload_sucessful).equals(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.btn_submit).performClick();
		// await stops once isFinishing turns true, that is, once the form has closed itself after
		// saving.
		await(form::isFinishing);

		// the older 个人中心 learns the status and opens 车主认证 with it
		MyDetailsActivity details = Robolectric.buildActivity(MyDetailsActivity.class).setup().get();
		// Waits until the details screen has written 待认证 into preferences, because the tap below
		// depends on that value being in place.
		await(() -> "待认证".equals(SPUtils.get(c, "carStatus", "")));
		details.findViewById(R.id.amd_the_owenr).performClick();
		// The older form is built from the intent the details screen recorded, so any extras it
		// carries reach that form.
		OwnerCertificationActivity older = Robolectric.buildActivity(OwnerCertificationActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		await(() -> "比亚迪".equals(text(older, R.id.aoc_vehicle_brand)));
		// The newer form's single plate 皖B12345 comes back split: the first two characters, 皖B, go
		// in the region field and the rest, 12345, in the number field.
		assertEquals("皖B", text(older, R.id.aoc_city_provinces));
		assertEquals("12345", text(older, R.id.aoc_license_plate_number));
		// The newer form's rb_diandong choice must come back as aoc_electric_car.
		assertTrue(((RadioButton) older.findViewById(R.id.aoc_electric_car)).isChecked());
	}

	/** A touch outside the popup, as a user closes it without choosing. */
	static void touchOutside(PopupWindow popup) {
		// MotionEvent.obtain(downTime 0, eventTime 0, ACTION_DOWN, x -1, y -1, meta 0) creates a
		// press at (-1,-1), outside the content's bounds. It is sent to the popup's root view,
		// which treats it as a touch outside.
		popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
	}

	@Test
	public void theOlderFormsPickersClosedWithoutAChoiceChooseNothingAndUndim() throws Exception {
		OwnerCertificationActivity older = Robolectric.buildActivity(OwnerCertificationActivity.class).setup().get();
		((EditText) older.findViewById(R.id.aoc_vehicle_brand)).setText("大众");
		((EditText) older.findViewById(R.id.aoc_license_plate_number)).setText("12345");
		// Opens the region picker and closes it without a choice, then does the same with the
		// image picker.
		older.findViewById(R.id.aoc_city_provinces).performClick();
		touchOutside(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		older.findViewById(R.id.aoc_updateImage).performClick();
		touchOutside(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// After both pickers are dismissed, the window's alpha must be back to exactly 1.
		assertEquals(1f, older.getWindow().getAttributes().alpha, 0f);
		older.findViewById(R.id.aoc_submit_owner_certification).performClick();
		// Brand and number are filled but no region is, so submitting shows the region prompt
		// first; this proves the dismissed picker chose nothing.
		assertEquals("请选择车牌号地区!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedOnTheOlderFormIsReadOnTheNewerOne() throws Exception {
		OwnerCertificationActivity older = Robolectric.buildActivity(OwnerCertificationActivity.class).setup().get();
		((EditText) older.findViewById(R.id.aoc_vehicle_brand)).setText("大众");
		((EditText) older.findViewById(R.id.aoc_license_plate_number)).setText("12345");
		((RadioButton) older.findViewById(R.id.aoc_fule_electric_car)).setChecked(true);
		older.findViewById(R.id.aoc_city_provinces).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.psp_submit).performClick(); // 皖 A, the picker's first choice
		// This is a fixed wait of about 1 s (20 idles with a 50 ms sleep after each) rather than
		// await, so nothing checks that the reply arrived before the image step below.
		for (int i = 0; i < 20; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle(); // the upload address has come
		older.findViewById(R.id.aoc_updateImage).performClick();
		// pic_select in the image popup starts the gallery intent that is read below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_select).performClick();
		// the gallery writes the cropped picture where it is asked to
		Intent gallery = shadowOf(older).getNextStartedActivity();
		// The test plays the gallery: it writes the JPEG to the file named by the intent's
		// EXTRA_OUTPUT Uri and returns RESULT_OK with no data, so the form must read the picture
		// from that path.
		File photo = new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		takePhoto(photo);
		shadowOf(older).receiveResult(gallery, Activity.RESULT_OK, null);
		await(() -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		older.findViewById(R.id.aoc_submit_owner_certification).performClick();
		// This time the status is read from the server record itself, not from preferences.
		await(() -> "待认证".equals(StubServer.str(StubServer.find("accounts", "userId", "1004"), "carStatus")));

		CheckCarOwnerActivity form = newerForm();
		assertEquals("大众", text(form, R.id.edt_car_brand));
		// Region 皖A and number 12345, saved separately, must be joined into one plate on the newer
		// form.
		assertEquals("皖A12345", text(form, R.id.edt_plate_number));
		// The older fuel-electric choice must map to rb_hunhe on the newer form.
		assertTrue(((RadioButton) form.findViewById(R.id.rb_hunhe)).isChecked());
	}
}
