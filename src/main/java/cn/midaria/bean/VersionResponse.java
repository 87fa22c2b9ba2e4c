/*
 * Version check reply whose data holds the newest release: whether updating is forced, where to
 * download it, its version string and its update notes. Splitting updateInfo on ";" gives one note
 * per line, so "fix crash;faster map" becomes two lines.
 */
package cn.midaria.bean;

/**
 * 版本检查的返回：data 中为最新版本信息
 */
public class VersionResponse extends BaseResponse {

    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public static class VersionInfo {
        private String forceUpdate;// "1" 强制更新，"0" 可选更新
        private String downloadUrl;
        private String latestVersion;
        private String updateInfo;// 以 ";" 分行

        public String getForceUpdate() {
            return forceUpdate;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }
    }
}
