/*
 * Static helpers that turn raw ad values into display strings: prices through DecimalFormat,
 * epoch-millisecond timestamps into dates, relative labels and day counts, and YouTube links into
 * video ids, thumbnail URLs and iframe markup. Each call builds its own SimpleDateFormat or
 * DecimalFormat, so no formatter state is shared between calls, and date output follows the
 * device's default locale and time zone. Some methods build on others: formatDate relies on
 * daysBetween, createYoutubeThumbnailUrl on extractYoutubeVideoId, and formatAdDescription on
 * formatDescriptionEdit. The difference helpers return HTML fragments with the number wrapped in b
 * tags.
 */
package com.sellano.android.racingjunk.util;

import android.graphics.Point;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.sellano.android.racingjunk.data.Ad;
import com.sellano.android.racingjunk.data.DescriptionEdit;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Formatter {

	private static final String DateFormat = "MMM dd";
	private static final String PriceFormat = "$###,###.##";
	private static final String TimeFormat = "hh:mm a";

	private static final String MonthFormat = "MM/dd/yy";
	private static final String FullDateFormat = "MMM dd, yyyy";
	private static final String FullDateTimeFormat = "MMM dd, yyyy, hh:mm a";
	private static final String WeekdayDateTimeZoneFormat = "EEE MMM dd, yyyy, hh:mm a z";

	/**
	 * The pattern keeps at most two fraction digits and drops trailing zeros, so 1234.5 gives
	 * "$1,234.5" and 1200 gives "$1,200".
	 */
	public static String formatPrice(double price) {
		return new DecimalFormat(PriceFormat).format(price);
	}

	public static String formatPriceDisplayAsBlankIfZero(double price) {
		// The tolerance treats tiny rounding residue as zero; negative prices also fall below it
		// and come back blank.
		if (price < 0.0000001) {
			return "";
		} else {
			return formatPrice(price);
		}
	}

	public static String formatDateAsMonthDate(long dateInMillis) {
		return new SimpleDateFormat(DateFormat).format(new Date(dateInMillis));
	}

	/**
	 * Uses 'hh:mm a' format for today's date, "Yesterday" for the previous
	 * day and 'MM/dd/yy' format for older dates
	 */
	public static String formatDate(long dateInMillis) {
		SimpleDateFormat timeformat = new SimpleDateFormat(TimeFormat);
		SimpleDateFormat monthformat = new SimpleDateFormat(MonthFormat);

		// Converting date to standard format to get the exact number of days
		// between going off hours and milliseconds
		Date tempDate = null;
		try {
			// Formatting to MM/dd/yy and parsing back drops the time of day, leaving local
			// midnight of that date, so the day count below is measured from the start of that
			// day.
			tempDate = monthformat.parse(monthformat.format(new Date(
					dateInMillis)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar sysCal = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(tempDate);
		// daysBetween steps from that midnight toward now one day at a time: any time earlier
		// today gives 1, any time yesterday gives 2 (yesterday 00:00 needs two steps to pass now),
		// and a future time gives 0, which falls through to MM/dd/yy.
		long dateDiff = daysBetween(cal, sysCal);
		if (dateDiff == 1) {
			return timeformat.format(new Date(dateInMillis));
		} else if (dateDiff == 2) {
			return "Yesterday";
		}
		return monthformat.format(new Date(dateInMillis));
	}

	/** Formats date like this 'Jan 05, 2011, 11:20 AM' */
	public static String formatRecentTime(long dateInMillis) {
		return new SimpleDateFormat(FullDateTimeFormat).format(new Date(dateInMillis));
	}

	public static String getFormattedDateDifference(long date1, long date2) {
		StringBuilder sb = new StringBuilder();

		Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Find difference
		cal.setTimeInMillis(date2 - date1);
		// The difference is read back as a UTC calendar moment after the epoch, so a 40-day
		// difference lands in the second month, giving monthDiff 1 and "<b>1</b> month".
		cal.getTime();
		// 1970 is the year when the UNIX timestamp starts. It calcs a raw
		// difference on that time, so we subtract 1970 from that.
		int yearDiff = cal.get(Calendar.YEAR) - 1970;
		int monthDiff = cal.get(Calendar.MONTH);
		// DAY_OF_MONTH counts from 1, so the epoch's own day is a difference of 0 days.
		int dayDiff = cal.get(Calendar.DAY_OF_MONTH) - 1;
		sb.append("<b>");
		// Only the largest nonzero unit is written, plural above 1: years first, then months, then
		// days; under two days, as in getFormattedDaysDifference, is TODAY.
		if (yearDiff > 1) {
			sb.append(yearDiff).append("</b> years");
		} else if (yearDiff > 0) {
			sb.append(yearDiff).append("</b> year");
		} else if (monthDiff > 1) {
			sb.append(monthDiff).append("</b> months");
		} else if (monthDiff > 0) {
			sb.append(monthDiff).append("</b> month");
		} else {
			if (dayDiff > 1) {
				sb.append(dayDiff).append("</b> days");
			}
		}
		if (yearDiff == 0 && monthDiff == 0 && dayDiff <= 1) {
			sb.append("TODAY</b>");
		}
		return sb.toString();
	}

	public static String getFormattedDaysDifference(long date1, long date2) {
		StringBuilder sb = new StringBuilder();
		// Truncating division gives whole days, so 3.5 days shows "<b>3</b> days", while 1 day or
		// less, including a negative difference, shows TODAY.
		long dayDiff = (date2 - date1) / (1000 * 60 * 60 * 24);

		sb.append("<b>");
		if (dayDiff > 1) {
			sb.append(dayDiff).append("</b> days");
		} else {
			sb.append("TODAY</b>");
		}
		return sb.toString();
	}

	/**
	 * Return the difference between two dates in whole 30-day months.
	 * 
	 * @param todayDateInMillis
	 *            - Today's date
	 * @param expiryDateInMillis
	 *            - ad expire date
	 * @return months difference.
	 */
	public static int formatMonthsDiff(long todayDateInMillis,
			long expiryDateInMillis) {
		// The long division truncates to whole days and then to whole 30-day blocks before
		// Math.round receives the value, so 75 days gives 2 and 29 days gives 0; an expiry in the
		// past gives zero or a negative count.
		return Math.round((expiryDateInMillis - todayDateInMillis)
				/ (1000 * 60 * 60 * 24) / 30L);
	}

	public static String formatFullDate(long dateInMillis) {
		return new SimpleDateFormat(FullDateFormat).format(new Date(dateInMillis));
	}

	/** Return boolean if dates are same ignoring the time component */
	public static boolean areSameDates(long date1, long date2) {
		// Reset hour, min, sec and millis to 0, then compare
		Calendar cal1 = GregorianCalendar.getInstance();
		// Both calendars use the default time zone, so matching dates means the same local
		// calendar day.
		cal1.setTimeInMillis(date1);
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);

		Calendar cal2 = GregorianCalendar.getInstance();
		cal2.setTimeInMillis(date2);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND, 0);

		return cal1.getTimeInMillis() == cal2.getTimeInMillis();
	}

	/**
	 * Create a pretty format equivelant of the object value
	 * 
	 * @param object
	 * @return
	 */
	public static String prettyPrint(Object object) {
		// A null argument gives the text "null"; a List is written as a size header followed by
		// one element per line.
		if (object == null) {
			return "null";
		} else {
			if (object instanceof List<?>) {
				// Print a list on multiple lines
				List<?> list = (List<?>) object;
				StringBuilder sb = new StringBuilder();
				sb.append("List size: ").append(list.size()).append("\n");
				for (Object obj : list) {
					sb.append(obj.toString()).append("\n");
				}
				return sb.toString();
			} else {
				return object.toString();
			}
		}
	}

	/**
	 * Compare the seconds on the two date fields. Disregard the milliseconds
	 * portion.
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int compareDates(long date1, long date2) {
		// Integer division drops the milliseconds, so 1500 and 1999 compare equal while 999 and
		// 1000 do not.
		date1 /= 1000;
		date2 /= 1000;

		if (date1 == date2) {
			return 0;
		} else if (date1 < date2) {
			return -1;
		} else {
			return 1;
		}

	}

	/**
	 * Return number of days between two calendar date objects.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
		// The clone leaves the caller's calendar unchanged. The count is the number of one-day
		// steps needed until the clone is no longer before endDate, so a start 1.5 days earlier
		// gives 2 and a start at or after endDate gives 0.
		Calendar date = (Calendar) startDate.clone();
		long daysBetween = 0;
		while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	/**
	 * Try to extract an url from the inputstring If there is no url, simply
	 * return the input string
	 */
	public static String extractUrlString(String inputString) {
		String url = null;
		// A null input stays null and is logged as such.
		if (inputString != null) {
			// If it just starts with "http", we can assume it's the actual
			// url embed.
			if (inputString.startsWith("http")) {
				url = inputString;
			} else {
				// Else try to gleam the url contained within
				SpannableString msg = new SpannableString(inputString);
				// Linkify marks web URLs in the text as URLSpans, and only the first span returned
				// is used.
				Linkify.addLinks(msg, Linkify.WEB_URLS);
				URLSpan[] spans = msg.getSpans(0, msg.length(), URLSpan.class);
				if (spans != null && spans.length > 0) {
					// If we have a url, get that
					url = spans[0].getURL();
				} else {
					// Else it must be plain text, so return it as the url.
					url = inputString;
				}
			}
		}

		Logger.d(Formatter.class, "Extracted url " + url + " from: " + inputString);
		return url;
	}

	/**
	 * Return youtube video id from a youtube url with a path of the form
	 * /embed/[id] or /watch?v=[id]
	 */
	public static String extractYoutubeVideoId(String youTubeUrl) {
		String vId = null;
		try {
			URL uri = new URL(youTubeUrl);
			// Any host containing "youtube" qualifies, so youtu.be short links fall through and
			// return null.
			if (uri.getHost().contains("youtube")) {
				String pathSegment = uri.getPath();
				// For "/watch?v=abc&t=10" the first query parameter "v=abc" yields "abc"; whatever
				// value the first parameter holds is returned, so the id must come first.
				String queryParams = uri.getQuery();
				// For "/embed/abc" the path splits into "", "embed" and "abc", so index 2 is the
				// id.
				if (pathSegment.startsWith("/embed/")) {
					// For /embed/ paths, the video id is directly after
					// the /embed/ segment
					vId = pathSegment.split("/")[2];
				} else if (queryParams != null && pathSegment.startsWith("/watch")) {
					// Else grab it from the first query parameter
					vId = queryParams.split("&")[0].split("=")[1];
				}
			}
		} catch (MalformedURLException e) {
			// If the url is not a valid url, simply pass back a null String
		}
		// Null comes back for a malformed URL, a non-YouTube host, or any other path shape.
		return vId;
	}

	/** Return youtube thumbnail url from a youtube video url. */
	public static String createYoutubeThumbnailUrl(String youTubeUrl) {
		String youtubeThumbnailUrl = null;

		String videoId = extractYoutubeVideoId(youTubeUrl);
		if (videoId != null) {
			youtubeThumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/default.jpg";
		}

		return youtubeThumbnailUrl;
	}

	/** Create an iframe embed code for a youtube url */
	public static String createEmbedCode(String youTubeUrl, Point displaySize) {
		StringBuilder builder = new StringBuilder();
		// Use a wider frame if the display is wider than 4:3
		if (displaySize != null && ((float) displaySize.x / (float) displaySize.y) > 1.333f) {
			int width = 854;
			int height = 480;

			builder.append("<iframe width=\"").append(width).append("\" height=\"").append(height)
					.append("\" src=\"").append(youTubeUrl)
					.append("\" frameborder=\"0\" allowfullscreen></iframe>");
		} else {
			int width = 640;
			int height = 380;

			builder.append("<iframe width=\"").append(width).append("\" height=\"").append(height)
					.append("\" src=\"").append(youTubeUrl)
					.append("\" frameborder=\"0\" allowfullscreen></iframe>");
		}

		return builder.toString();
	}

	public static String formatDescriptionEdit(long date, String text) {
		// [Date]:\n
		// description item 1
		// [blank line]
		// [Date]:\n
		// text ofdescription item 2
		// [blank line]
		// [Date]:\n
		// text of description item 3
		// [blank line]
		// full meat of description
		SimpleDateFormat dateFormat = new SimpleDateFormat(WeekdayDateTimeZoneFormat);
		StringBuilder sb = new StringBuilder();
		// Each edit becomes an "Added" header line with its formatted time, then the text and a
		// blank line, so consecutive blocks stay separated when concatenated.
		sb.append("Added ").append(dateFormat.format(new Date(date))).append(":\n");
		sb.append(text).append("\n\n");
		return sb.toString();
	}

	/** Format the description of an ad. Add old description items on top. */
	public static String formatAdDescription(Ad ad) {
		StringBuilder sb = new StringBuilder();
		// Edits are written in the order the list returns them, each as a dated block, and the
		// current description comes last; a null description leaves only the edit blocks.
		for (DescriptionEdit edit : ad.getDescriptionEdits()) {
			sb.append(formatDescriptionEdit(edit.getTime(), edit.getText()));
		}
		if (ad.getDescription() != null) {
			sb.append(ad.getDescription());
		}
		return sb.toString();
	}

    public static String createYoutubeEmbedUrlFromVideoId(String videoId, boolean isSupportSSL) {
        // Both branches append the id unchanged; only the scheme differs.
        if (isSupportSSL) {
            return "https://www.youtube.com/embed/" + videoId;
        } else {
            return "http://www.youtube.com/embed/" + videoId;
        }
    }
}
