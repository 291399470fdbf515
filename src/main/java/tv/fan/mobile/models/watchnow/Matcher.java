/*
 * Extends Condition with an operator and a nested list of Condition entries.
 */
package tv.fan.mobile.models.watchnow;

import java.util.List;

public class Matcher extends Condition {
    public String operator;
    public List<Condition> conditions;
}
