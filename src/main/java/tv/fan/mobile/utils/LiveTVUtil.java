/*
 * Turns airing records, with start and end times in epoch seconds, into OnTvListItem display
 * models and relative-day airing labels. Every method formats in the time zone saved in shared
 * preferences (America/New_York when unset) and in the device locale. getLiveTVInfo copies ids,
 * program, episode and station fields from a tile and then builds two labels: a start-only label
 * and a start-to-end range, both ending with the station name; a live airing gets an "on now・time
 * left" label in both instead. getAiringTimeFromEpocTime and getAiringTimeFromDate return only the
 * day label, with time where available, and getOnTVData builds a simpler label from an event
 * record. A static check matches a tile's classifiers against a browse type.
 */
package tv.fan.mobile.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import tv.fan.mobile.R;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvFhLink;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.OnTvProgram;

public class LiveTVUtil {
    public OnTvListItem getLiveTVInfo(TileData tileData) {
        // The zone is read again on every call, so a changed preference takes effect on the next
        // call without any cached state.
        String currentTimeZone = SharedPrefUtils.getString(
                "user_current_time_zone", "America/New_York");
        OnTvProgram onTvProgram = tileData.program;
        OnTvListItem onTvData = new OnTvListItem();

        onTvData.startTime = tileData.eventStartTime;
        onTvData.endTime = tileData.eventEndTime;
        onTvData.id = tileData.tmsId;
        onTvData.qualifiers = tileData.qualifiers;

        if (onTvProgram != null) {
            onTvData.title = onTvProgram.title;
            // Concatenating with an empty string turns the value into text whatever its type, as
            // the episode and season numbers below do.
            onTvData.originalAirDate = "" + onTvProgram.originalAirDate;
            if (onTvProgram.onEpisodeInfo != null) {
                if (onTvProgram.onEpisodeInfo.fhLink != null) {
                    onTvData.episodeId = onTvProgram.onEpisodeInfo.fhLink.fhId;
                }
                onTvData.episodeNumber = "" + onTvProgram.onEpisodeInfo.episodeNumber;
                onTvData.seasonNumber = "" + onTvProgram.onEpisodeInfo.seasonNumber;
            }
        }

        if (tileData.station != null) {
            onTvData.onTvStation = tileData.station;
        }

        Calendar calendarStart = new GregorianCalendar(TimeZone.getTimeZone(currentTimeZone));
        Calendar calendarEnd = new GregorianCalendar(TimeZone.getTimeZone(currentTimeZone));
        // Stored times are seconds; the long literal makes the multiplication by 1000 produce
        // milliseconds in long arithmetic.
        calendarStart.setTimeInMillis(onTvData.startTime * 1000L);
        // One second is added to the end before converting, so an end stored as 7:59:59 PM is
        // shown as 08:00 PM.
        calendarEnd.setTimeInMillis((onTvData.endTime + 1L) * 1000L);

        // The pattern ends with a comma because a time is appended after it, giving labels such as
        // "Mon, Jan 05, 07:00 PM".
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, MMM dd,",
                DeviceUtils.getCurrentLocale());
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm", DeviceUtils.getCurrentLocale());
        SimpleDateFormat sdfTimeHr = new SimpleDateFormat("hh:mm a", DeviceUtils.getCurrentLocale());
        SimpleDateFormat sdfTimeAmPm = new SimpleDateFormat("a", DeviceUtils.getCurrentLocale());
        // Each formatter gets the same zone as the calendars; without this they would format in
        // the device default zone and the hours could differ from the day label.
        sdfDate.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        sdfTime.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        sdfTimeHr.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        sdfTimeAmPm.setTimeZone(TimeZone.getTimeZone(currentTimeZone));

        // sbOnTv (start time only) and sbOnTV (start-end range) differ only in the case of the
        // last letter; the first becomes airingStartTimeOnly and the second becomes airingTime.
        StringBuffer sbOnTv = new StringBuffer();
        StringBuffer sbOnTV = new StringBuffer();
        StringBuffer sbTime = new StringBuffer();

        // For a live airing both labels get the same text, the on-now string and the remaining
        // time, and no clock times.
        if (DateHelper.isLive(onTvData.startTime, onTvData.endTime)) {
            sbTime.append(ResourceUtils.getString(R.string.on_now_text));
            sbTime.append("・");

            String min = TextUtils.getRunTime((int) DateHelper.getRemainingTimeInMinutes(onTvData.endTime));

            // When the runtime helper returns null or empty text, "1 min" is used, so the label
            // never ends in a bare separator.
            if (min == null || min.isEmpty()) {
                min = "1 min";
            }

            sbTime.append(min);
            sbTime.append(" " + ResourceUtils.getString(R.string.left));
            sbOnTv.append(sbTime.toString());
            sbOnTV.append(sbTime.toString());
        } else {
            // The day label is chosen in this order: today, tomorrow, yesterday, then a formatted
            // date. Today is further split by whether the airing has already finished.
            if (DateUtils.isToday(calendarStart.getTimeInMillis())) {
                if (DateHelper.isFinished(onTvData.endTime)) {
                    sbTime.append(ResourceUtils.getString(R.string.earlier_today));
                } else {
                    sbTime.append(ResourceUtils.getString(R.string.today_text));
                }
            } else if (DateHelper.isTommorow(calendarStart.getTimeInMillis())) {
                sbTime.append(ResourceUtils.getString(R.string.tomorrow_text));
            } else if (DateHelper.isYesterday(calendarStart.getTimeInMillis())) {
                sbTime.append(ResourceUtils.getString(R.string.yesterday_text));
            } else {
                String dateStr = sdfDate.format(calendarStart.getTime());
                sbTime.append(dateStr);
            }

            sbOnTv.append(sbTime.toString());
            sbOnTv.append(" ");
            sbOnTv.append(sdfTimeHr.format(calendarStart.getTime()));
            sbOnTV.append(sbTime.toString());
            sbOnTV.append(" ");

            // When start and end share the AM/PM marker, the start drops it. For example, 07:00 PM
            // to 08:00 PM gives "07:00-08:00 PM", while 11:30 AM to 12:30 PM keeps both markers.
            if (sdfTimeAmPm.format(calendarStart.getTime()).equalsIgnoreCase(sdfTimeAmPm.format(calendarEnd.getTime()))) {
                sbOnTV.append(sdfTime.format(calendarStart.getTime()));
            } else {
                sbOnTV.append(sdfTimeHr.format(calendarStart.getTime()));
            }

            sbOnTV.append("-");
            sbOnTV.append(sdfTimeHr.format(calendarEnd.getTime()));
        }

        // The station name is appended to both labels only when the station and its name are
        // present.
        if (onTvData.onTvStation != null && onTvData.onTvStation.name != null) {
            sbOnTV.append("・");
            sbOnTV.append(onTvData.onTvStation.name);
            sbOnTv.append("・");
            sbOnTv.append(onTvData.onTvStation.name);
        }

        onTvData.airingStartTimeOnly = sbOnTv.toString();
        onTvData.airingTime = sbOnTV.toString();
        return onTvData;
    }

    /**
     * The argument is treated as epoch seconds and multiplied by 1000. The day label uses the same
     * order as in getLiveTVInfo, but with no earlier-today case.
     */
    public String getAiringTimeFromEpocTime(long millis) {
        String currentTimeZone = SharedPrefUtils.getString(
                "user_current_time_zone", "America/New_York");

        Calendar calendarStart = new GregorianCalendar(TimeZone.getTimeZone(currentTimeZone));
        calendarStart.setTimeInMillis(millis * 1000);

        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, MMM dd,",
                DeviceUtils.getCurrentLocale());
        SimpleDateFormat sdfTimeHr = new SimpleDateFormat("hh:mm a", DeviceUtils.getCurrentLocale());
        sdfDate.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        sdfTimeHr.setTimeZone(TimeZone.getTimeZone(currentTimeZone));

        StringBuffer sbOnTv = new StringBuffer();
        StringBuffer sbTime = new StringBuffer();
        if (DateUtils.isToday(calendarStart.getTimeInMillis())) {
            sbTime.append(ResourceUtils.getString(R.string.today_text));
        } else if (DateHelper.isTommorow(calendarStart.getTimeInMillis())) {
            sbTime.append(ResourceUtils.getString(R.string.tomorrow_text));
        } else if (DateHelper.isYesterday(calendarStart.getTimeInMillis())) {
            sbTime.append(ResourceUtils.getString(R.string.yesterday_text));
        } else {
            String dateStr = sdfDate.format(calendarStart.getTime());
            sbTime.append(dateStr);
        }

        sbOnTv.append(sbTime.toString());
        sbOnTv.append(" ");
        sbOnTv.append(sdfTimeHr.format(calendarStart.getTime()));

        return sbOnTv.toString();
    }

    /**
     * The input is a "year-month-day" text parsed at midnight in the preference zone. If parsing
     * fails, the exception is printed and an empty string is returned.
     */
    public String getAiringTimeFromDate(String millis) {
        String currentTimeZone = SharedPrefUtils.getString(
                "user_current_time_zone", "America/New_York");

        SimpleDateFormat sdfDateInput = new SimpleDateFormat("yyyy-MM-d",
                DeviceUtils.getCurrentLocale());
        sdfDateInput.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        // Unlike the other date pattern, this one has no trailing comma because no time is
        // appended.
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, MMM dd", DeviceUtils.getCurrentLocale());
        sdfDate.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        StringBuffer sbLastWatchedOn = new StringBuffer();
        try {
            Date dateOld = sdfDateInput.parse(millis);
            if (DateUtils.isToday(dateOld.getTime())) {
                sbLastWatchedOn.append(ResourceUtils.getString(R.string.today_text));
            } else if (DateHelper.isTommorow(dateOld.getTime())) {
                sbLastWatchedOn.append(ResourceUtils.getString(R.string.tomorrow_text));
            } else if (DateHelper.isYesterday(dateOld.getTime())) {
                sbLastWatchedOn.append(ResourceUtils.getString(R.string.yesterday_text));
            } else {
                String dateStr = sdfDate.format(dateOld.getTime());
                sbLastWatchedOn.append(dateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbLastWatchedOn.toString();
    }


    /**
     * Builds a list item from an event record. displayTime is "Today, " plus the time for airings
     * that start today, and month, day and time otherwise; no end time or station name is added.
     */
    public OnTvListItem getOnTVData(OnTvEvents onTvEventData) {
        String currentTimeZone = SharedPrefUtils.getString(
                "user_current_time_zone", "America/New_York");
        Calendar calendarAiringTime = new GregorianCalendar(TimeZone.getTimeZone(currentTimeZone));
        SimpleDateFormat sdfTodayDateFormat = new SimpleDateFormat("hh:mm a", DeviceUtils.getCurrentLocale());
        sdfTodayDateFormat.setTimeZone(TimeZone.getTimeZone(currentTimeZone));
        SimpleDateFormat sdfLaterDateFormat = new SimpleDateFormat("MMM dd, hh:mm a",
                DeviceUtils.getCurrentLocale());
        sdfLaterDateFormat.setTimeZone(TimeZone.getTimeZone(currentTimeZone));

        OnTvListItem onTvData = new OnTvListItem();
        onTvData.id = onTvEventData.tmsId;
        onTvData.startTime = onTvEventData.eventStartTime;
        onTvData.endTime = onTvEventData.eventEndTime;
        onTvData.qualifiers = onTvEventData.qualifiers;
        onTvData.onTvStation = onTvEventData.station;
        calendarAiringTime.setTimeInMillis(onTvData.startTime * 1000L);

        if (DateUtils.isToday(calendarAiringTime.getTimeInMillis())) {
            // The "Today, " prefix is literal text here, whereas the other methods use the
            // today_text resource.
            onTvData.displayTime = "Today, "
                    + sdfTodayDateFormat.format(calendarAiringTime.getTime());
        } else {
            onTvData.displayTime = sdfLaterDateFormat.format(calendarAiringTime.getTime());
        }

        OnTvProgram onTvProgram = onTvEventData.program;
        if (onTvProgram != null) {
            onTvData.title = onTvProgram.title;
            // originalAirDate is assigned as-is here rather than converted to text with
            // concatenation as in getLiveTVInfo.
            onTvData.originalAirDate = onTvProgram.originalAirDate;
        }

        if (onTvProgram != null && onTvProgram.onEpisodeInfo != null) {
            OnTvFhLink onTvFhLink = onTvProgram.onEpisodeInfo.fhLink;
            if (onTvFhLink != null) {
                onTvData.episodeId = onTvFhLink.fhId;
            }
            onTvData.episodeNumber = "" + onTvProgram.onEpisodeInfo.episodeNumber;
            onTvData.seasonNumber = "" + onTvProgram.onEpisodeInfo.seasonNumber;
        }

        return onTvData;
    }

    /**
     * Checks whether a tile belongs to the On Now / TV listing for the given browse type.
     * <p/>
     * The tile must have exactly one classifier:
     * - for Movies, the classifier must be Movies
     * - for Shows, the classifier must be Series
     * - for Sports, the classifier must be Sports
     */
    public static boolean isItOnNowOrForYouTvListingTile(final String browseType, ArrayList<String> tileClassifers) {
        boolean isItMine = false;
        // A null or empty list returns false. A null or unmatched browse type also returns false,
        // because equalsIgnoreCase returns false for null.
        if (tileClassifers != null && tileClassifers.size() != 0) {
            if ("Movies".equalsIgnoreCase(browseType)
                    && tileClassifers.size() == 1 && "Movies".equalsIgnoreCase(tileClassifers.get(0))) {
                isItMine = true;
            } else if ("Shows".equalsIgnoreCase(browseType)
                    && tileClassifers.size() == 1 && "Series".equalsIgnoreCase(tileClassifers.get(0))) {
                isItMine = true;
            } else if ("Sports".equalsIgnoreCase(browseType)
                    && tileClassifers.size() == 1
                    && "Sports".equalsIgnoreCase(tileClassifers.get(0))) {
                isItMine = true;
            }
        }

        return isItMine;
    }
}
