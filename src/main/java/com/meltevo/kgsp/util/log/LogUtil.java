/*
 * Wraps one static java.util.logging Logger that writes through a size-rotated, appending UTF-8
 * FileHandler with CustomFormatter. init must run before logging; until then, after clean, or
 * after an empty or null path, info, warn, error and debug do nothing. Each init first calls
 * clean, which closes and removes the previous handlers.
 */
package com.meltevo.kgsp.util.log;

import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
	private static Logger m_file_logger = null;

	private static int m_file_limit = 1024 * 1024 * 100;

	private static int m_file_rotate = 10;

	public synchronized static void init(String filePath) {
		// The default 100 MB limit is passed in KB: 104857600 / 1024 = 102400, which init turns
		// back into 104857600 bytes.
		init(filePath, m_file_limit / 1024, m_file_rotate);
	}

	public synchronized static void init(String filePath, int nMaxSizeKb,
			int nrotate) {
		clean();

		if(filePath == null || filePath.length() == 0)
			return;

		m_file_logger = Logger.getLogger(LogUtil.class.getName());
		// With the level at INFO, FINE records from debug fall below the threshold and are not
		// written.
		m_file_logger.setLevel(Level.INFO);

		int nsize = m_file_limit;
		if (nMaxSizeKb > 0) {
			nsize = nMaxSizeKb * 1024;
		}
		int nr = m_file_rotate;
		if (nrotate > 0) {
			nr = nrotate;
		}

		FileHandler fh = null;
		// If the file cannot be opened, init returns with the logger set but no handler attached.
		try {
			fh = new FileHandler(filePath, nsize, nr, true);
			fh.setEncoding("UTF-8");
		} catch (Exception e) {
			return;
		}

		fh.setFormatter(new CustomFormatter());
		// Turning off parent handlers keeps records from also reaching the root logger's handlers.
		m_file_logger.setUseParentHandlers(false);
		m_file_logger.addHandler(fh);
	}

	public synchronized static void clean() {
		if (m_file_logger != null) {
			Handler[] hs = m_file_logger.getHandlers();
			for (Handler h : hs) {
				h.close();
				m_file_logger.removeHandler(h);
			}
			m_file_logger = null;
		}
	}

	public static void info(String msg) {
		if (m_file_logger != null)
			m_file_logger.log(Level.INFO, msg);
	}

	public static void warn(String msg) {
		if (m_file_logger != null)
			m_file_logger.log(Level.WARNING, msg);
	}

	public static void error(String msg) {
		if (m_file_logger != null)
			m_file_logger.log(Level.SEVERE, msg);
	}

	public static void debug(String msg) {
		if (m_file_logger != null)
			m_file_logger.log(Level.FINE, msg);
	}

	public synchronized Logger getFileLogger() {
		return m_file_logger;
	}

	/**
	 * Produces a tag such as "[123456]" from a random UUID's hash, for marking related log lines.
	 */
	public static String getLogMark() {
		StringBuilder procFlag = new StringBuilder();
		procFlag.append("[").append(
				String.valueOf(Math.abs(UUID.randomUUID().hashCode())))
				.append("]");
		return procFlag.toString();
	}

	public static void main(String[] args) {
		init("d:/svsc.log");
		for (int i = 0; i < 10; i++) {
			LogUtil.info("我被记录了吗?");
		}
	}
}
