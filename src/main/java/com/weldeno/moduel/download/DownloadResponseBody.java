package com.weldeno.moduel.download;

import com.weldeno.moduel.download.DownloadListener;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadResponseBody
extends ResponseBody {
    private final ResponseBody responseBody;
    private final DownloadListener downloadListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(Response response, DownloadListener downloadListener) {
        this.responseBody = response.body();
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return this.responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return this.responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (this.bufferedSource == null) {
            this.bufferedSource = Okio.buffer(this.progressSource(this.responseBody.source()));
        }
        return this.bufferedSource;
    }

    private Source progressSource(Source source) {
        return new ForwardingSource(source){
            long totalRead;
            int lastPercent;
            {
                this.totalRead = 0L;
                this.lastPercent = -1;
            }

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                int percent;
                long read = super.read(sink, byteCount);
                if (read != -1L) {
                    this.totalRead += read;
                }
                long total = DownloadResponseBody.this.contentLength();
                if (DownloadResponseBody.this.downloadListener != null && total > 0L && (percent = (int)(this.totalRead * 100L / total)) != this.lastPercent) {
                    this.lastPercent = percent;
                    DownloadResponseBody.this.downloadListener.loading(percent);
                }
                return read;
            }
        };
    }
}
