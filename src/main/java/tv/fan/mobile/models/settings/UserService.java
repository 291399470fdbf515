/*
 * Carries the list of service strings that the user excludes, read from users_excluded_services.
 */
package tv.fan.mobile.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserService {
    @SerializedName("users_excluded_services")
    public ArrayList<String> usersExcludedServices;
}
