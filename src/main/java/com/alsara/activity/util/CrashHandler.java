/*
 * Process-wide handler for uncaught exceptions: init records the context and installs the single
 * instance as the default handler. When a thread dies, the stack trace is written to a
 * crash-<millis>.log file in the app's files directory and then passed on to the handler that was
 * installed before.
 */
package com.alsara.activity.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕捉程序异常，把异常信息写入应用的files目录，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// init may run again (new Application); never keep ourselves as the previous handler
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
		// A failed write is only printed, so the previous handler still runs.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(sw.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
