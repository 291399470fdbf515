/*
 * Wraps a SeasonDetailData payload together with its id, type and page strings.
 */
package tv.fan.mobile.models.episode;

public class MoreSeasonDetails {

    public String id;
    public String type;
    public String page;
    public SeasonDetailData data;
}
