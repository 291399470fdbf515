/*
 * Holds the display values for one season row, including seen and total counts.
 */
package tv.fan.mobile.models.season;

public class SeasonListObject {
    public int id;
    public String posterPath;
    public String episodeTitle;
    public String seasonNumber;
    public String seasonYear;
    /**
     * seenText starts empty and both counts start at zero until filled.
     */
    public String seenText = "";
    public int totalCount = 0, seenCount = 0, isUserLogin;
}
