/*
 * Shows a vertical list of TV provider lineups returned by a search, or a no-results message when
 * there are none. onCreateView inflates the layout and gives the RecyclerView a linear layout
 * manager. Results arrive later through setAdapter, so that call must come after the view exists.
 */
package tv.fan.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.SearchTvProviderAdapter;
import tv.fan.mobile.models.settings.LineUp;
import tv.fan.mobile.servercommunication.tasks.SettingTask;
import tv.fan.mobile.utils.SharedPrefUtils;

/**
 * Fragment class for Search TV Provider list
 */
public class SearchProviderFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SearchTvProviderAdapter mSearchProviderAdapter;
    private TextView mNoResults;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
            @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_search_view, viewGroup, false);
        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.search_content_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mNoResults = (TextView) rootView.findViewById(R.id.no_search_result);

        return rootView;
    }

    /**
     * It initializes the recycler adapter
     *
     * @param response search result of line up
     */
    public void setAdapter(ArrayList<LineUp> response, SettingTask searchPageTask) {
        // Every non-empty result builds a new adapter with the given task and marks the lineup id
        // saved under "old_line_up_id", or "none" if nothing is saved. An empty list hides the
        // RecyclerView but leaves any earlier adapter attached to it. response must not be null.
        if (response.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mSearchProviderAdapter = new SearchTvProviderAdapter(response, searchPageTask);
            mSearchProviderAdapter.setName(
                    SharedPrefUtils.getString("old_line_up_id", "none"));
            mRecyclerView.setAdapter(mSearchProviderAdapter);
            mNoResults.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoResults.setVisibility(View.VISIBLE);
        }
    }
}
