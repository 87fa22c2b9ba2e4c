// Stand-in for Baidu Map SDK's VersionInfo.
package com.baidu.mapapi;

public class VersionInfo {
    /**
     * A fixed value here; the real SDK returns its version.
     */
    public static String getApiVersion() { return "stub"; }
}
