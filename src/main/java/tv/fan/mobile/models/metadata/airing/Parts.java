/*
 * Position of one part within a set of parts, as number out of total; absent values read as 0.
 */
package tv.fan.mobile.models.metadata.airing;

public class Parts {
    public int number;
    public int total;

}
