/*
 * Downloads a URL into one file and resumes from what is already on disk. download works out a
 * resume offset from the file's length, requests that byte range and queues the call.
 * handleResponse then seeks the file to the offset, copies the body into it in 2048-byte chunks,
 * and reports size, percent progress, completion or failure to the listener. The offset and the
 * queued call are kept in fields between these two steps, so download must run before
 * handleResponse.
 */
package com.weldeno.moduel.download;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.weldeno.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileDownloader extends Downloader {
    private static final String TAG = "FileDownloader";

    private String filePath;
    /**
     * Byte offset where writing begins. download sets it from the file length, and handleResponse
     * resets it to 0 when the server ignores the range.
     */
    private long startsPoint;

    /**
     * The queued call; handleResponse checks it for cancellation, and cancel() stops it.
     */
    private Call downloadTask;
    /**
     * 设置下载路径
     */
    public FileDownloader(String filePath) {
        super();
        this.filePath = filePath;
    }


    /**
     * Streams and file opened by handleResponse and released by close().
     */
    InputStream is;
    BufferedInputStream bis;
    RandomAccessFile randomAccessFile;

    @Override
    public void handleResponse(Response response) {
        if (!response.isSuccessful()) {
            LogUtil.e(TAG, "handleResponse code:" + response.code());
            response.close();
            if (response.code() == 416) {
                // The file on disk is longer than the server's, so the next try starts afresh.
                delete();
            }
            downloadListener.failed("下载出错");
            return;
        }
        if (response.code() != 206) {
            // The server sent the whole file instead of the requested range.
            startsPoint = 0;
        }
        // contentLength counts the bytes in this response, that is, what remains after the offset,
        // or -1 when the server gives no length. Zero means nothing is left to fetch, so the file
        // is reported complete without being opened.
        long length = response.body().contentLength();
        if (length == 0) {
            LogUtil.d(TAG, "handleResponse: response.body().contentLength() = 0");
            LogUtil.d(TAG, "下载完成:" + filePath);
            downloadListener.complete(filePath);
            return;
        }

        LogUtil.d(TAG, "下载开始: length_" , length, "start",startsPoint);

        // Reports the size as offset plus remaining bytes, e.g. 1000 on disk plus 500 left gives
        // 1500. An unknown length (-1) is passed on as is.
        downloadListener.start(length < 0 ? length : startsPoint + length);


        is = response.body().byteStream();
        bis = new BufferedInputStream(is);

        boolean needClean = false;

        File file = new File(filePath);
        try {

            // Mode "rwd" writes each chunk's content to storage synchronously. Seeking to the
            // offset makes new bytes overwrite from that point rather than from the start.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(startsPoint);
        } catch (FileNotFoundException e) {
            needClean = true;
            LogUtil.e(TAG,"handleResponse FileNotFoundException:" + e);
            downloadListener.failed("下载出错, 文件读取失败");
            return;
        } catch (IOException e) {
            needClean = true;
            LogUtil.e(TAG,"handleResponse randomAccessFile seek IOException:" + e);
            downloadListener.failed("下载出错, 文件读写失败");
            return;
        } finally {
            // On either setup failure the streams are closed before returning; on success they
            // stay open for the copy loop.
            if (needClean) {
                close();
            }
        }


        // Example: offset 999 and length 501 give a total of 1500. After a first read of 1 byte
        // the rate is 1000 / 1500 * 100, which is passed on as 66.
        double totalDownload = startsPoint;
        double total = startsPoint + length;

        int len;
        byte[] buff = new byte[2048];

        try {
            while ((len = bis.read(buff)) != -1) {
                totalDownload += len;
                double rate = totalDownload / total * 100;

                // With an unknown length of -1 the total is meaningless, so no progress is sent.
                // Note that loading receives a percentage here, not a byte count.
                if (length >= 0) {
                    downloadListener.loading((int) rate);
                }

                boolean success = writeAccessFile(randomAccessFile, buff, len);
                // A failed write ends the transfer. It is reported only when the call was not
                // cancelled, and the streams close either way.
                if (!success) {
                    if (!downloadTask.isCanceled()) {
                        downloadListener.failed("下载出错, 文件写入失败");
                    }
                    close();
                    return;
                }
            }

            close();
            LogUtil.d(TAG, "下载完成:" + filePath);
            // The absolute path is passed here, whereas the zero-length case above passes filePath
            // as given.
            downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
        } catch (IOException e) {
            try {
                LogUtil.e(TAG,"handleResponse InputStream.read IOException:" + e);
                if (!downloadTask.isCanceled()) {
                    downloadListener.failed("下载出错, 请检查网络状况");
                }
            } finally {
                close();
            }
        } catch (RuntimeException | Error e) {
            close();
            throw e;
        }
    }

    /**
     * Exceptions are printed rather than thrown, so every exit path of handleResponse can call
     * this.
     */
    private void close() {
        try {
            if (is != null) {
                is.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void test2(Response response) {

        String path = filePath;
        long length = response.body().contentLength();
        if (length == 0) {
            LogUtil.d(TAG, "handleResponse: response.body().contentLength() = 0");
            downloadListener.complete(path);
            return;
        }

        downloadListener.start(startsPoint + length);

        InputStream is = null;
        BufferedInputStream bis = null;
        RandomAccessFile randomAccessFile = null;

        try {
            is = response.body().byteStream();
            bis = new BufferedInputStream(is);

            File file = new File(path);
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(startsPoint);

            double totalDownload = startsPoint;
            double total = startsPoint + length;

            int len;
            byte[] buff = new byte[2048];
            while ((len = bis.read(buff)) != -1) {
                totalDownload += len;
                double rate = totalDownload / total * 100;
                downloadListener.loading((int) rate);
                randomAccessFile.write(buff, 0, len);
            }

            downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,"handleResponse error:" + e + ", msg:" + e.getMessage());
            downloadListener.failed("下载出错");
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turning a disk error into false keeps it out of the read loop's IOException handler, which
     * would report it as a network problem.
     */
    private boolean writeAccessFile(RandomAccessFile randomAccessFile, byte[] buff, int len) {
        try {
            randomAccessFile.write(buff, 0, len);
        } catch (IOException e) {
            LogUtil.e(TAG,"writeAccessFile IOException:" + e);
            return false;
        }
        return true;
    }

    @Override
    public void download(String url) {
        LogUtil.d(TAG, "url:" + url);
        // The offset must be set before the request is sent, because handleResponse seeks to it.
        startsPoint = getFileStart();
        LogUtil.d(TAG, "startsPoint", startsPoint);
        Request.Builder builder = new Request.Builder();
        builder.get();
        builder.url(url);
        // An open-ended range from the offset to the end. A server that honours it answers 206
        // with only the remaining bytes.
        builder.header("RANGE", "bytes=" + startsPoint + "-");
        Request mRequest = builder.build();

        okHttpClient.newBuilder().addInterceptor(createInterceptor(downloadListener));

        downloadTask = okHttpClient.newCall(mRequest);
        // enqueue runs the call on OkHttp's threads and then calls onResponse or onFailure, so
        // listener callbacks arrive off the caller's thread.
        downloadTask.enqueue(this);
    }

    public void save(Response response) {
        ResponseBody body = response.body();

        InputStream in = body.byteStream();
        FileChannel channelOut = null;
        RandomAccessFile randomAccessFile = null;

        try {
            File recvFile = new File(filePath);

            randomAccessFile = new RandomAccessFile(recvFile, "rwd");
            channelOut = randomAccessFile.getChannel();
            MappedByteBuffer mappedBuffer;

            mappedBuffer = channelOut.map(FileChannel.MapMode.READ_WRITE, startsPoint, body.contentLength());

            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) != -1) {
                mappedBuffer.put(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                if (channelOut != null) {
                    channelOut.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds an interceptor that swaps each response's body for a DownloadResponseBody holding the
     * listener.
     */
    private Interceptor createInterceptor(final DownloadListener downloadListener) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                DownloadResponseBody body = new DownloadResponseBody(originalResponse, downloadListener);
                return originalResponse.newBuilder().body(body).build();
            }
        };
    }

    /**
     * 根据本地已有文件长度计算续传起点
     */
    private long getFileStart() {
        File file = new File(filePath);
        long startsPoint = file.length();
        // Backs off one byte so the last byte on disk is fetched again and overwritten. A
        // 1000-byte file gives offset 999 and the header bytes=999-, while a missing or empty file
        // gives 0.
        return startsPoint > 0 ? startsPoint - 1 : startsPoint;
    }

    /**
     * The partial file is deleted before the call is cancelled, so a later download starts at
     * offset 0.
     */
    public void cancel() {
        delete();
        if (downloadTask != null && !downloadTask.isCanceled()) {
            downloadTask.cancel();
        }
    }

    /**
     * Removing the file makes the next getFileStart return 0.
     */
    public void delete() {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
