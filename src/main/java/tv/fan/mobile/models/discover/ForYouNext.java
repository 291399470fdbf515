/*
 * Holds the query context and the next value for two feeds, whats-on and linear TV.
 */
package tv.fan.mobile.models.discover;

public class ForYouNext {
    public String whatsOnQueryContext;
    public String whatsOnNext;

    public String linearTVQueryContext;
    public String linearTVNext;

    /**
     * The parameter order differs from the field order: both next values come first, then both
     * query contexts. Swapped arguments still compile but mix up the two feeds.
     */
    public ForYouNext(String whatsOnNext, String linearTVNext, String whatsOnQueryContext, String linearTVQueryContext) {

        this.linearTVNext = linearTVNext;
        this.whatsOnNext = whatsOnNext;
        this.whatsOnQueryContext = whatsOnQueryContext;
        this.linearTVQueryContext = linearTVQueryContext;
    }
}
