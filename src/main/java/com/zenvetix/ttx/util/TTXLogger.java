package com.zenvetix.ttx.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TTXLogger {
	/**
	 * Maximum number of buffered lines written to one file.
	 */
	static int FLUSH_LINES_PER_FILE = 200;
	static ArrayList<String> logs = new ArrayList<String>();
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	public static boolean isEnabled = false;

	private TTXLogger() {
	}

	public static void log(String log) {
		if (isEnabled) {
			System.out.println(log);
			// The check runs before the add, so a flush happens on the 201st call. Each file then
			// holds 200 lines.
			if (logs.size() >= FLUSH_LINES_PER_FILE) {
				flush();
			}
			StringBuffer sb = new StringBuffer();
			sb.append('[').append(
					simpleDateFormat.format(new Date(System
							.currentTimeMillis()))).append(']').append(log);
			logs.add(sb.toString());
		}
	}

	private static String getLogs() {
		StringBuffer sb = new StringBuffer();
		for (String s : logs) {
			sb.append(s).append("\r\n");
		}
		return sb.toString();
	}

	public static void flush() {
		if (isEnabled) {
			String content = getLogs();
			// The buffer is swapped before writing, so a failed save drops those lines rather than
			// keeping them.
			logs = new ArrayList<String>();
			File root = new File("/sdcard/ttx_log");
			File temp;

			try {
				if (!root.exists()) {
					root.mkdirs();
				}

				long now = System.currentTimeMillis();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
				// File names use second resolution, so each flush writes a new file named after
				// the time it ran.
				String fileName = simpleDateFormat.format(new Date(now))
						+ ".txt";
				temp = new File(root, fileName);
				FileHelper.save(temp, content.getBytes());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
