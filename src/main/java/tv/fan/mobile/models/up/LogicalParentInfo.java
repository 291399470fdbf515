/*
 * Keeps an activity name, a fragment and an extra data string together as one mutable value with a
 * getter and setter for each.
 */
package tv.fan.mobile.models.up;

public class LogicalParentInfo {

    private String activityName, fragment, extraData;

    public LogicalParentInfo(String activityName, String fragment, String extraData) {
        this.activityName = activityName;
        this.fragment = fragment;
        this.extraData = extraData;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Builds text with the activity name and the fragment; extraData is left out, and the literal
     * np stands in its place.
     */
    public String getString() {
        return "activityName = " + activityName + " fragment = " + fragment + " extraData = np";
    }
}
