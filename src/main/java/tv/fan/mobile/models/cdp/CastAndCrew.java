/*
 * Response wrapper whose data array is parsed into Cast entries, with id, type, field and a total
 * count.
 */
package tv.fan.mobile.models.cdp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CastAndCrew {

    public String id;
    public String type;
    public String field;
    @SerializedName("data")
    public ArrayList<Cast> castAndCrew;
    public int total;

}
