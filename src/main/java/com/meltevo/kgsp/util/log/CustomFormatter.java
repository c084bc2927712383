/*
 * Formats each log record as one line of timestamp, level and localized message, ending with the
 * platform line separator.
 */
package com.meltevo.kgsp.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志格式: 时间 级别 消息, 每条一行
 */
public class CustomFormatter extends Formatter {
	public String format(LogRecord record) {
		// A new SimpleDateFormat is made for each record, so threads that log at the same time
		// never share that non-thread-safe class.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()))
				+ " " + record.getLevel() + " " + formatMessage(record) + System.lineSeparator();
	}
}
