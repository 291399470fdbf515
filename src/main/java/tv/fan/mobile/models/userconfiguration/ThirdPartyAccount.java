/*
 * Holds one third-party account's name, uid and token strings.
 */
package tv.fan.mobile.models.userconfiguration;

public class ThirdPartyAccount {
    public String name;
    public String uid;
    public String token;
}
