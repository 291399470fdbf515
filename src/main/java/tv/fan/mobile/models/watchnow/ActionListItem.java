/*
 * Pairs a list of Action entries with one Matcher.
 */
package tv.fan.mobile.models.watchnow;

import java.util.List;

public class ActionListItem {
    public List<Action> actions;
    public Matcher matcher;
}
