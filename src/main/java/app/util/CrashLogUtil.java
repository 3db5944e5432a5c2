/*
 * Formats a thread and throwable into a plain-text crash report, and writes text to a file named
 * with the current time under a given directory.
 */
package app.util;

import java.io.File;


public abstract class CrashLogUtil
{

	/**
	 * Returns null if either argument is null; otherwise a thread name and id header, the message,
	 * one "at" line per stack frame, and a closing "App crashed!" line.
	 */
	public static String buildReport(Thread t, Throwable e) {

		if (t == null || e == null)
			return null;

		StringBuilder builder = new StringBuilder();
		StackTraceElement[] stacks = e.getStackTrace();
		
		builder.append("Process: " + t.getName() + ", " + "PID:" + t.getId() +"\n");
		builder.append(e.getMessage() + "\n");
		

		for (StackTraceElement stack : stacks) {
			String nativeStr = "";
			if (stack.isNativeMethod())
				nativeStr = "Native Method";

			builder.append("  at " + stack.getClassName() + "." + stack.getMethodName());
			builder.append(",(" + stack.getFileName() + ":" + stack.getLineNumber() + ")" + nativeStr
					+ "\n");
		}

		builder.append("App crashed!");

		return builder.toString();
	}

	public static void writeCrashLog(String rootPath, String content) {
		String name = "SoftMobileCrashLog_" + System.currentTimeMillis();
		File file = new File(rootPath, name);
		FileUtils.writeText(file.getAbsolutePath(), content);
	}

}
