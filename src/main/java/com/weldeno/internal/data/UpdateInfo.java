/*
 * Data for an available update: download URL, description, force flag, versions and package size.
 */
package com.weldeno.internal.data;

import android.text.TextUtils;

public class UpdateInfo {

    public String updateUrl;
    public String updateContent;
    public int forceUpdate;
    public float versionCode;
    public int pluginVersionCode;

    public long size;

    public boolean forceUpdate() {
        // Only the value 1 forces the update; 0 or any other value means it is optional.
        return this.forceUpdate == 1;
    }

    @Override
    public String toString() {
        return "updateUrl:" + updateUrl + "_forceUpdate:" + forceUpdate + "_versionCode" + versionCode;
    }

    public boolean isValid() {
        // A null URL also counts as empty, so it makes the info invalid.
        return !TextUtils.isEmpty(updateUrl);
    }
}
