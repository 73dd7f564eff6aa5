/*
 * Formats byte counts for display and reads file sizes.
 */
package com.obrevio.tools;

import java.io.File;
import java.text.DecimalFormat;

public class Util {

	/**
	 * A byte count as text in B, KB, MB or GB, e.g. 1536 gives "1.50KB".
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024) {
			// Below 1024 the count shows whole, with no decimals, e.g. 512 gives "512B".
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		} else {
			return df.format((double) fileS / 1073741824) + "GB";
		}
	}

	public static long getFileSize(File file) {
		return file.length();
	}
}
