package com.sellano.android.racingjunk.data;

import java.io.Serializable;

/**
 * One automatic repost schedule of an ad. The schedule values are kept as the server's text;
 * lastPostDate is in milliseconds.
 */
public class Reposts implements Serializable {
	private static final long serialVersionUID = 7129845301627764451L;

	private String type;
	private String dayOfWeek;
	private String dayOfMonth;
	private String timeOfDay;
	private String repostRemaining;
	private long lastPostDate;

	public Reposts() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public void setDayOfMonth(String dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public void setTimeOfDay(String timeOfDay) {
		this.timeOfDay = timeOfDay;
	}

	public void setRepostRemaining(String repostRemaining) {
		this.repostRemaining = repostRemaining;
	}

	public void setLastPostDate(long lastPostDate) {
		this.lastPostDate = lastPostDate;
	}

	@Override
	public String toString() {
		return "Reposts [type=" + type + ", dayOfWeek=" + dayOfWeek + ", dayOfMonth=" + dayOfMonth
				+ ", timeOfDay=" + timeOfDay + ", repostRemaining=" + repostRemaining
				+ ", lastPostDate=" + lastPostDate + "]";
	}
}
