/*
 * Turns timestamps into Chinese display text and keeps the app clock aligned with a server.
 * adjustTimestamp stores the server-minus-device offset in a static field. getCurrentTime, the
 * relative-time formatters and the today helpers add that offset, which is 0 until adjustTimestamp
 * runs. Units differ by method: the relative formatters and getPartDataFormat take seconds, while
 * checkStamp turns small values into milliseconds for the date formatters. The countdown methods
 * split a second count into days, hours and minutes.
 */
package com.garlero.banma.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /**
     * Shown by getCountDownFormat when the countdown is exactly 0.
     */
    private static final String DEAD = "竞猜已截止";

    /**
     * Milliseconds to add to the device clock, shared by all callers.
     */
    private static long TIME_OFFSET;

    //调整本地时间与服务器同步
    public static void adjustTimestamp(long serverTime) {
        // serverTime must be in ms. If the server is 1500 ms ahead, every corrected time gains
        // 1500.
        TIME_OFFSET = serverTime - System.currentTimeMillis();
    }

    //获取在时间戳上加偏移量的时间戳
    public static long getCorrectTimestamp(long timestamp) {
        return TIME_OFFSET + timestamp;
    }

    //返回当前时间（校准后）
    public static long getCurrentTime() {
        return getCorrectTimestamp(System.currentTimeMillis());
    }

    /**
     * 获取当前的时间并按照时间格式返回
     */
    public static String getCurrentTimeFormat() {
        long time = getCurrentTime();
        // No locale is passed, so the device default locale and time zone apply.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date(time));

    }

    /**
     * Throws ParseException unless the text starts with the full date-time pattern; only the date
     * part is kept.
     */
    public static String getDayFormat(String time) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = fmt.parse(time);
        return dayFormat.format(date);
    }

    public static String getFormatTime(long stamp) {
        // The stamp is in seconds. An interval of 7200 s gives "2小时前", 95 days gives "3个月前"
        // (30-day months), and 400 days gives "1年前". A future stamp makes the interval negative,
        // which falls into "刚刚".
        long interval = TimeUnit.MILLISECONDS.toSeconds(getCorrectTimestamp(System.currentTimeMillis())) - stamp;
        String res;
        if (TimeUnit.SECONDS.toMinutes(interval) < 1)
            res = "刚刚";
        else if (TimeUnit.SECONDS.toMinutes(interval) < 60)
            res = TimeUnit.SECONDS.toMinutes(interval) + "分钟前";
        else if (TimeUnit.SECONDS.toHours(interval) < 24)
            res = TimeUnit.SECONDS.toHours(interval) + "小时前";
        else if (TimeUnit.SECONDS.toDays(interval) < 365)
            if (TimeUnit.SECONDS.toDays(interval) < 30)
                res = TimeUnit.SECONDS.toDays(interval) + "天前";
            else
                res = TimeUnit.SECONDS.toDays(interval) / 30 + "个月前";
        else
            res = (int) (TimeUnit.SECONDS.toDays(interval) / 365) + "年前";
        return res;
    }

    public static String getGuessFormatTime(long stamp) {
        long interval = TimeUnit.MILLISECONDS.toSeconds(getCorrectTimestamp(System.currentTimeMillis())) - stamp;
        String res;
        // toSeconds on SECONDS returns the value unchanged, so under 10 s gives "刚刚" and 45 s
        // gives "45秒前". Seven days or more falls back to the stamp's date, because
        // getSimpleFormatDate turns seconds into ms.
        if (TimeUnit.SECONDS.toSeconds(interval) < 10)
            res = "刚刚";
        else if (TimeUnit.SECONDS.toMinutes(interval) < 1)
            res = TimeUnit.SECONDS.toSeconds(interval) + "秒前";
        else if (TimeUnit.SECONDS.toMinutes(interval) < 60)
            res = TimeUnit.SECONDS.toMinutes(interval) + "分钟前";
        else if (TimeUnit.SECONDS.toHours(interval) < 24)
            res = TimeUnit.SECONDS.toHours(interval) + "小时前";
        else if (TimeUnit.SECONDS.toDays(interval) < 7)
            res = TimeUnit.SECONDS.toDays(interval) + "天前";
        else
            res = getSimpleFormatDate(stamp);
        return res;
    }

    public static String getPartDataFormat(long stamp) {
        Calendar c = Calendar.getInstance();//可以对每个时间域单独修改
        int curYear = c.get(Calendar.YEAR);

        Calendar stampCalendar = Calendar.getInstance();
        // The stamp is in seconds. Its year is compared with the uncorrected device clock; the
        // year is dropped when they match and shown as two digits otherwise.
        stampCalendar.setTime(new Date(stamp * 1000));
        int stampYear = stampCalendar.get(Calendar.YEAR);

        SimpleDateFormat format;
        if (curYear == stampYear) {
            format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        } else {
            format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        }

        return format.format(stamp * 1000);
    }

    public static String getFullDataFormat(long stamp) {
        // checkStamp lets callers pass seconds or ms.
        stamp = checkStamp(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return format.format(stamp);
    }

    public static String getSimpleFormatDate(long stamp) {
        stamp = checkStamp(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(stamp);
    }

    public static String getSimpleFormatDate2(long stamp) {
        // Zero or negative shows the placeholder. There is no seconds conversion here, so the
        // stamp must already be in ms, as in the next three methods.
        if (stamp <= 0)
            return "????.??.??";
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return format.format(stamp);
    }

    public static String getSimpleFormatDate3(long stamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return format.format(stamp);
    }

    public static String getSimpleFormatDate4(long stamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return format.format(stamp);
    }

    public static String getSimpleFormatDate5(long stamp) {
        stamp = checkStamp(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(stamp);
    }


    public static String getHourMinFormatDate(long stamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(stamp);
    }

    public static long checkStamp(long stamp) {
        // Values below 10^10 are treated as seconds, since 10^10 seconds is over 300 years while
        // ms stamps of recent times exceed 10^10.
        if (stamp < Math.pow(10, 10))
            stamp *= 1000;
        return stamp;
    }

    /**
     * 格式化秒为下注截止时间倒计时文本。
     *
     * @param totalSeconds 秒数
     * @return 返回文本
     */
    public static String getDeadLineFormat(long totalSeconds) {
        // Leftover seconds are dropped, and zero parts are left out. 90061 s gives totalMin 1501,
        // min 1, totalHours 25, hour 1 and day 1, so the text is "1天1小时1分钟". Anything under 60 s
        // returns an empty string.
        long totalMin = totalSeconds / 60;
        String min = "" + totalMin % 60;
        long totalHours = totalMin / 60;
        String hour = "" + totalHours % 24;
        long totalDays = totalHours / 24;
        String day = "" + totalDays;

        StringBuilder s = new StringBuilder();
        s.append(day.equals("0") ? "" : day + "天");
        s.append(hour.equals("0") ? "" : hour + "小时");
        s.append(min.equals("0") ? "" : min + "分钟");
        return s.toString();
    }

    /**
     * 格式化秒为下注截止时间倒计时文本。
     *
     * @param totalSeconds 秒数
     * @return 返回文本
     */
    public static String getCountDownFormat(long totalSeconds) {
        String str;
        // Only exactly 0 shows the deadline text. 90061 gives "1天 01:01:01", and 59 gives
        // "00:00:59" with no day part.
        if (totalSeconds == 0) {
            str = DEAD;
        } else {
            long sec = totalSeconds % 60;
            long totalMin = totalSeconds / 60;
            long min = totalMin % 60;
            long totalHours = totalMin / 60;
            long hours = totalHours % 24;
            long totalDays = totalHours / 24;

            String days = "" + totalDays;
            days = days.equals("0") ? "" : days + "天 ";

            String time;
            time = String.format("%02d:%02d:%02d", hours, min, sec);
            str = days + time;
        }

        return str;
    }

    /**
     * 获取当前系统日的对应日。
     *
     * @return 日字符号
     */
    public static String getTodayDayOfMonthStr() {
        Calendar calendar = new GregorianCalendar();
        // Uses the server-corrected time in the default time zone.
        calendar.setTimeInMillis(getCurrentTime());
        return calendar.get(Calendar.DAY_OF_MONTH) + "";
    }

    /**
     * 获取当前星期的对应日。
     *
     * @return 星期字符号
     */
    public static String getTodayDayInWeekStr() {
        String weekStr;
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getCurrentTime());

        // No SUNDAY case exists, so Sunday reaches the default label.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.TUESDAY: {
                weekStr = "周二";
            }
            break;
            case Calendar.WEDNESDAY: {
                weekStr = "周三";
            }
            break;
            case Calendar.THURSDAY: {
                weekStr = "周四";
            }
            break;
            case Calendar.FRIDAY: {
                weekStr = "周五";
            }
            break;
            case Calendar.SATURDAY: {
                weekStr = "周六";
            }
            break;
            case Calendar.MONDAY: {
                weekStr = "周一";
            }
            break;
            default: {
                weekStr = "周天";
            }
        }
        return weekStr;
    }

    /**
     * 获取当前的日期。
     *
     * @return 包含年月日的数组
     */
    public static int[] getTodayDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(getCurrentTime());
        // Calendar.MONTH counts from 0, hence the +1.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * 获取当前一周的日期集合
     *
     * @return List<String>
     */
    public static List<String> getCurrentWeekDate() {
        List<String> weekDate = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        // Uses the uncorrected device clock. DAY_OF_WEEK is 1 for Sunday, so on a Wednesday (4) it
        // steps back 4 days to Saturday. The loop then yields the day-of-month for Sunday through
        // Saturday.
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_MONTH,-dayOfWeek);
        for (int i = 1; i <=7; i++) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            weekDate.add(sdf.format(c.getTime()));
        }
        return weekDate;
    }

    /**
     * 判断Timestamp是否是今天
     *
     * @param date
     * @return
     */
    public static boolean isToday(long date) {
        // date must be in ms, compared with the corrected current time.
        return isOneDay(date, getCurrentTime());
    }

    /**
     * 判断两个时间是否是同一天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isOneDay(long date1, long date2) {
        // Both values are in ms. The split is at local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(date1).equals(format.format(date2));

    }
}
