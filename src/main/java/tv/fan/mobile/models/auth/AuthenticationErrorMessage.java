/*
 * Gson model for status_code, status_message and nested errors; the status message defaults to an
 * empty string.
 */
package tv.fan.mobile.models.auth;

import com.google.gson.annotations.SerializedName;

public class AuthenticationErrorMessage {

    @SerializedName("status_code")
    public int statusCode;

    @SerializedName("status_message")
    public String statusMessage = "";

    public AuthErrorMessage errors;
}
