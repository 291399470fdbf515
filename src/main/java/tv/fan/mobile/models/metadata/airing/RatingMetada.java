/*
 * One rating: its type, code and name, plus a list of the reasons given for it.
 */
package tv.fan.mobile.models.metadata.airing;

import java.util.ArrayList;

public class RatingMetada {
    public String type;
    public String code;
    public String name;
    public ArrayList<String> reasons;
}
