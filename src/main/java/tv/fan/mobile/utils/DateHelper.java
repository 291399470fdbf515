/*
 * Turns "yyyy-MM-dd" strings and epoch-second timestamps into yes/no checks and localized labels
 * for air dates, listing slots, time ranges, progress and countdowns. String methods parse to
 * midnight in the device's default zone and compare with Calendar.getInstance(). Epoch-second
 * methods build calendars and formatters in the zone stored under the "user_current_time_zone"
 * preference, which is reread on every call. All members are static with no fields, and the
 * labelling methods reuse isTommorow, isYesterday, isLive and getDayOffset to choose a case. Parse
 * failures are caught and turned into a default result instead of an exception.
 */
package tv.fan.mobile.utils;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import tv.fan.mobile.R;

public class DateHelper {

    /**
     * Uses the same "yyyy-MM-dd" pattern and locale that isToday, isYesterday and
     * getdisplayAirDate parse, so its output can be passed back to them. The date is taken in the
     * device's default zone, not the preference zone.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
        Date now = new Date();
        String strDate = sdfDate.format(now);

        return strDate;
    }

    public static boolean isYesterday(String date) {

        // Null input and unparseable text both leave the result false.
        boolean result = false;
        if (null != date) {
            SimpleDateFormat isTodayDateFormat = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
            try {
                // A date-only pattern parses to local midnight of that day, and the long overload
                // compares calendar days, so the missing time of day does not matter.
                long time = isTodayDateFormat.parse(date).getTime();
                result = isYesterday(time);

            } catch (ParseException e) {
                e.printStackTrace();
            }    
        }

        return result;
    }

    public static boolean isToday(String date) {

        // DateUtils.isToday checks the parsed midnight against the current day in the device's
        // default zone; null or unparseable input gives false.
        boolean result = false;
        if (null != date) {
            SimpleDateFormat isTodayDateFormat = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
            try {
                long time = isTodayDateFormat.parse(date).getTime();
                result = DateUtils.isToday(time);

            } catch (ParseException e) {
                e.printStackTrace();
            }    
        }
        
        return result;
    }

    public static boolean isFuture(String format, String date) {
        boolean result = false;
        // The caller supplies the pattern, and the formatter is built outside the try, so an
        // invalid pattern throws to the caller. A null or unparseable date instead gives false.
        SimpleDateFormat sdf = new SimpleDateFormat(format, DeviceUtils.getCurrentLocale());
        Calendar airDate = Calendar.getInstance();

        try {
            Date date1 = sdf.parse(date);
            Calendar currentDate = Calendar.getInstance();
            airDate.setTime(date1);

            // With a date-only pattern, today's date parses to midnight, which is already past, so
            // only later days count as future.
            if (airDate.after(currentDate)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns an empty string when parsing fails or the air date is not after now. Tomorrow is
     * tested first so that it wins over the week and month labels a next-day date would also
     * match.
     */
    public static String getAirDateMessage(String episodeAirDate) {
        String msg = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());

        try {
            Calendar airDate = Calendar.getInstance();
            Date date1 = sdf.parse(episodeAirDate);
            airDate.setTime(date1);
            Calendar currentDate = Calendar.getInstance();
            if (isTommorow(airDate.getTimeInMillis())) {
                msg = ResourceUtils.getString(R.string.airing_tomorrow);
            } else if (airDate.after(currentDate)) {
                // Calendar.MONTH is zero-based (0 is January), and WEEK_OF_YEAR follows the
                // default locale's first day of the week.
                int currMonth = currentDate.get(Calendar.MONTH);
                int airingMonth = airDate.get(Calendar.MONTH);
                int airWeek = airDate.get(Calendar.WEEK_OF_YEAR);
                int currentWeek = currentDate.get(Calendar.WEEK_OF_YEAR);

                // In the same month, the same week number gives this week, the following week
                // number gives next week, and any later week gives this month.
                if (currMonth == airingMonth) {
                    if (airWeek == currentWeek) {

                        msg = ResourceUtils.getString(R.string.airing_this_week);

                    } else if (currentWeek == (airWeek - 1)) {

                        msg = ResourceUtils.getString(R.string.airing_next_week);

                    } else {

                        msg = ResourceUtils.getString(R.string.airing_this_month);


                    }
                } else if (currMonth == (airingMonth - 1)) {
                    // When the air date is in the next month, a shared week number means the week
                    // straddles the month change, so it still reads this week. One week later
                    // reads next week, and anything else reads next month.
                    if (airWeek == currentWeek) {

                        msg = ResourceUtils.getString(R.string.airing_this_week);

                    } else if (airWeek == (currentWeek + 1)) {

                        msg = ResourceUtils.getString(R.string.airing_next_week);

                    } else {

                        msg = ResourceUtils.getString(R.string.airing_next_month);

                    }
                } else {

                    // Any other month gets a season chosen by the air month: 0–2 winter, 3–5
                    // spring, 6–8 summer, 9–11 fall. Example: currMonth 11 with airingMonth 0
                    // fails the minus-one test above and lands here as winter.
                    if (airingMonth < 3) {

                        msg = ResourceUtils.getString(R.string.airing_this_winter);

                    } else if (airingMonth < 6) {

                        msg = ResourceUtils.getString(R.string.airing_this_spring);

                    } else if (airingMonth < 9) {

                        msg = ResourceUtils.getString(R.string.airing_this_summer);

                    } else {

                        msg = ResourceUtils.getString(R.string.airing_this_fall);


                    }

                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Inputs are epoch seconds scaled to milliseconds. The calendars hold instants, so the
     * preference zone does not change the outcome, and the test is start <= now < end. Example:
     * with start 1000 and end 2800, now 1800 is live but now 2800 is not.
     */
    public static boolean isLive(long startTime, long endTime) {

        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar end = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar current = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        start.setTimeInMillis(startTime * 1000L);
        end.setTimeInMillis(endTime * 1000L);
        current.setTimeInMillis(System.currentTimeMillis());

        return (start.getTimeInMillis() <= current.getTimeInMillis()
                && end.getTimeInMillis() > current.getTimeInMillis());
    }

    public static boolean isProgramGoingToStartInNextOffsetTime(long startTime, long endTime, long offsetTimeInSecond) {

        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar start = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar end = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar current = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        // Moves the window's opening earlier by offsetTimeInSecond but keeps the end, so the
        // result is also true while the program is already live. Example: start 3600, end 5400 and
        // offset 600 give true for now from 3000 up to, but not including, 5400.
        start.setTimeInMillis((startTime * 1000L) - (offsetTimeInSecond * 1000L));
        end.setTimeInMillis(endTime * 1000L);
        current.setTimeInMillis(System.currentTimeMillis());

        return (start.getTimeInMillis() <= current.getTimeInMillis()
                && end.getTimeInMillis() > current.getTimeInMillis());
    }
    
    public static boolean isTVListingEventFinishedAiring(long endTime) {
        
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar end = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar current = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        end.setTimeInMillis(endTime * 1000L);
        current.setTimeInMillis(System.currentTimeMillis());

        // Strictly after the end instant, so at exactly the end millisecond the result is false.
        return (end.getTimeInMillis() <  current.getTimeInMillis());

    }
    
    public static long getRemainingTimeInMinutes(long endTime) {
        
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar end = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar current = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        end.setTimeInMillis(endTime * 1000L);
        current.setTimeInMillis(System.currentTimeMillis());

        // Long division truncates toward zero. Example: 90 seconds left gives 1, and 30 seconds
        // past the end gives 0 rather than -1; later times go negative.
        return (end.getTimeInMillis() -  current.getTimeInMillis()) / 60000L;

    }

    /**
     * Floors the current time, read in the preference zone, to the start of its half-hour slot and
     * returns it in epoch seconds.
     */
    public static long getTVListingCurrentSlotTime() {
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        int minute = calendar.get(Calendar.MINUTE);
        // Example: minute 47 gives offset 17 and moves back to :30, while minute 12 moves back to
        // :00. Milliseconds are left as they are, but dividing by 1000 drops them.
        int offset = minute % 30;
        calendar.add(Calendar.MINUTE, -offset);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Applies the same flooring to a given epoch-second time. The zone changes the result only for
     * zones whose UTC offset is not a whole half-hour, because only those shift the minute field
     * relative to UTC.
     */
    public static long getTVListingSlotTime(long time) {
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

        calendar.setTimeInMillis(time * 1000L);
        int minute = calendar.get(Calendar.MINUTE);
        int offset = minute % 30;
        calendar.add(Calendar.MINUTE, -offset);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis() / 1000L;
    }

    /**
     * Builds "start–end" times in the preference zone and writes the start's AM/PM marker only
     * when it differs from the end's.
     */
    public static String getProgramTime(long startTime, long endTime) {

        StringBuffer buffer = new StringBuffer();
        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", DeviceUtils.getCurrentLocale());
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        SimpleDateFormat timeFormatAMPM = new SimpleDateFormat("a", DeviceUtils.getCurrentLocale());
        timeFormatAMPM.setTimeZone(TimeZone.getTimeZone(timeZone));

        Calendar calendarStart = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        calendarStart.setTimeInMillis(startTime * 1000L);

        Calendar calendarEnd = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        // Adding one second lets an end stored as the last second of a slot render on the
        // boundary: an end at 8:59:59 shows as 9:00.
        calendarEnd.setTimeInMillis((endTime + 1) * 1000L);

        buffer.append(timeFormat.format(calendarStart.getTime()));
        // Example: 11:30 AM to 12:30 PM gives "11:30 AM–12:30 PM", while 7:00 PM to 8:00 PM gives
        // "7:00–8:00 PM".
        if (!timeFormatAMPM.format(calendarStart.getTime()).equalsIgnoreCase(timeFormatAMPM
                .format(calendarEnd.getTime()))) {
            buffer.append(" "+timeFormatAMPM.format(calendarStart.getTime()));
        }
        buffer.append("\u2013");
        buffer.append(timeFormat.format(calendarEnd.getTime()));
        buffer.append(" " + timeFormatAMPM.format(calendarEnd.getTime()));

        return buffer.toString();

    }

    public static String getTimeSlotString(long time) {

        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar calendarToday = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar eventCalendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        eventCalendar.setTimeInMillis(time * 1000L);

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", DeviceUtils.getCurrentLocale());
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

        StringBuffer buffer = new StringBuffer();
        // Days are counted across year boundaries.
        int dayOffset = getDayOffset(calendarToday, eventCalendar);
        // An offset of 0 gives only "h:mm a", and 1 gives the tomorrow text plus "at". Any other
        // offset below 7, including negative offsets for past days, gives the full weekday name
        // plus "at". An offset of 7 or more swaps in a formatter with weekday, month, day and time
        // and no "at".
        if (dayOffset != 0) {
            if (dayOffset == 1) {

                buffer.append(ResourceUtils.getString(R.string.tomorrow_text));
                buffer.append(" " + ResourceUtils.getString(R.string.at) + " ");
            } else if (dayOffset < 7) {

                SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEEE", DeviceUtils.getCurrentLocale());
                dayOfWeekFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                buffer.append(dayOfWeekFormat.format(eventCalendar.getTime()));
                buffer.append(" " + ResourceUtils.getString(R.string.at) + " ");
            } else if (dayOffset >= 7) {

                timeFormat = new SimpleDateFormat("EEEE MMMM dd, h:mm a", DeviceUtils.getCurrentLocale());
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
        }

        buffer.append(timeFormat.format(eventCalendar.getTime()));

        return buffer.toString();
    }

    public static String getTimeSlotForCarousel(long startTime, long endTime, boolean isNowOn) {

        String timeZone = SharedPrefUtils.getString("user_current_time_zone", "America/New_York");
        Calendar calendarToday = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        Calendar eventCalendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
        eventCalendar.setTimeInMillis(startTime * 1000L);

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", DeviceUtils.getCurrentLocale());
        timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));

        StringBuffer buffer = new StringBuffer();

        // The live check runs only when isNowOn is true; a live program then shows just the on-now
        // text with no time.
        if (isNowOn && DateHelper.isLive(startTime, endTime)) {
            buffer.append(ResourceUtils.getString(R.string.on_now_text));
        } else {
            // Branches as getTimeSlotString does, but with abbreviated names and no "at", and an
            // offset of 0 gets the today text. Past days again fall into the weekday branch.
            int dayOffset = getDayOffset(calendarToday, eventCalendar);
            if (dayOffset == 0) {

                buffer.append(ResourceUtils.getString(R.string.today_text));
                buffer.append(" ");
            } else if (dayOffset == 1) {

                buffer.append(ResourceUtils.getString(R.string.tomorrow_text));
                buffer.append(" ");
            } else if (dayOffset < 7) {

                SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE", DeviceUtils.getCurrentLocale());
                dayOfWeekFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
                buffer.append(dayOfWeekFormat.format(eventCalendar.getTime()));
                buffer.append(" ");
            } else if (dayOffset >= 7) {

                timeFormat = new SimpleDateFormat("EEE MMM dd, h:mm a", DeviceUtils.getCurrentLocale());
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }

            buffer.append(timeFormat.format(eventCalendar.getTime()));
        }

        return buffer.toString();
    }

    /**
     * Counts calendar days from today to the event, not 24-hour spans, so both calendars need the
     * same zone, as every caller builds them. It works on a clone, so the caller's today calendar
     * is left unchanged.
     */
    private static int getDayOffset(Calendar today, Calendar event) {
        Calendar day = (Calendar) today.clone();
        // Starts from the day-of-year difference and then corrects it once for each year boundary
        // between the two dates.
        int offset = event.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
        // Each forward step adds the length of the year being left. Example: today is day 365 of a
        // 365-day year and the event is day 1 of the next, so 1 - 365 = -364, plus 365 gives 1.
        while (day.get(Calendar.YEAR) < event.get(Calendar.YEAR)) {
            offset += day.getActualMaximum(Calendar.DAY_OF_YEAR);
            day.add(Calendar.YEAR, 1);
        }
        // Going back, the year is decremented first so that the earlier year's length is
        // subtracted. Example: today is day 1 and the event is day 365 of a previous 365-day year,
        // so 364 - 365 gives -1.
        while (day.get(Calendar.YEAR) > event.get(Calendar.YEAR)) {
            day.add(Calendar.YEAR, -1);
            offset -= day.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return offset;
    }

    public static boolean isFinished(long endTime) {

        // Compares epoch seconds with now truncated to whole seconds, so an end equal to the
        // current second is not yet finished.
        return endTime < (System.currentTimeMillis() / 1000);

    }

    /**
     * Both patterns use the device locale and default zone; on a parse failure the input text
     * comes back unchanged.
     */
    public static String changeDateFormat(String fromFormat, String toFormat, String text) {

        SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat, DeviceUtils.getCurrentLocale());
        SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat, DeviceUtils.getCurrentLocale());

        try {
            Date date = inputFormat.parse(text);
            text = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    public static String getReleaseYearFromDate(String mReleaseDate) {
        StringBuilder dateBuilder = new StringBuilder();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
            // SimpleDateFormat.parse reads from the start of the string, so text after the date is
            // ignored. The year is wrapped as "(yyyy)", and any failure yields an empty string.
            Date date = format.parse(mReleaseDate);
            String year = (String) DateFormat.format("yyyy", date);
            dateBuilder.append("(").append(year).append(")");

        } catch (Exception e) {

        }
        return dateBuilder.toString();
    }

    public static boolean isFutureEpisode(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
        Calendar airDate = Calendar.getInstance();
        Calendar currentDate = Calendar.getInstance();
        // Defaults to true, so unparseable input counts as a future episode, the opposite default
        // to isFuture. Today's date parses to midnight and gives false.
        boolean result = true;
        try {
            Date date1 = sdf.parse(date);
            airDate.setTime(date1);
            result = airDate.after(currentDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSearchYear(String yearValue) {
        // Returns just the year for a "yyyy-MM-dd" value; text that does not parse, such as a bare
        // year, is returned as given.
        String year = yearValue;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
            Date date = format.parse(yearValue);
            year = (String) DateFormat.format("yyyy", date);

        } catch (Exception e) {

        }
        return year;
    }

    public static String getYearFromDate(String yearValue) {
        // Behaves exactly as getSearchYear does.
        String year = yearValue;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());
            Date date = format.parse(yearValue);
            year = (String) DateFormat.format("yyyy", date);

        } catch (Exception e) {

        }
        return year;
    }

    // Compares calendar day and year, not an exact millisecond distance
    public static boolean isTommorow(long when) {
        Calendar current = Calendar.getInstance();
        // Moving now forward one day lets Calendar roll the month and year, so the last day of a
        // year still matches an episode on day 1 of the next.
        current.add(Calendar.DAY_OF_YEAR, 1);

        Calendar episode = Calendar.getInstance();
        episode.setTimeInMillis(when);

        int currentDay = current.get(Calendar.DAY_OF_YEAR);
        int episodeDay = episode.get(Calendar.DAY_OF_YEAR);

        int currentYear = current.get(Calendar.YEAR);
        int episodeYear = episode.get(Calendar.YEAR);


        return (currentDay == episodeDay && currentYear == episodeYear);
    }

    // Compares calendar day and year, not an exact millisecond distance
    public static boolean isYesterday(long when) {
        Calendar current = Calendar.getInstance();

        Calendar episode = Calendar.getInstance();
        episode.setTimeInMillis(when);
        // Shifting the episode forward a day, rather than now back, gives the same day comparison;
        // both calendars use the default zone.
        episode.add(Calendar.DAY_OF_YEAR, 1);
        int currentDay = current.get(Calendar.DAY_OF_YEAR);
        int episodeDay = episode.get(Calendar.DAY_OF_YEAR);

        int currentYear = current.get(Calendar.YEAR);
        int episodeYear = episode.get(Calendar.YEAR);

        return (currentDay == episodeDay && currentYear == episodeYear);
    }

    public static String getdisplayAirDate(String date) {

        String displayAirDate;
        // A null date gives the not-available text. Otherwise labels are tried in the order
        // tomorrow, today, yesterday, then the R.string.date_format pattern.
        if (null == date) {

            displayAirDate = ResourceUtils.getString(R.string.not_available);

        } else {

            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", DeviceUtils.getCurrentLocale());

            // Set to the raw string first, so an unparseable date is shown as received.
            displayAirDate = date;
            SimpleDateFormat outputFormat = new SimpleDateFormat(ResourceUtils.getString(R.string.date_format), DeviceUtils.getCurrentLocale());
            Date eventDate = null;
            try {
                eventDate = serverFormat.parse(date);
                long milliseconds = eventDate.getTime();
                if (isTommorow(milliseconds)) {

                    displayAirDate = ResourceUtils.getString(R.string.tomorrow_text);

                } else if (DateUtils.isToday(milliseconds)) {

                    displayAirDate = ResourceUtils.getString(R.string.today_text);

                } else if (isYesterday(milliseconds)) {

                    displayAirDate = ResourceUtils.getString(R.string.yesterday_text);

                } else {

                    displayAirDate = outputFormat.format(eventDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return displayAirDate;
    }

    public static int getProgramCompletedProgress (long startTime, long endTime) {
        
        int progressValue = 0;
        // The +1 treats endTime as the last included second, so a slot from 0 to 3599 spans 3600
        // seconds.
        endTime = endTime + 1;

        long currentTime = System.currentTimeMillis() / 1000L;
        
        if (currentTime <=  startTime) {
            
            progressValue = 0;
            
        } else if (currentTime >= endTime) {
            
            progressValue = 100;
            
        } else {
            
             // Example: start 0, end 3599 (3600 after the increment) and now 900 give 25. The cast
             // truncates, so 99.9 shows as 99, and only now >= end gives 100.
             double progressDoubleValue = ((double)currentTime - startTime)/((double)endTime - startTime) * 100;
             progressValue = (int) progressDoubleValue;
        }
        
        return progressValue;
    }
    
    public static String getNextProgramAiringDetails (long nextEventStartTime, String callSign) {
        
        StringBuffer buffer = new StringBuffer();
        long currentTime = System.currentTimeMillis() / 1000L;
        
        // A program that has already started gets an empty string.
        if (currentTime >= nextEventStartTime) {
            
            return buffer.toString();
        }
        
        // Seconds are floored to minutes and then split: 5430 seconds gives 90 minutes, shown as 1
        // hour 30 min. Less than a minute floors to zero, so the later branch shows 1 min instead
        // of nothing.
        long minLeft = (nextEventStartTime - (currentTime)) / 60;
        long hourLeft = minLeft / 60;
        minLeft = minLeft - (hourLeft * 60);
        
        buffer.append(ResourceUtils.getString(R.string.in));
        buffer.append(" ");

        if (hourLeft > 0) {
            buffer.append(hourLeft);
            buffer.append(" ");
            buffer.append(ResourceUtils.getString(R.string.hour));
            buffer.append(" ");
        }
        if (minLeft > 0) {
            buffer.append(minLeft);
            buffer.append(" ");
            buffer.append(ResourceUtils.getString(R.string.min));
            buffer.append(" ");
        }
        if (0 == hourLeft && 0 == minLeft) {
            buffer.append(1);
            buffer.append(" ");
            buffer.append(ResourceUtils.getString(R.string.min));
            buffer.append(" ");
        }

        // Without a call sign, the string ends with a trailing space after the last unit.
        if (null != callSign) {

            buffer.append(ResourceUtils.getString(R.string.on));
            buffer.append(" ");
            buffer.append(callSign);
        }
        
        
        return buffer.toString();
    }
    
    public static String getRemainingProgramTime (long eventStartTime, long eventEndTime) {
        
        StringBuffer buffer = new StringBuffer();
        long currentTime = System.currentTimeMillis() / 1000L;
        
        // Before the start, this shows the to-start text and the time until the start. At or after
        // the end it shows the ended text; otherwise it shows the time until the end followed by
        // the left text. Units are lowercased with the default locale.
        if (currentTime < eventStartTime) {
            
            // Uses the same hour and minute split and one-minute floor as
            // getNextProgramAiringDetails.
            long minLeft = (eventStartTime - currentTime) / 60;
            long hourLeft = minLeft / 60;
            minLeft = minLeft - (hourLeft * 60);
            
            buffer.append(ResourceUtils.getString(R.string.to_start));
            buffer.append(" ");

            if (hourLeft > 0) {
                buffer.append(hourLeft);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.hour).toLowerCase());
                buffer.append(" ");
            }
            if (minLeft > 0) {
                buffer.append(minLeft);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.min).toLowerCase());
                buffer.append(" ");
            }
            if (0 == hourLeft && 0 == minLeft) {
                buffer.append(1);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.min).toLowerCase());
                buffer.append(" ");
            }
            
            
        } else if (currentTime >= eventEndTime) {
            
            buffer.append(ResourceUtils.getString(R.string.ended));
            
        } else {
            
            // Unlike getProgramCompletedProgress, the end is not incremented here, so a program
            // counts as ended from endTime itself.
            long minLeft = (eventEndTime - currentTime) / 60;
            long hourLeft = minLeft / 60;
            minLeft = minLeft - (hourLeft * 60);

            if (hourLeft > 0) {
                buffer.append(hourLeft);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.hour).toLowerCase());
                buffer.append(" ");
            }
            if (minLeft > 0) {
                buffer.append(minLeft);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.min).toLowerCase());
                buffer.append(" ");
            }
            if (0 == hourLeft && 0 == minLeft) {
                buffer.append(1);
                buffer.append(" ");
                buffer.append(ResourceUtils.getString(R.string.min).toLowerCase());
                buffer.append(" ");
            }

            buffer.append(ResourceUtils.getString(R.string.left));
            
            
        }
        
        return buffer.toString();
    }
}
