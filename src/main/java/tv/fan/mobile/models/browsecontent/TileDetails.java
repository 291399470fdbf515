/*
 * Envelope around a tile response: status, id, page, type and variant metadata, with the TileData
 * payload taken from the data key.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

public class TileDetails {

    public int status;
    public int id;
    public String page;
    public String type;

    @SerializedName("data")
    public TileData tileData;

    public String variant;

    public String directorName = "";

}
