/*
 * Seen flag for one id, with itemType and idType mapped from item_type and id_type.
 */
package tv.fan.mobile.models.episode;

import com.google.gson.annotations.SerializedName;

public class SeenStatus {
    public int id;
    public boolean seen;
    @SerializedName("item_type")
    public String itemType;
    @SerializedName("id_type")
    public String idType;
}
