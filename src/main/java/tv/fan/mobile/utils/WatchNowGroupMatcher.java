/*
 * Decides whether a watch-now rule applies to a map of field values. A matcher with no operator is
 * one comparison. With an operator, it combines its conditions with "and" or "or". A condition on
 * the field "mso" reads the stored "mso" preference instead of the map. Strings support eq and ne.
 * Numbers are compared as doubles with eq, ne, lt, lte, gt and gte. Mismatched types or a null
 * comparator never match.
 */
package tv.fan.mobile.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import tv.fan.mobile.models.watchnow.Condition;
import tv.fan.mobile.models.watchnow.Matcher;

public class WatchNowGroupMatcher {

    /**
     * Determines whether an instance of Matcher passed applies to provided result set.
     * @param matcher An instance of Matcher
     * @param values result
     * @return whether the provided result set is applicable to provided matcher
     */
    public boolean performMatch(Matcher matcher, Map<String, Object> values) {
        // A null matcher counts as a match.
        boolean isMatched = true;
        if (matcher != null) {
            isMatched = false;

            if (TextUtils.isEmpty(matcher.operator)) {
                // The rule's value is the left operand and the looked-up value the right. With
                // comparator "gt", value 10 and a field value of 15, the test is 10 > 15, which is
                // false.
                isMatched = compare(matcher.comparator, matcher.value, values.get(matcher.field));
            } else {

                List<Condition> conditions = matcher.conditions;
                int conditionCount = conditions.size();

                // The operator is compared ignoring case. Any operator other than "and" or "or"
                // leaves isMatched false.
                if (matcher.operator.equalsIgnoreCase("and")) {

                    // Stops at the first failing condition. An empty condition list gives false,
                    // not true, because isMatched was reset to false above.
                    for (int i = 0; i < conditionCount; i++) {
                        Condition currentMatcher = conditions.get(i);

                        if("mso".equalsIgnoreCase(currentMatcher.field)){
                            // An unset preference reads as "", which is compared like any other
                            // string.
                            String mso = SharedPrefUtils.getString("mso","");
                            isMatched = compare(currentMatcher.comparator, currentMatcher.value, mso);
                        }else {
                            isMatched = compare(currentMatcher.comparator, currentMatcher.value, values.get(currentMatcher.field));
                        }

                        if (!isMatched) {
                            break;
                        }
                    }

                } else if (matcher.operator.equalsIgnoreCase("or")) {

                    // Stops at the first condition that matches. If none match, or the list is
                    // empty, the result is false.
                    for (int i = 0; i < conditionCount; i++) {
                        Condition currentMatcher = conditions.get(i);

                        if("mso".equalsIgnoreCase(currentMatcher.field)){
                            String mso = SharedPrefUtils.getString("mso","");
                            isMatched = compare(currentMatcher.comparator, currentMatcher.value, mso);
                        }else {
                            isMatched = compare(currentMatcher.comparator, currentMatcher.value, values.get(currentMatcher.field));
                        }

                        if (isMatched) {
                            break;
                        }
                    }
                }
            }
        }
        return isMatched;
    }

    private boolean compare(String comparator, Object value1, Object value2) {
        boolean isMatched = false;
        // A null value on either side fails both instanceof checks, so it gives false.
        if (comparator == null) {
            isMatched = false;
        } else if (value1 instanceof String && value2 instanceof String) {
            isMatched = compareString(comparator, (String) value1, (String) value2);
        } else if (value1 instanceof Number && value2 instanceof Number) {
            // Converting to double lets an Integer 3 equal a Double 3.0.
            isMatched = compareNumber(comparator, ((Number) value1).doubleValue(), ((Number) value2).doubleValue());
        }
        return isMatched;
    }

    private boolean compareNumber(String comparator, double v1, double v2) {
        boolean isMatched = true;
        // Comparator names are case-sensitive, so "EQ" falls to default and gives false.
        switch (comparator) {
            case "eq":
                isMatched = v1 == v2;
                break;
            case "ne":
                isMatched = v1 != v2;
                break;
            case "lt":
                isMatched = v1 < v2;
                break;
            case "lte":
                isMatched = v1 <= v2;
                break;
            case "gt":
                isMatched = v1 > v2;
                break;
            case "gte":
                isMatched = v1 >= v2;
                break;
            default:
                isMatched = false;
                break;
        }
        return isMatched;
    }

    private boolean compareString(String comparator, String v1, String v2) {
        boolean isMatched = true;
        switch (comparator) {
            case "eq":
                // v1 cannot be null here, because compare only reaches this after an instanceof
                // check.
                isMatched = v1.equals(v2);
                break;
            case "ne":
                isMatched = !v1.equals(v2);
                break;
            default:
                isMatched = false;
                break;
        }
        return isMatched;
    }
}
