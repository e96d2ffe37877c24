/*
 * Wraps a response body so that reading it reports download progress. The source is wrapped once,
 * lazily, in a forwarding source that counts bytes as the consumer reads them. It calls the
 * listener with the whole percentage each time that value changes, while content type and length
 * come from the wrapped body.
 */
package com.weldeno.moduel.download;

import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download's body and reports progress to the listener as a percentage, once for each
 * new percent value.
 */
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadListener downloadListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(Response response, DownloadListener downloadListener) {
        this.responseBody = response.body();
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so that repeated calls share one buffer and one running count; a new wrap would
        // restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(progressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source progressSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0L;
            int lastPercent = -1;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read != -1L) {
                    totalRead += read;
                }
                // No progress is reported when the length is unknown.
                long total = contentLength();
                if (downloadListener != null && total > 0L) {
                    // Integer division rounds down, e.g. 2500 of 10000 bytes gives 25 and 9999
                    // gives 99, so 100 is reported only once the last byte has been read.
                    int percent = (int) (totalRead * 100L / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        downloadListener.loading(percent);
                    }
                }
                return read;
            }
        };
    }
}
