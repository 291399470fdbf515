/*
 * The series a season belongs to, given by a string id and a title.
 */
package tv.fan.mobile.models.episode;

public class SeasonSeries {
    public String id;
    public String title;
}
