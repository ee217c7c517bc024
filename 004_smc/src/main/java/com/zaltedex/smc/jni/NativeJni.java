/*
 * Copies a native library that matches the device ABI from the app assets into the app's private
 * files directory, loads it from there, and declares three native methods implemented by that
 * library. load must run before any native method is called, because the library is loaded only
 * there. copyLib picks the asset path through getCPU and deletes any earlier copy before writing.
 */
package com.zaltedex.smc.jni;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeJni {

	/**
	 * Set only after System.load returns, so a failed copy or load leaves it false and the next
	 * load call tries again.
	 */
	private static boolean sLoaded = false;

	/**
	 * Load library.
	 * 
	 * @param context
	 */
	public static void load(Context context) {
		if (!sLoaded) {
			copyLib(context);
			// Loads by absolute path the same file that copyLib wrote through openFileOutput in
			// the files directory.
			System.load(context.getFilesDir().getPath() + "/libsmc.so");
			sLoaded = true;
		}
	}

	public static native String encrypt(String src);

	public static native int[] getRandomKey();

	public static native boolean verifyApkCert(String cert);

	/**
	 * @return CPU identifier.
	 */
	private static String getCPU() {
		String cpu = Build.CPU_ABI;
		// The checks run in this order, so an x86_64 ABI maps to x86. Anything unmatched, such as
		// arm64-v8a, falls back to armeabi.
		if (cpu.contains("mips")) {
			return "mips";
		}
		if (cpu.contains("x86")) {
			return "x86";
		}
		if (cpu.contains("armeabi-v7a")) {
			return "armeabi-v7a";
		}
		return "armeabi";
	}

	private static void deleteSoFile(Context context) {
		try {
			File file = new File(context.getFilesDir().getPath() + "/libsmc.so");
			if (!file.exists()) {
				return;
			}
			file.delete();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copy so file.
	 * 
	 * @param context
	 */
	private static void copyLib(Context context) {
		// Deleting first makes each copy start from an empty file. An IOException during the copy
		// is only printed, so System.load then sees whatever bytes were written.
		deleteSoFile(context);
		InputStream is = null;
		OutputStream os = null;
		try {
			os = context.openFileOutput("libsmc.so",
					Context.MODE_PRIVATE);
			is = context.getAssets().open("so/" + getCPU() + "/libsmc.so");
			int byteCount = 0;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, and on each pass only the first byteCount bytes of
			// the buffer are valid.
			while ((byteCount = is.read(buffer)) != -1) {
				os.write(buffer, 0, byteCount);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
