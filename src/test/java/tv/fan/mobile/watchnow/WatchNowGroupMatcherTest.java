package tv.fan.mobile.watchnow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.fan.mobile.models.watchnow.Matcher;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.WatchNowGroupMatcher;

import static org.junit.Assert.assertEquals;

/**
 * The rules by which a program group of the CDN's group files takes a source: a single comparison
 * (eq, ne) of a field as text, or conditions joined by "and" / "or", where the field "mso" is the
 * signed-in user's TV provider.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchNowGroupMatcherTest {

    private static final String RENTAL = "{\"source_id\":\"1002\",\"source_type\":\"rental\",\"resolutionPixels\":1080}";
    private static final String LIVE = "{\"source_id\":\"-1\",\"source_type\":\"live\"}";
    private final Gson gson = new Gson();

    /** Whether the group's matcher, as the CDN writes it, takes the source, as WatchNowTask passes it. */
    private boolean matches(String matcher, String source) {
        // Gson reads JSON numbers into an Object map as Double, so resolutionPixels arrives as
        // 1080.0 and not as the text "1080".
        Map<String, Object> values = gson.fromJson(source, new TypeToken<Map<String, Object>>() {}.getType());
        return new WatchNowGroupMatcher().performMatch(gson.fromJson(matcher, Matcher.class), values);
    }

    /**
     * A single comparison. The value is always written as a JSON string, so a number field can
     * never equal it.
     */
    private static String is(String field, String comparator, String value) {
        return "{\"field\":\"" + field + "\",\"comparator\":\"" + comparator + "\",\"value\":\"" + value + "\"}";
    }

    @Test
    public void eqAndNeCompareTheFieldAsExactText() {
        assertEquals(true, matches(is("source_type", "eq", "rental"), RENTAL));
        assertEquals(false, matches(is("source_type", "eq", "Rental"), RENTAL));
        assertEquals(false, matches(is("source_type", "ne", "rental"), RENTAL));
        assertEquals(true, matches(is("source_type", "ne", "purchase"), RENTAL));
        // a field the source lacks, or a number compared with the matcher's text, takes nothing
        assertEquals(false, matches(is("price", "ne", "0"), RENTAL));
        assertEquals(false, matches(is("resolutionPixels", "eq", "1080"), RENTAL));
        // A comparator other than eq or ne takes nothing.
        assertEquals(false, matches(is("source_type", "gt", "live"), RENTAL));
    }

    @Test
    public void andNeedsEveryConditionOrNeedsOneAndMsoIsTheUsersProvider() {
        String rentalFromVidMart = "{\"operator\":\"and\",\"conditions\":[" + is("source_id", "eq", "1002") + ","
                + is("source_type", "eq", "rental") + "]}";
        String rentOrBuy = "{\"operator\":\"or\",\"conditions\":[" + is("source_type", "eq", "rental") + ","
                + is("source_type", "eq", "purchase") + "]}";
        assertEquals(true, matches(rentalFromVidMart, RENTAL));
        // The replacement changes only the matcher's second condition. One failing condition is
        // enough to fail "and".
        assertEquals(false, matches(rentalFromVidMart.replace("rental", "purchase"), RENTAL));
        assertEquals(true, matches(rentOrBuy, RENTAL));
        assertEquals(false, matches(rentOrBuy, LIVE));
        // "or" with no conditions takes nothing.
        assertEquals(false, matches("{\"operator\":\"or\",\"conditions\":[]}", RENTAL));

        String liveOnTwc = "{\"operator\":\"and\",\"conditions\":[" + is("source_type", "eq", "live") + ","
                + is("mso", "eq", "twc") + "]}";
        // "mso" is read from the stored provider, not from the source. This assertion has to run
        // before the provider is stored.
        assertEquals(false, matches(liveOnTwc, LIVE));
        SharedPrefUtils.updateString("mso", "twc");
        assertEquals(true, matches(liveOnTwc, LIVE));
    }
}
