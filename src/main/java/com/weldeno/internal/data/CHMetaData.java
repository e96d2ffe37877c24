/*
 * Plain holder for the app id and key read from manifest meta-data.
 */
package com.weldeno.internal.data;

/**
 * AndroidManifest里的meteData信息
 */
public class CHMetaData {
    public int appId;
    public String appKey;
}
