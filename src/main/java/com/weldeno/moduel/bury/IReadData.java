/*
 * Callback that receives text read in the background; RWUtils calls it on the UI thread.
 */
package com.weldeno.moduel.bury;

public interface IReadData {
    void read(String data);
}
