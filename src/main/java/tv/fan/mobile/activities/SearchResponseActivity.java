package tv.fan.mobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.fragments.SearchHeroContentFragment;
import tv.fan.mobile.models.search.SearchMultiGetResult;
import tv.fan.mobile.models.search.SearchRequest;
import tv.fan.mobile.models.search.SeasonInfo;
import tv.fan.mobile.servercommunication.tasks.SearchPageTask;
import tv.fan.mobile.utils.LogUtils;

/**
 * Follow-up search page opened from a fold or stub row: it runs the SearchRequest passed as
 * "search_request_data" and shows the results in SearchHeroContentFragment.
 */
public class SearchResponseActivity extends BaseActivity {

    public static final String TAG = SearchResponseActivity.class.getSimpleName();

    private SearchPageTask mSearchPageTask;
    private SearchHeroContentFragment mSearchFragment;
    private SearchRequest mSearchRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_response);
        setNavigationIndicator(false);

        mSearchPageTask = new SearchPageTask(this);
        // The fragment starts empty; the result of the request is handed to it through setAdapter.
        mSearchFragment = SearchHeroContentFragment.newInstance(null, "all", false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_fragment_container, mSearchFragment).commit();

        runSearchRequest(getIntent().getStringExtra("search_request_data"));
    }

    /**
     * Up from a detail screen comes back here with SINGLE_TOP; the results are kept when it
     * carries the request already shown, and another request is run.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String searchRequestData = intent.getStringExtra("search_request_data");
        if (searchRequestData != null && !searchRequestData.equals(mGson.toJson(mSearchRequest))) {
            runSearchRequest(searchRequestData);
        }
    }

    private void runSearchRequest(String searchRequestData) {
        mSearchRequest = mGson.fromJson(searchRequestData, SearchRequest.class);
        if (mSearchRequest == null) {
            LogUtils.e(TAG, "search_request_data is missing");
            return;
        }
        String url = Urls.getSearchUrlText();
        if (mSearchRequest.isVoiceSearch()) {
            url = Urls.getSearchUrlVoice();
        }
        mSearchFragment.isLoadingNewQueryResults(true);
        showProgressbar();
        mSearchPageTask.getSearchQuery(url, mSearchRequest);
    }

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
    public void onTaskSucceeded(int taskId, Object response) {
        super.onTaskSucceeded(taskId, response);
        switch (taskId) {
            case 39:
                mSearchFragment.setAdapter((SearchMultiGetResult) response, "all", true, true);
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
