/*
 * Callbacks for a download's total size, progress, saved path and failure message.
 */
package com.weldeno.moduel.download;

public interface DownloadListener {
    void start(long total);

    void loading(long loadSize);

    void complete(String path);

    void failed(String msg);
}
