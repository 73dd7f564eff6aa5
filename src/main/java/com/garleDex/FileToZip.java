/*
 * Builds one zip archive from a folder tree and reports progress through a Handler. fileToZip
 * creates the target folder, opens the stream and hands the walk to addToZip. addToZip recurses
 * into subfolders with a growing path prefix and shares a two-element counter, so numbering
 * continues across folders.
 */
package com.garleDex;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into one zip file.
 */
public class FileToZip {

	/**
	 * Zips every file under sourceFilePath, by its path relative to it, into
	 * zipFilePath/fileName.zip; a file whose name contains "original_" goes in only with
	 * is_original_img. After each file, message 1 tells the handler "done/fileCount".
	 */
	public static boolean fileToZip(String sourceFilePath, String zipFilePath, String fileName, Handler handler,
									long fileCount, boolean is_original_img) throws IOException {
		File sourceFile = new File(sourceFilePath);
		if (!sourceFile.exists()) {
			return false;
		}
		// The result of mkdirs is ignored. If the folder can't be made, opening the
		// FileOutputStream throws instead.
		new File(zipFilePath).mkdirs();
		File zipFile = new File(zipFilePath, fileName + ".zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
			// count[0] is the number of files written so far and count[1] the total the caller
			// passed; both are shared by reference through the recursion.
			addToZip(zos, sourceFile, "", handler, new long[]{0, fileCount}, is_original_img);
		}
		return true;
	}

	private static void addToZip(ZipOutputStream zos, File dir, String prefix, Handler handler, long[] count,
								 boolean is_original_img) throws IOException {
		// listFiles gives null when dir isn't a readable folder, and that folder then adds
		// nothing.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addToZip(zos, file, prefix + file.getName() + "/", handler, count, is_original_img);
			} else if (is_original_img || !file.getName().contains("original_")) {
				zos.putNextEntry(new ZipEntry(prefix + file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						zos.write(buffer, 0, read);
					}
				}
				zos.closeEntry();
				count[0]++;
				Message msg = new Message();
				msg.what = 1;
				// E.g. the third file of a stated total of 10 sends "3/10". Skipped original_
				// files aren't counted, so the final count can end below the caller's total.
				msg.obj = count[0] + "/" + count[1];
				handler.sendMessage(msg);
			}
		}
	}
}
