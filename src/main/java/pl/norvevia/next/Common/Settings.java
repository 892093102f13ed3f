/*
 * Static settings shared process-wide; Logging is final, so the check in SaveLog always passes.
 */
package pl.norvevia.next.Common;

public final class Settings {
	public static boolean UpdateLastQuestionTime = true;
	public static long LastQuestionTime = 0;
	
	public final static boolean Logging = true;
	public static String MyLocale;
}
