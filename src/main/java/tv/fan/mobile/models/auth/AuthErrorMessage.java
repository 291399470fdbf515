/*
 * Plain holder for email and password error strings, both null by default.
 */
package tv.fan.mobile.models.auth;

public class AuthErrorMessage {

    public String email = null;

    public String password = null;

}
