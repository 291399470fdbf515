/*
 * Bundles a search request, the search result it produced and a map of tile details keyed by
 * integer id into one object, so they can be passed together. The no-argument constructor leaves
 * all three null. The three-argument one stores the given references as they are.
 */
package tv.fan.mobile.models.search;

import java.util.HashMap;

import tv.fan.mobile.models.browsecontent.TileDetails;

public class SearchMultiGetResult {

	// determine which search URL created this search result
	private SearchRequest searchRequest;

	private SearchResult searchResult;

	/**
	 * A lookup with an id absent from this map returns null, and the map itself is null until it
	 * is set.
	 */
	private HashMap<Integer, TileDetails> tileDetails;

	public SearchMultiGetResult() {
		// nothing to init
	}

	public SearchMultiGetResult(SearchRequest searchRequest,
			SearchResult searchResult,
			HashMap<Integer, TileDetails> tileDetails) {
		super();
		this.searchRequest = searchRequest;
		this.searchResult = searchResult;
		this.tileDetails = tileDetails;
	}

	public SearchResult getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(SearchResult searchResult) {
		this.searchResult = searchResult;
	}

	public HashMap<Integer, TileDetails> getTileDetails() {
		return tileDetails;
	}

	public void setTileDetails(HashMap<Integer, TileDetails> tileDetails) {
		this.tileDetails = tileDetails;
	}

	public SearchRequest getSearchRequest() {
		return searchRequest;
	}

	/**
	 * The parameter is named differently, but it sets the same searchRequest field that
	 * getSearchRequest reads.
	 */
	public void setSearchRequest(SearchRequest searchQuery) {
		this.searchRequest = searchQuery;
	}
}
