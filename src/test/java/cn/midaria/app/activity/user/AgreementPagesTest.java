/*
 * Opens the terms screen and both merchant contract screens, one in this package and one of the
 * same name in cn.midaria.activity. For each, it fetches over HTTP the URL that the screen's
 * WebView last loaded, because Robolectric's WebView only records URLs and does not load them.
 * Each body must hold text from the server's page for that document. Both contract screens get
 * merchant 1 and contract M20160001 through the intent from contract().
 */
package cn.midaria.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.midaria.R;
import cn.midaria.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms and the merchant contract screens (both versions) load pages that the backend serves. */
@RunWith(RobolectricTestRunner.class)
public class AgreementPagesTest {

	@Test
	public void theTermsAndTheMerchantsOwnContractAreServed() throws Exception {
		StubServer.start();
		StubServer.reset();
		// No sign-in is stored, since the terms page is expected without a session.
		assertTrue(page(Robolectric.buildActivity(AgreementDialogActivity.class).setup().get(), R.id.agree_webView).contains("PT20160001"));
		String older = page(Robolectric.buildActivity(MerchantsDealDialogActivity.class, contract()).setup().get(), R.id.agree_merchants_webView);
		String newer = page(Robolectric.buildActivity(cn.midaria.activity.MerchantsDealDialogActivity.class, contract()).setup().get(),
				R.id.agree_merchants_webView);
		// Both contract screens must serve the same contract text.
		for (String p : new String[] { older, newer }) {
			assertTrue(p, p.contains("出租方：米达租车") && p.contains("押金在还车且无违章后退还"));
		}
	}

	private static Intent contract() {
		return new Intent().putExtra("merchantId", "1").putExtra("contractNO", "M20160001");
	}

	/** The page the screen's WebView loads, fetched as the WebView would. */
	private static String page(Activity screen, int webView) throws Exception {
		// Fetched straight from the server, so the test relies on the URL the screen chose being
		// reachable.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl()).openConnection();
		assertEquals(200, c.getResponseCode());
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// "\\A" matches only at the start of the input, so next() returns the whole body as a
			// single token; reading it as UTF-8 keeps the Chinese text intact.
			return in.useDelimiter("\\A").next();
		}
	}
}
