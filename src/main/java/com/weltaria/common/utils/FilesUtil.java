/*
 * Static helpers for Android I/O: reading and writing whole files as byte arrays, checking for and
 * decoding asset files, and checking free external storage before a write. loadAssestPicBitmap
 * relies on copy and closeStream, which print I/O errors instead of throwing them, so its callers
 * see only a null bitmap when something fails.
 */
package com.weltaria.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.weltaria.common.UserApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUtil {
	/**
	 * Chunk size of 4096 bytes, used by copy and by the BufferedOutputStream in
	 * loadAssestPicBitmap.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;

	public static byte[] readData(String path, String filename)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The two parts are joined with no separator, so path must end with one: "/data/x/" +
		// "a.bin" works, but "/data/x" + "a.bin" does not.
		String path_name = path + filename;
		// 打开文件
		File file = new File(path_name);
		// A missing file returns null instead of throwing, so callers must check for null; a read
		// error still propagates as IOException.
		if (file.exists()) {
			InputStream inputBuffer = new FileInputStream(file);
			// 获取这个文件所有的流
			byte[] buffer = new byte[1024];
			int len = -1;

			while ((len = inputBuffer.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}

			inputBuffer.close();

			return baos.toByteArray();
		} else {

			return null;
		}
	}

	public static void saveData(String path, String filename, byte[] data)
			throws IOException {
		File file = new File(path + filename);
		// The parent directory must already exist, or createNewFile throws; any existing content
		// is truncated when the output stream opens.
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream stream = new FileOutputStream(file);
		try {
			stream.write(data);
		} finally {
			stream.close();
		}
	}

	public static boolean assetFileExists(Context context,String assetFilePath) {
		AssetManager assetManager = context.getAssets();
		boolean exsits = false;
		try {
			// Opening succeeds only for an existing asset, and the stream is closed at once; an
			// IOException is taken to mean the asset is absent.
			assetManager.open(assetFilePath).close();
			exsits = true;
		} catch (IOException e) {

		}
		return exsits;
	}



	/**
	 * 检查手机存储空间是否足够
	 * @param context 上下文
	 * @param RequiredSpace 指定手机存储空间,传入数据(M)*1024*1024
	 * 例如,传入50M的存储空间时,传入想要的存储空间*1024*1024
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean checkStorage(Context context,long RequiredSpace) {
		boolean result = false;
		// Returns true only when external storage is mounted and its free bytes strictly exceed
		// RequiredSpace; each failure path shows a toast and returns false.
		boolean sdCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (!sdCardExit) {
			UserApp.showToast(
					context,
					"SD卡不可用，检查是否存在SD卡。或者检查USB连接方式是否为磁盘驱动器方式。");
		}else {
			// 获取可用存储空间
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blocSize;
			//判断当前android版本
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {//4.3以下
				blocSize = stat.getBlockSize();
			} else {//4.3及以上
				blocSize = stat.getBlockSizeLong();
			}
			long availableBlocks;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				availableBlocks = stat.getAvailableBlocks();
			} else {
				availableBlocks = stat.getAvailableBlocksLong();
			}
			// Free bytes are blocks times block size: 100000 × 4096 = 409600000, which passes a
			// request of 50×1024×1024 = 52428800.
			long surplusSize = availableBlocks * blocSize;
			Log.e("手机可用空间", surplusSize+"");
			// Free space exactly equal to the request counts as not enough.
			if (surplusSize <= RequiredSpace) {
				UserApp.showToast(context, "存贮空间不足，请卸载部分应用或者删除一些文件释放存贮空间！");
			}else{
				result = true;
			}
		}

		return result;
	}


	public static Bitmap loadAssestPicBitmap(String path,String url,Context context) {
		InputStream in = null;
		BufferedOutputStream out = null;
		Bitmap bitmap = null;
		// The asset is opened as path + "/" + url, copied fully into memory, then decoded.
		try {

			in = context.getResources().getAssets().open(path+"/"+url);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			// The flush moves the last buffered bytes, up to 4096, into dataStream; without it
			// toByteArray could return a truncated image.
			out.flush();
			
			final byte[] data = dataStream.toByteArray();
			// decodeByteArray yields null for data it cannot decode, so a null result means either
			// an I/O failure or an unreadable image.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Either stream may still be null if the open failed; closeStream skips nulls.
			closeStream(in);
			closeStream(out);
		}
		return bitmap;
	}

	public static void copy(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			// Reads until end of stream; an IOException stops the copy and is only printed,
			// leaving partial data in out with no signal to the caller.
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null-safe close that prints an IOException instead of propagating it, so it can be used in
	 * finally blocks.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
