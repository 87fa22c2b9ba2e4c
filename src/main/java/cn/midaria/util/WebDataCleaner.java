/*
 * Wipes WebView cookies and all WebStorage data. Any exception during cookie removal is dropped,
 * while clearWebStorage has no such guard.
 */
package cn.midaria.util;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import cn.midaria.MyApplication;

public class WebDataCleaner {

    @SuppressWarnings("deprecation")
    public static void clearCookies() {
    	try
    	{
    		CookieManager cookieManager = CookieManager.getInstance();

    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			// On API 21 and up, the work runs only when cookies exist, and the null callbacks
    			// mean no completion result is awaited.
    			if (cookieManager.hasCookies()) {
    				cookieManager.flush();
    				cookieManager.removeAllCookies(null);
    				cookieManager.removeSessionCookies(null);
    			}
    		} else {
				// older API: clear through CookieSyncManager
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(MyApplication.getInstance().getApplicationContext());
				// The sync manager is built from the application context and brackets both
				// removals between startSync and stopSync.
				cookieSyncManager.startSync();
				cookieManager.removeAllCookie();
				cookieManager.removeSessionCookie();
				cookieSyncManager.stopSync();
    		}

    	}
    	catch(Exception e)
    	{
    		// ignored: cookie clearing is best effort
    	}
    }
    
	public static void clearWebStorage()
	{
		WebStorage webStorage = WebStorage.getInstance();
		webStorage.deleteAllData();
	}
}
