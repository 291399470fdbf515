/*
 * Shows a list of tiles, decoded from a JSON argument, in a RecyclerView grid with one column in
 * portrait and two in landscape. onCreate builds the adapter from the arguments. onCreateView
 * wires the view and picks the first column count, and onConfigurationChanged rebuilds the grid
 * manager on rotation. A scroll listener keeps the first visible position so updateView can
 * restore it after each rebuild, and tapping a tile passes its position to the parent
 * BrowseHomeFragment.
 */
package tv.fan.mobile.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.adapters.BrowseContentAdapter;
import tv.fan.mobile.fragments.HomeFragments.BrowseHomeFragment;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.utils.DeviceUtils;
import tv.fan.mobile.views.RecyclerItemClickListener;

public class BrowseContentFragment extends Fragment {

	private RecyclerView mTileListView;
	private GridLayoutManager mTileLayoutManager;
	private BrowseContentAdapter mBrowseContentAdapter;
	/**
	 * Tiles last given to the adapter; stays null when the fragment has no arguments.
	 */
	private ArrayList<Tile> mTileArrayList;
	/**
	 * First visible adapter position, refreshed on every scroll and used to restore the user's
	 * place after the grid is rebuilt.
	 */
	private int mVisiblePosition = 0;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String contentJSON = bundle.getString("bundleTiles");
			Gson gson = new Gson();
			Type appsListType = new TypeToken<ArrayList<Tile>>() {}.getType();
			// The "bundleTiles" argument holds a JSON array of Tile, and the TypeToken keeps the
			// generic element type Gson needs to build Tile objects for the list.
			mTileArrayList = gson.fromJson(contentJSON, appsListType);
		}
		// Built even when no list was decoded, so updateData and updateView find an adapter
		// whenever onCreate has run.
		mBrowseContentAdapter = new BrowseContentAdapter(mTileArrayList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View browseContentFragmentView = inflater.inflate(R.layout.fragement_recyler_list, container, false);
		mTileListView = (RecyclerView) browseContentFragmentView.findViewById(R.id.recyclerView);
		if (DeviceUtils.getCurrentOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
			updateView(1);
		} else {
			updateView(2);
		}
		mTileListView.setAdapter(mBrowseContentAdapter);
		mTileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				mVisiblePosition = mTileLayoutManager.findFirstVisibleItemPosition();

			}
		});
		mTileListView.addOnItemTouchListener(
				new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
					// The fragment must be nested in a BrowseHomeFragment, since any other parent
					// fails this cast on the first tap.
					@Override public void onItemClick(View view, int position) {
						((BrowseHomeFragment)getParentFragment()).startNextActivity(position);
					}
				})
		);
		return browseContentFragmentView;
	}

	/**
	 * Replaces the tiles shown and returns this so calls can be chained; it needs onCreate to have
	 * run first, because the adapter is made there.
	 */
	public BrowseContentFragment updateData(ArrayList<Tile> tiles) {
		mTileArrayList = tiles;
		mBrowseContentAdapter.updateList(tiles);
		return this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Orientations other than landscape and portrait leave the current grid unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateView(2);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateView(1);
		}
	}

	private void updateView(int columns) {
		mTileLayoutManager = new GridLayoutManager(getActivity(), columns);
		mTileListView.setLayoutManager(mTileLayoutManager);
		mBrowseContentAdapter.notifyDataSetChanged();
		// For example, a user rotates from portrait with item 7 first visible. The new two-column
		// grid scrolls back to item 7 when the adapter reports at least 7 items.
		if (mBrowseContentAdapter.getItemCount() >= mVisiblePosition) {
			mTileLayoutManager.scrollToPosition(mVisiblePosition);
		}
	}
}
