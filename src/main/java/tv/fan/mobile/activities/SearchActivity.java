package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.SearchRequestType;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.SearchHeroContentFragment;
import tv.fan.mobile.models.search.SearchMultiGetResult;
import tv.fan.mobile.models.search.SearchRequest;
import tv.fan.mobile.models.search.SeasonInfo;
import tv.fan.mobile.servercommunication.tasks.SearchPageTask;
import tv.fan.mobile.utils.MixPanel;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.ExtendedEditText;

/**
 * Search screen: a query typed into the toolbar field, or spoken through MICSearchActivity, runs
 * on the text or voice search URL, and SearchHeroContentFragment shows the results.
 */
public class SearchActivity extends BaseActivity implements ExtendedEditText.OnEditorActionListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Request code of MICSearchActivity, which returns the spoken text as "recognized_text".
     */
    private static final int VOICE_SEARCH_REQUEST = 21;

    private ExtendedEditText mEditText;
    private SearchPageTask mSearchPageTask;
    private SearchHeroContentFragment mSearchFragment;
    /**
     * Context of the last result, sent with the next voice query so the conversation continues.
     */
    private String mSearchContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setNavigationIndicator(false);
        // The search field takes the toolbar's place of a title.
        setTitle("");

        mEditText = (ExtendedEditText) findViewById(R.id.fan_tv_edit_text);
        mEditText.setOnEditorActionListener(this);
        findViewById(R.id.voice_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(SearchActivity.this, MICSearchActivity.class), VOICE_SEARCH_REQUEST);
            }
        });

        mSearchPageTask = new SearchPageTask(this);
        // The fragment starts empty; every query result is handed to it through setAdapter.
        mSearchFragment = SearchHeroContentFragment.newInstance(null, "all", false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_fragment_container, mSearchFragment).commit();
        mEditText.setFocus();
    }

    /**
     * This exposes the one task built with this activity; requests sent through it report to
     * onTaskSucceeded and onTaskFailed here.
     */
    public SearchPageTask getSearchPageTaskInstance() {
        return mSearchPageTask;
    }

    /**
     * Method form of the visibility flag, read by SearchHeroContentFragment before it opens a
     * screen from a late response.
     */
    public boolean mIsActivityVisible() {
        return mIsActivityVisible;
    }

    public void showProgressbar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            startQuery(mEditText.getText(), false);
            return true;
        }
        // Other editor actions return false so the field's default handling still runs.
        return false;
    }

    @Override
    public void onCancel() {
        MixPanel.getsInstance().trackVeveoSearchEvent("Search Cancel", "Text Search", "Search", null, null);
    }

    /**
     * Runs a new query; a blank query is ignored.
     */
    private void startQuery(String query, boolean isVoiceSearch) {
        // A query of only spaces, such as "   ", returns here: the keyboard stays open and no
        // request or progress bar appears.
        if (query == null || query.trim().length() == 0) {
            return;
        }
        TextUtils.hideKeyboard(this);

        SearchRequest searchRequest = new SearchRequest();
        // The trimmed text is sent, so "  dune " searches for "dune".
        searchRequest.setQuery(query.trim());
        searchRequest.setIsVoiceSearch(isVoiceSearch);
        searchRequest.setRequestType(SearchRequestType.QUERY_REQUEST);
        String url = Urls.getSearchUrlText();
        if (isVoiceSearch) {
            // Only voice queries send the context. The first one sends null, and text queries
            // never send it, though their results still replace it.
            searchRequest.setContext(mSearchContext);
            url = Urls.getSearchUrlVoice();
        } else {
            // Only text queries are tracked here.
            MixPanel.getsInstance().trackVeveoSearchEvent("Search Query", "Text Search", "Search", query.trim(), null);
        }

        // Stops the fragment from paging the old results while the new ones load.
        mSearchFragment.isLoadingNewQueryResults(true);
        showProgressbar();
        mSearchPageTask.getSearchQuery(url, searchRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled voice search, or one without data, is ignored and the field keeps its text.
        if (requestCode == VOICE_SEARCH_REQUEST && resultCode == RESULT_OK && data != null) {
            String recognizedText = data.getStringExtra("recognized_text");
            if (recognizedText != null) {
                // The field shows the spoken text, but the query uses it directly rather than
                // reading the field back.
                mEditText.setText(recognizedText);
                startQuery(recognizedText, true);
            }
        }
    }

    @Override
    public void onTaskSucceeded(int taskId, Object response) {
        super.onTaskSucceeded(taskId, response);
        switch (taskId) {
            // This case and its failure are the only ones that hide the progress bar startQuery
            // shows.
            case 39:
                SearchMultiGetResult searchResult = (SearchMultiGetResult) response;
                if (searchResult != null && searchResult.getSearchResult() != null) {
                    // A result without a search result keeps the previous context for the next
                    // voice query.
                    mSearchContext = searchResult.getSearchResult().context;
                }
                mSearchFragment.setAdapter(searchResult, "all", true, true);
                hideProgressBar();
                break;
            case 83:
                mSearchFragment.setNextPageData((SearchMultiGetResult) response);
                break;
            case 80:
                mSearchFragment.updateMultiFoldResult((SearchMultiGetResult) response);
                break;
            case 84:
                mSearchFragment.updateSeasonData((SeasonInfo) response);
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, Object error) {
        super.onTaskFailed(taskId, error);
        // Failures of the other tasks leave the fragment as it is; only the base handling runs.
        switch (taskId) {
            case 39:
                // An empty result list with result=true shows the no-result text.
                mSearchFragment.setAdapter(null, "all", true, true);
                hideProgressBar();
                break;
            case 83:
                // A null page drops the loader row and ends paging.
                mSearchFragment.setNextPageData(null);
                break;
        }
    }
}
