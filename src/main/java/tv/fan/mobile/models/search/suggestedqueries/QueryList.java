/*
 * Groups a list of Query objects under a single queries field.
 */
package tv.fan.mobile.models.search.suggestedqueries;

import java.util.ArrayList;

public class QueryList {

    public ArrayList<Query> queries;
}
