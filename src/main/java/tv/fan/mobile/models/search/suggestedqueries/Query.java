/*
 * Holds one suggested search query as a single name string.
 */
package tv.fan.mobile.models.search.suggestedqueries;

public class Query {

    public String name;
}
