/*
 * Plain holder for a source id, a user id and a version number.
 */
package com.weldeno.internal.data;

public class SourceInfo {

    public int sourceId;

    public int userId;

    public float version;

}
