package tv.fan.mobile.models.search;

import tv.fan.mobile.constants.SearchRequestType;

/**
 * Parameters of one search call; unset strings stay null.
 */
public class SearchRequest {
	// identificate url type for search requests context events
	private SearchRequestType requestType = SearchRequestType.QUERY_REQUEST;
	// determine if this is a voice search.
	private boolean isVoiceSearch = false;
	// determine if this is a search request from top detail view,
	// and this is the value of sources parameter
	private String sources;
	// for search from detail view.
	private String detailContext;
	private String availability;
	private String query;
	/**
	 * Holds the next URL from a previous result, used for fetching more.
	 */
	private String next;
	/**
	 * The context returned by an earlier result, used in follow-on requests.
	 */
	private String context;
	// extra parameter data for the search request
	private String extraParameterData;

	public void setRequestType(SearchRequestType requestType) {
		this.requestType = requestType;
	}

	public SearchRequestType getRequestType() {
		return requestType;
	}

	public String getSources() {
		return sources;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}

	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public boolean isVoiceSearch() {
		return isVoiceSearch;
	}

	/**
	 * Set as a flag so analytics can tell voice searches from typed ones.
	 */
	public void setIsVoiceSearch(boolean isVoiceSearch) {
		this.isVoiceSearch = isVoiceSearch;
	}

	public String getDetailContext() {
		return detailContext;
	}

	public void setDetailContext(String detailContext) {
		this.detailContext = detailContext;
	}

	public String getExtraParameterData() {
		return extraParameterData;
	}

	public void setExtraParameterData(String extraParameterData) {
		this.extraParameterData = extraParameterData;
	}
}
