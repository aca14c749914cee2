/*
 * Formats times given as whole seconds since the epoch into Chinese display text, in the device's
 * default time zone. It also classifies an activity as upcoming, ongoing or finished. Day
 * comparisons go through getDayStart, which truncates a time to local midnight. getDayText turns
 * the distance between two midnights into a relative word or a date, and the public formatters
 * join it with getHourAndMinute. Every call reads the current clock, so the same input can produce
 * different text later.
 */
package so.zudui.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import so.zudui.launch.activity.R;

/**
 * 时间格式化工具类,传入的时间都是距1970年1月1日的秒数
 */
public class TimeUtil {

	//活动状态:未开始、进行中、已结束
	private static final int STATUS_UPCOMING = 180;
	/**
	 * The three status codes that getStatusOfActivity returns, which callers compare against.
	 */
	private static final int STATUS_ONGOING = 181;
	private static final int STATUS_FINISHED = 182;

	//时间选择器可选的天数
	private static final int DAYS_TO_PICK = 7;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1.
	 */
	private static final String[] WEEK_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 活动开始时间,如"今天 14:30"、"3月5日 14:30"
	 */
	public static String getFormatStartTime(int startTime) {
		return getDayText(startTime) + " " + getHourAndMinute(startTime);
	}

	/**
	 * 活动开始和结束时间,如"今天 14:30-16:30",跨天时结束时间也带日期
	 */
	public static String getFormatStartTime(int startTime, int duration) {
		// Example: a start at 23:00 with a duration of 7200 seconds ends at 01:00 the next day.
		// The finish part then carries its own day text, giving "今天 23:00-明天 01:00".
		int finishTime = startTime + duration;
		String finishText = isSameDay(startTime, finishTime)
				? getHourAndMinute(finishTime) : getFormatStartTime(finishTime);
		return getFormatStartTime(startTime) + "-" + finishText;
	}

	/**
	 * 已结束活动的日期,如"3月5日 已结束"
	 */
	public static String getFormatFinishedDate(int startTime) {
		return getDayText(startTime) + " 已结束";
	}

	/**
	 * 已结束活动的时间,如"3月5日 14:30 已结束"
	 */
	public static String getFormatFinishedTime(int startTime) {
		return getFormatStartTime(startTime) + " 已结束";
	}

	/**
	 * 留言和评论的时间,如"刚刚"、"3分钟前"、"2小时前"、"昨天 14:30"、"3月5日 14:30"
	 */
	public static String getFormatMsgBoardTime(int date) {
		// A time in the future gives a negative passed value and therefore "刚刚". Minutes use
		// integer division, so 150 seconds shows as "2分钟前".
		long passed = System.currentTimeMillis() / 1000 - date;
		if (passed < 60) {
			return "刚刚";
		}
		if (passed < 60 * 60) {
			return passed / 60 + "分钟前";
		}
		// After the first hour, relative hours are shown only within the same calendar day. Three
		// hours ago across midnight falls through to the full form, such as "昨天 23:10".
		if (isSameDay(date, (int) (System.currentTimeMillis() / 1000))) {
			return passed / (60 * 60) + "小时前";
		}
		return getFormatStartTime(date);
	}

	/**
	 * 根据开始时间和持续时间(秒)判断活动状态:180未开始,181进行中,182已结束
	 */
	public static int getStatusOfActivity(int startTime, int duration) {
		long now = System.currentTimeMillis() / 1000;
		if (now < startTime) {
			return STATUS_UPCOMING;
		}
		// The long cast keeps startTime + duration from overflowing int. The start is inclusive
		// and the end exclusive: now == startTime is ongoing, and now == startTime + duration is
		// finished.
		if (now < (long) startTime + duration) {
			return STATUS_ONGOING;
		}
		return STATUS_FINISHED;
	}

	/**
	 * 时间选择器的日期列表,第0项为今天,之后每项加一天
	 */
	public static List<String> getWeekdays(Context context) {
		List<String> weekdays = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		// Only the first entry comes from a string resource. The entries that follow are built in
		// the loop.
		weekdays.add(context.getResources().getString(R.string.text_time_picker_date1));
		for (int i = 1; i < DAYS_TO_PICK; i++) {
			// The calendar advances before each entry is formatted, so entry i is today plus i
			// days, and the month rolls over correctly at month end.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (i == 1) {
				weekdays.add("明天");
			} else if (i == 2) {
				weekdays.add("后天");
			} else {
				weekdays.add(new SimpleDateFormat("M月d日", Locale.CHINA).format(calendar.getTime())
						+ " " + WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}
		}
		return weekdays;
	}

	/**
	 * 日期部分:昨天/今天/明天/后天,今年的显示"3月5日",其他年份显示"2013年3月5日"
	 */
	private static String getDayText(int time) {
		Calendar day = getDayStart(time);
		Calendar today = getDayStart((int) (System.currentTimeMillis() / 1000));
		// Rounding instead of truncating absorbs 23- or 25-hour days around daylight-saving
		// changes. For example, 23 hours / 24 = 0.96 still counts as one day. Distances outside
		// -1..2 fall through to the date pattern.
		long days = Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		if (days == -1) {
			return "昨天";
		} else if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "明天";
		} else if (days == 2) {
			return "后天";
		}
		// The year is printed only when the day lies in a different calendar year from today.
		String pattern = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(day.getTime());
	}

	private static String getHourAndMinute(int time) {
		// Multiplying by 1000L does the arithmetic in long, because an int seconds value times
		// 1000 would overflow.
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time * 1000L));
	}

	/**
	 * Two times are on the same day exactly when they truncate to the same local midnight.
	 */
	private static boolean isSameDay(int time1, int time2) {
		return getDayStart(time1).getTimeInMillis() == getDayStart(time2).getTimeInMillis();
	}

	/**
	 * 所在那一天的零点
	 */
	private static Calendar getDayStart(int time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000L);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
