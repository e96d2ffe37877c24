/*
 * Copies assets or files to local paths through streams. The helpers that open a stream log the
 * error and return null when it fails, and the copy helpers return false. inpuStream2OutputStream
 * closes both of its streams in every case, and inputStream2File closes the input when the output
 * cannot be opened. So every copy path takes ownership of the stream it is given, and callers
 * never close it themselves.
 */
package com.weldeno.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Assets文件拷贝到 内部存储中
	 * @param ctx
	 * @param assetPath Assets文件路径，可以是文件夹
	 */
	public static void copyAssetsDir2Internal(Context ctx, String assetPath) {
		String[] fileNames = null;
		try {
			fileNames = ctx.getAssets().list(assetPath);
		} catch (IOException e) {
			LogUtil.e(e, new Object[]{"copyAssetsDir2Internal", assetPath});
		}

		// list returns an empty array for a plain file, so files and empty directories both take
		// the copy branch. For an empty directory the open fails, and the failure is only logged.
		if (fileNames != null && fileNames.length > 0) {// 非空目录
			File fullPathFolder = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + assetPath);
			fullPathFolder.mkdirs();

			for (String fileName : fileNames) {
				// Appends the child name, recurses, then strips it again so the next sibling
				// starts from the parent: "fonts" becomes "fonts/a.ttf" and then "fonts" again.
				assetPath = assetPath + File.separator + fileName;
				copyAssetsDir2Internal(ctx, assetPath);
				assetPath = assetPath.substring(0, assetPath.lastIndexOf(File.separator));
			}
		} else { // file文件或空目录
			String dstPath = ctx.getFilesDir().getAbsolutePath() + File.separator + assetPath;
			copyAssetsFile2Path(ctx, assetPath, dstPath);
		}
	}

	/**
	 * Assets文件拷贝到 内部存储中
	 * @param ctx
	 * @param assetFileName assets 中的文件名
	 * @param dstPath
	 * @return
	 */
	public static boolean copyAssetsFile2Internal(Context ctx, String assetFileName, String dstPath) {
		File fileOut = new File(dstPath);
		// A destination that already exists with content is left untouched and reported as false,
		// the same result as a failed copy.
		if (fileOut.exists() && fileOut.length() > 0) {
			return false;
		}

		return copyAssetsFile2Path(ctx, assetFileName, dstPath);
	}

	/**
	 * Assets文件拷贝到 任意本地存储空间
	 * @param ctx
	 * @param assetsFileName
	 * @param dstPath
	 * @return
	 */
	public static boolean copyAssetsFile2Path(Context ctx, String assetsFileName, String dstPath) {
		InputStream is = createAssetsInputStream(ctx, assetsFileName);
		if (is == null) {
			return false;
		}

		return inputStream2Path(is, dstPath);
	}

	/**
	 * assets输入流
	 * @param ctx
	 * @param fileName
	 * @return
	 */
	public static InputStream createAssetsInputStream(Context ctx, String fileName) {
		InputStream is = null;

		try {
			is = ctx.getAssets().open(fileName);
		} catch (IOException e) {
			LogUtil.e(e, new Object[]{"createAssetsInputStream", fileName});
		}

		return is;
	}

	/**
	 * 从srcPath 拷贝到 任意绝对路径
	 * 如：/data/data/com.xxx.xxx/abc.png copy to /sdcard/abc.png
	 * @param srcPath 输入文件的绝对路径
	 * @param dstPath 输出文件的绝对路径
	 * @return
	 */
	public static boolean copyOne2Another(String srcPath, String dstPath) {
		InputStream is = createFileInputStream(srcPath);
		if (is == null) {
			return false;
		}

		return inputStream2Path(is, dstPath);
	}

	public static InputStream createFileInputStream(String path) {
		InputStream is = null;

		try {
			is = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			LogUtil.e(e, new Object[]{"createFileInputStream", path});
		}

		return is;
	}

	public static FileOutputStream createFileOuputStream(File fileOutput) {
		FileOutputStream fos = null;

		try {
			// append is false, so any existing file is truncated and overwritten.
			fos = new FileOutputStream(fileOutput, false);
		} catch (FileNotFoundException e) {
			LogUtil.e(e, new Object[]{"createFileOuputStream", fileOutput == null ? "" : fileOutput.getAbsolutePath()});
		}

		return fos;
	}

	public static boolean inputStream2Path(InputStream is, String outputPath) {
		File fileOut = new File(outputPath);
		return inputStream2File(is, fileOut);
	}

	public static boolean inputStream2File(InputStream is, File fileOut) {
		FileOutputStream fos = createFileOuputStream(fileOut);
		if (fos != null) {
			return inpuStream2OutputStream(is, fos);
		}

		// The input is closed here because no copy will run to close it.
		close(is);
		return false;
	}

	public static boolean inpuStream2OutputStream(InputStream is, FileOutputStream fileOutputStream) {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = -1;
			// Copies in chunks of BUFFER_SIZE bytes until read returns -1 at end of stream.
			while ((len = is.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, len);
			}

			fileOutputStream.flush();
		} catch (IOException e) {
			LogUtil.e(e, new Object[]{"inpuStream2OutputStream"});
			return false;
		} finally {
			// Both streams are closed whether the copy succeeded or threw, and an IOException
			// returns false only after this cleanup.
			close(is);
			close(fileOutputStream);
		}

		return true;
	}

	public static void close(Closeable io) {
		try {
			if (io != null) {
				io.close();
			}
		} catch (IOException e) {
			// Errors while closing are ignored, and a null argument does nothing.
			return;
		}
	}

}
