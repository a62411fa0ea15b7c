/*
 * Holds the result of an update check. error() builds a failed result with only its message set
 * and available left false.
 */
package com.lanlarix.gestionale.update;

public class UpdateInfo {
    public boolean available;
    public String versionName = "";
    public int versionCode;
    public String apkUrl = "";
    public String note = "";
    public String error = "";
    public int currentVersionCode;

    public static UpdateInfo error(String message) {
        UpdateInfo info = new UpdateInfo();
        info.error = message;
        return info;
    }
}
