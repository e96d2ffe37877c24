/*
 * Stores analytics text in files under cacheDir/chbury, each named by a long code, and reads them
 * back off the UI thread. write sends the content to FileUtil.writeFile on the single IOExe
 * thread. checkOfflineData lists every file except the one named exceptCode, reads them in name
 * order, deletes surplus and oversized files, and hands the combined text to an IReadData on the
 * UI thread. All disk work shares that one thread, so a write queued before a read finishes before
 * the read starts.
 */
package com.weldeno.moduel.bury;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.FileUtil;
import com.weldeno.utils.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class RWUtils {

    // 最大缓存 2个
    private static final int MAX_CACHE_COUNT = 2;
    private static final String FILE_TAG = "chbury";

    public static void checkOfflineData(final String exceptCode, final IReadData readData) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
            try {
                // getFileList returns null when there is no context or directory; readFileList
                // then returns null and the empty check ends the task.
                String[] files = getFileList(exceptCode);
                final String data = readFileList(files);
                if (TextUtils.isEmpty(data)) {
                    LogUtil.d("bury checkOffline no data");
                    return;
                }

                // The read text reaches the callback on the UI thread, not on the IO thread.
                IOExe.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readData != null) {
                            readData.read(data);
                        }
                    }
                });
            } catch (Exception e ) {
                LogUtil.e("checkOfflineData error:" + e.getMessage());
            }

            }
        });

    }

    public static void checkCurrentTimeLineData(final String path, final IReadData readData) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
                // Unlike checkOfflineData, this calls readData even when the text read is null or
                // empty.
                final String text = FileUtil.readTxtFile(path);
                IOExe.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readData != null) {
                            readData.read(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * 将离线数据读出
     */
    private static String readFileList(String[] files) {
        if (files == null || files.length == 0) {
            return null;
        }

        Context context = PluginApplication.getContext();

        if (context == null) {
            return null;
        }

        //按文件名排序
        Arrays.sort(files);

        LogUtil.d("bury offline file list:" + Arrays.toString(files));

        String data;
        StringBuilder result = new StringBuilder();
        // The result is zero or negative when there are no more files than the cap, and then
        // nothing is pruned.
        int deleteCount =  files.length - MAX_CACHE_COUNT;
        int deletedCount = 0;
        for (int i = 0; i < files.length; i++) {

            String f = files[i];

            // Index 0 is always kept, and the next deleteCount files are deleted without being
            // read. For example, with five files a to e and a cap of 2, deleteCount is 3: a is
            // kept, b, c and d are deleted, and e is read.
            if (i > 0 && deletedCount < deleteCount) {
                deleteFile(f);
                deletedCount++;
                continue;
            }


            data = read(context, f);
            if (!TextUtils.isEmpty(data)) {
                // A file over 10000 characters is deleted and its text dropped; it also raises
                // deletedCount, so the pruning branch removes one fewer later file.
                if (data.length() > 10000) {
                    deleteFile(f);
                    deletedCount++;
                    continue;
                }
                result.append(data);
            }
        }

        // Returns an empty string when every file was empty, pruned or oversized; the caller's
        // isEmpty check handles this the same way as null.
        return result.toString();
    }

    public static String getPath(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // This must match the path built in write, read and deleteFile, or the files would not be
        // found.
        return context.getCacheDir() + File.separator + FILE_TAG + File.separator + fileName;
    }

    public static void deleteFile(String fileName) {

        Context context = PluginApplication.getContext();

        if (context == null) {
            return;
        }

        // Takes a bare file name and resolves it inside the chbury cache folder; deleteFileByPath
        // takes a full path instead.
        String path = context.getCacheDir() + File.separator + FILE_TAG + File.separator + fileName;
        File file = new File(path);
        if (file.exists()) {
            LogUtil.d("bury delete File:" + path);
            file.delete();
        }
    }

    public static void deleteFileByPath(String path) {

        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            LogUtil.d("bury delete File:" + path);
            file.delete();
        }
    }

    /**
     * Runs on the IO thread with the same filter as checkOfflineData, so the file named exceptCode
     * is kept and an empty exceptCode deletes nothing.
     */
    public static void deleteAllCacheFile(final String exceptCode) {
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
            try {
                String[] files = getFileList(exceptCode);
                if (files == null || files.length == 0) {
                    return;
                }


                for(String f : files) {
                    deleteFile(f);
                }
            } catch (Exception e ) {
                LogUtil.e("deleteAllCacheFile error:" + e.getMessage());
            }

            }
        });
    }

    private static String[] getFileList(final String exceptCode) {
        Context context = PluginApplication.getContext();
        if (context == null) {
            return null;
        }
        String fileDir = context.getCacheDir() + File.separator + FILE_TAG;

        File file = new File(fileDir);
        if (file.exists() && file.isDirectory()) {
            //只接受名字不等于 exceptCode 的文件，exceptCode 为空时不接受任何文件
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !TextUtils.isEmpty(exceptCode) && !exceptCode.equals(name);
                }
            };

            // File.list returns null on an I/O error, which the callers treat the same as an empty
            // folder.
            String[] files = file.list(filter);
            return files;
        }
        return null;
    }

    /**
     * 写数据
     */
    public static void write(final String content, final long fileName) {

        // Queued on the single IO thread, so writes happen in the order they were called.
        IOExe.runOnThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("RWUtils write content:" + content + ", code:" + fileName);
                Context context = PluginApplication.getContext();
                boolean status = write(context, content, fileName);
                LogUtil.d("RWUtils write status:" + status);
            }
        });


    }

    private static boolean write(Context context, String content, long fileName) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(content)) {
            return false;
        }

        String path = context.getCacheDir() + File.separator + FILE_TAG + File.separator + fileName;

        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        return FileUtil.writeFile(path, content.getBytes(), true);
    }

    // 读取数据 data
    private static String read(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        String path = context.getCacheDir() + File.separator + FILE_TAG + File.separator + fileName;
        return FileUtil.readTxtFile(path);
    }
}
