package tv.fan.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.models.browsecontent.Genre;

/**
 * Text building helpers for titles, genres, run times and paging, plus the soft keyboard.
 */
public class TextUtils {

    /**
     * Ids requested in one page.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * The end (exclusive) of the page that starts at currentPos.
     */
    public static int getPaginationCount(int currentPos, int total) {
        // Clamped to total: (0, 100) gives 30, (90, 100) gives 100.
        return Math.min(currentPos + PAGE_SIZE, total);
    }

    /**
     * The title followed by its year, the part after the title in the secondary font color.
     */
    public static Spannable setSpanColor(String text, String contentType, String title) {
        Spannable spannable = new SpannableString(text);
        // When text does not start with title, all of it is coloured; text "Up (2009)" with title
        // "Up" colours " (2009)" from index 2.
        int start = text.startsWith(title) ? title.length() : 0;
        // Nothing is coloured when text is the title alone.
        if (start < text.length()) {
            int color = FanTv.getAppContext().getResources().getColor(R.color.secondary_font_color);
            spannable.setSpan(new ForegroundColorSpan(color), start, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Genre names separated by commas, or "" when there are none.
     */
    public static String getGenre(ArrayList<Genre> genres) {
        StringBuilder builder = new StringBuilder();
        if (genres != null) {
            for (Genre genre : genres) {
                // Null entries and null or empty names are skipped, so no doubled or leading
                // commas appear.
                if (genre != null && genre.name != null && !genre.name.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(genre.name);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Genre names separated by commas, or "" when there are none.
     */
    public static String getGenres(ArrayList<String> genres) {
        StringBuilder builder = new StringBuilder();
        if (genres != null) {
            for (String genre : genres) {
                // Null and empty strings are skipped, as in getGenre.
                if (genre != null && !genre.isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(genre);
                }
            }
        }
        return builder.toString();
    }

    /**
     * A run time in minutes as hours and minutes, for example "1 Hr 45 Min"; "" when it is not
     * positive.
     */
    public static String getRunTime(int minutes) {
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            // 105 gives 1 and 45; 120 gives hours only; 30 gives minutes only.
            int hours = minutes / 60;
            int mins = minutes % 60;
            if (hours > 0) {
                builder.append(hours).append(" ").append(ResourceUtils.getString(R.string.hour));
            }
            if (mins > 0) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(mins).append(" ").append(ResourceUtils.getString(R.string.min));
            }
        }
        return builder.toString();
    }

    public static void hideKeyboard(Activity activity) {
        // Nothing is hidden when no view has focus, since the window token comes from the focused
        // view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard counts as shown when it covers more than 15% of the root view's height.
     */
    public static boolean isKeyboardVisible(View rootView) {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = rootView.getRootView().getHeight();
        // The gap below the visible frame is taken as the keyboard: height 2000 and bottom 1400
        // give 600, above the 300 limit.
        int keyboardHeight = screenHeight - visibleFrame.bottom;
        return keyboardHeight > screenHeight * 0.15;
    }

    /**
     * The years a season aired, "(2014)" or "(2014 - 2015)"; "" when the first air date is unknown.
     * Dates are "yyyy-MM-dd".
     */
    public static String getSeasonYear(String firstAirDate, String lastAirDate) {
        String firstYear = getYear(firstAirDate);
        if (firstYear == null) {
            return "";
        }
        String lastYear = getYear(lastAirDate);
        // An unknown last date or the same year gives the single-year form.
        if (lastYear == null || lastYear.equals(firstYear)) {
            return "(" + firstYear + ")";
        }
        return "(" + firstYear + " - " + lastYear + ")";
    }

    private static String getYear(String date) {
        // Shorter strings count as unknown; only the first four characters are taken, with no
        // check that they are digits.
        if (date == null || date.length() < 4) {
            return null;
        }
        return date.substring(0, 4);
    }

    /**
     * True when the new tiles differ from the old ones in number or in any field.
     */
    public static boolean isNewContentAvailable(ArrayList<Tile> oldTiles, ArrayList<Tile> newTiles) {
        // Both lists must be non-null.
        if (oldTiles.size() != newTiles.size()) {
            return true;
        }
        Gson gson = new Gson();
        for (int i = 0; i < oldTiles.size(); i++) {
            // Tiles are compared by their Gson output, so order matters and only fields Gson
            // serializes count.
            if (!gson.toJson(oldTiles.get(i)).equals(gson.toJson(newTiles.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text with its first occurrence of part in bold.
     */
    public static Spannable getEpisodeTitle(String text, String part) {
        Spannable spannable = new SpannableString(text);
        // Only the first match is bolded; part must be non-null.
        int start = text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
