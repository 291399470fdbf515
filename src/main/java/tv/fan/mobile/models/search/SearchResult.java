package tv.fan.mobile.models.search;

import java.util.ArrayList;

/**
 * Raw search response; lists and arrays are null when absent from the response.
 */
public class SearchResult {

	public ArrayList<Item> clusters;

    public String[] lineup_names;

    public String[] sources;

    public ArrayList<Item> items;

	// intent of query
	public String intent;

    // keep search URL for fetching more
	public String next;

	// context for further operations
	public String context;

    // detail_context to be used as "context" when top detail request to search request
    public String detail_context;

	// search URL to be able to diagnose problems
	public String search_url;

	public String commentary;

    public String available_on;
}
