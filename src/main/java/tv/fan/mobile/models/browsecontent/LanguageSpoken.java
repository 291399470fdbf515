/*
 * Gson model of one spoken language: its code, name and native name.
 */
package tv.fan.mobile.models.browsecontent;

import com.google.gson.annotations.SerializedName;

public class LanguageSpoken {

    @SerializedName("native_name")
    public String nativeName;

    public String code;
    public String name;

}
