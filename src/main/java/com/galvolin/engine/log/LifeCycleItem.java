/*
 * Log entry for one lifecycle event: it inherits LogItem's string map and adds a type plus a
 * timestamp in epoch milliseconds, taken from the current time, given directly, or parsed from
 * database text.
 */
package com.galvolin.engine.log;

import com.galvolin.utils.Debug;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LifeCycleItem extends LogItem {
	private String type;

	private long timestamp;

	public LifeCycleItem() {
	}

	public LifeCycleItem(String type) {
		this.type = type;
		timestamp = System.currentTimeMillis();
	}

	public LifeCycleItem(String type, long timestamp) {
		this.type = type;
		this.timestamp = timestamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestampFromString(String time_string) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			// Reads yyyy-MM-dd HH:mm:ss in the default time zone and ignores trailing text, so
			// fractional seconds are dropped; on a parse error the timestamp keeps its old value.
			timestamp = sdf.parse(time_string).getTime();
		} catch (Exception ex) {
			Debug.w(LifeCycleItem.class.getSimpleName());
			Debug.w(ex);
		}
	}

	public long getTimestampSeconds() {
		return timestamp / 1000;
	}

	public String getFormattedTime() {

		Date date = new Date(timestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(date);
	}

}
