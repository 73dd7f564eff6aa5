/*
 * Stores string values as UTF-8 files under the cache dir's ACache folder, one file per key, and
 * reads them back as JSON arrays. Each get call makes a new instance over the same folder, so
 * instances share data only through the files.
 */
package com.obrevio.tools;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps string values by key, one file each under the app's cache dir.
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal, e.g. key "a" gives the file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		// FileOutputStream truncates the file, so a put replaces the whole value. A failed write
		// is only printed.
		try (OutputStream out = new FileOutputStream(file(key))) {
			out.write(value.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean remove(String key) {
		// False when the key had no file.
		return file(key).delete();
	}

	/** The value of the key as a JSON array; null when there is none or it isn't one. */
	public JSONArray getAsJSONArray(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] value = new byte[(int) file.length()];
			int read = 0;
			while (read < value.length) {
				read += in.read(value, read, value.length - read);
			}
			return new JSONArray(new String(value, StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
