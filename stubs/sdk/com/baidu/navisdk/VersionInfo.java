// Stand-in for Baidu Navigation SDK's VersionInfo.
package com.baidu.navisdk;

public class VersionInfo {
    /**
     * Fixed text, unlike the SDK, which gives its own version number.
     */
    public static String getApiVersion() { return "stub"; }
}
