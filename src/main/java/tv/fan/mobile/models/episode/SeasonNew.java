/*
 * Wraps a season's id, type and status together with its SeasonNewData counts.
 */
package tv.fan.mobile.models.episode;

public class SeasonNew {

    public int id;
    public String type;
    public int status;
    public SeasonNewData data;
}
