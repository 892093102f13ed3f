package pl.norvevia.next.Common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log lines to logcat and appends them to mService.log on the external storage
 * (the SD card).
 */
public final class SDLogging {
	private static final String FileName = "mService.log";

	/**
	 * Logs text under tag. A file that cannot be written is skipped, so logging never throws into
	 * the caller.
	 */
	public static synchronized void Save(String tag, String text) {
		Log.d(tag, text);
		try {
			File file = new File(Environment.getExternalStorageDirectory(), FileName);
			FileWriter writer = new FileWriter(file, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + tag + ": " + text + "\n");
			writer.close();
		} catch (Exception ex) {
			Log.w("SDLogging", "Cannot write " + FileName + ": " + ex.getMessage());
		}
	}
}
