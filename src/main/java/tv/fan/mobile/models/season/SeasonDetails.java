/*
 * Wraps one SeasonData payload with a response id, numeric status and type.
 */
package tv.fan.mobile.models.season;

public class SeasonDetails {

    public int id;
    public int status;
    public String type;
    public SeasonData data;
}
