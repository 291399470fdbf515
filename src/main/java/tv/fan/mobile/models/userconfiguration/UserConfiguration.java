/*
 * Carries a user's profile and account settings as read from JSON: identity and contact fields,
 * tokens, lineup settings, privacy and verification flags, and linked third-party accounts and
 * links. Gson maps the snake_case keys onto these camelCase fields.
 */
package tv.fan.mobile.models.userconfiguration;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UserConfiguration {

    public String email;
    @SerializedName("email_token")
    public String emailToken;
    public String gender;
    public String biography;
    public String birthday ;
    public String mso;

    @SerializedName("first_name")
    public String firstName;
    @SerializedName("middle_name")
    public String middleName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("user_token")
    public String userToken;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("device_secret")
    public String deviceSecret;

    @SerializedName("picture_url")
    public String pictureUrl;
    public String location;

    @SerializedName("status_code")
    public int statusCode;
    @SerializedName("public_id")
    public String publicId;
    /**
     * Starts as the string none, which stays in place when the JSON has no lineup_id key.
     */
    @SerializedName("lineup_id")
    public String lineupId = "none";
    @SerializedName("new_account")
    public boolean isNewAccount;
    /**
     * Starts true, so a missing i18n_enabled key leaves the flag on, while the other boolean flags
     * start false.
     */
    @SerializedName("i18n_enabled")
    public boolean isI18nEnabled = true;
    @SerializedName("has_password")
    public boolean hasPassword;
    /**
     * private is a Java keyword, so this JSON key is mapped onto isPrivate.
     */
    @SerializedName("private")
    public boolean isPrivate;
    @SerializedName("email_verified")
    public boolean isEmailVerified;
    @SerializedName("analytics_id")
    public String analyticsId;
    @SerializedName("lineup_timezone")
    public String lineupTimezone;

    @SerializedName("third_party_accounts")
    public List<ThirdPartyAccount> thirdPartyAccounts;
    /**
     * Maps link name strings to link value strings.
     */
    @SerializedName("third_party_links")
    public Map<String, String> thirdPartyLinks;

}
