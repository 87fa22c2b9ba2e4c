/*
 * Sends requests through the data manager against the stub: one version check that goes out and
 * comes back parsed, and two requests that are stopped before anything is sent. The callback
 * stores whatever it receives in reply, which starts as null in each test instance. The successful
 * case polls the main looper until reply is set. The two refused cases raise their toast
 * synchronously, so they are checked right away.
 */
package cn.midaria.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.midaria.MyApplication;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.VersionResponse;
import cn.midaria.stub.StubServer;

/** The newer request layer: ApiClient -> HttpRequester -> stubs/server -> ApiCallback -> BaseCallback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private Context context;
    private BaseResponse reply;
    /**
     * Only onSuccess is overridden, so reply stays null for every other outcome.
     */
    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onSuccess(BaseResponse response) {
            reply = response;
        }
    };

    @Before
    public void setUp() {
        // No reset here: the version test only reads the stub's version entry.
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private Map<String, String> versionParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The app's own version name is sent as the version parameter.
        params.put("version", MyApplication.versionName);
        return params;
    }

    @Test
    public void checkVersionReachesTheServerAndIsParsed() throws Exception {
        MyApplication.getDataManager().checkVersion(context, versionParams(), callback, VersionResponse.class);
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, so a reply delivered on
        // the main thread is picked up.
        for (int i = 0; i < 200 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        VersionResponse version = (VersionResponse) reply;
        assertEquals(200, version.getStatus().getCode());
        // The parsed latest version has to equal the version stored in the stub.
        assertEquals(StubServer.str(StubServer.map(StubServer.state(), "version"), "version"),
                version.getData().getLatestVersion());
    }

    @Test
    public void withoutNetworkNothingIsSentAndTheNoNetworkTextShows() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports DISCONNECTED, so the request is refused before it is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MyApplication.getDataManager().checkVersion(context, versionParams(), callback, VersionResponse.class);
        // Checked at once, because the toast is raised inside the call itself.
        assertEquals("暂无网络，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(reply);
    }

    @Test
    public void anEmptyUrlShowsTheBusyServerText() {
        // An empty URL sent through sendRequest is refused with the busy-server toast, and no
        // callback runs.
        MyApplication.getDataManager().sendRequest(context, "", versionParams(), callback, BaseResponse.class);
        assertEquals("网络或服务器繁忙，请稍候重试", ShadowToast.getTextOfLatestToast());
        assertNull(reply);
    }
}
