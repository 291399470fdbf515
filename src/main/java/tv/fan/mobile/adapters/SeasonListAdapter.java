/*
 * Binds the seasons of a series into a RecyclerView. Each row shows a season title with its year,
 * the episode count, a seen count for signed-in users, and a poster loaded over the network.
 * onCreateViewHolder inflates the row and caches its views in a SeasonViewHolder; onBindViewHolder
 * reads the SeasonListObject at that position and fills them.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.season.SeasonListObject;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.utils.TextUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class SeasonListAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is replaced by the constructor argument. The adapter then shows the caller's
     * own list, so later changes to it appear once the adapter is notified.
     */
    private ArrayList<SeasonListObject> mSeasonListObjects = new ArrayList<SeasonListObject>();
    private Context mContext;
    /**
     * One image loader from the shared Volley helper serves every row's poster.
     */
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public class SeasonViewHolder extends RecyclerView.ViewHolder {
        public TypefacedTextView seasonTitle;
        public TypefacedTextView episodeCount;
        public TypefacedTextView seenCount;
        public NetworkImageView posterImage;

        public SeasonViewHolder(View convertView) {
            super(convertView);
            seasonTitle = (TypefacedTextView) convertView.findViewById(R.id.season_title);
            episodeCount = (TypefacedTextView) convertView.findViewById(R.id.episode_count);
            seenCount = (TypefacedTextView) convertView.findViewById(R.id.seen_count);
            posterImage = (NetworkImageView) convertView.findViewById(R.id.season_back_poster);
        }
    }

    public SeasonListAdapter(ArrayList<SeasonListObject> seasonList, Context context) {
        mSeasonListObjects = seasonList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return new SeasonViewHolder(ResourceUtils.getLayout(R.layout.view_season_list_item, viewGroup));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SeasonListObject listItem = mSeasonListObjects.get(position);
        SeasonViewHolder seasonViewHolder = (SeasonViewHolder) viewHolder;
        // The title comes from season_only formatted with the season number, for example season 3.
        // getEpisodeTitle receives the title plus a space and the year as the whole line, with the
        // title alone as the second argument.
        String title = ResourceUtils.getString(R.string.season_only, listItem.seasonNumber);
        Spannable seasonInfo = TextUtils.getEpisodeTitle(title + " " + listItem.seasonYear, title);
        seasonViewHolder.seasonTitle.setText(seasonInfo);
        // The episode line is formatted from only_episode with totalCount, and the count is also
        // passed on its own as the second argument.
        Spannable episodeCount = TextUtils.getEpisodeTitle(ResourceUtils.getString(R.string.only_episode, listItem.totalCount), String.valueOf(listItem.totalCount));
        seasonViewHolder.episodeCount.setText(episodeCount);
        // The seen count appears only when the user is signed in and at least one episode is seen.
        // Both other branches set empty text so a recycled row never keeps another season's count.
        if (AuthenticationTask.isSignIn(mContext)) {
            if (listItem.seenCount > 0) {
                Spannable seencount = TextUtils.getEpisodeTitle(ResourceUtils.getString(R.string.only_seen, listItem.seenCount), String.valueOf(listItem.seenCount));
                seasonViewHolder.seenCount.setText(seencount);
            } else {
                seasonViewHolder.seenCount.setText("");
            }
        } else {
            seasonViewHolder.seenCount.setText("");
        }
        // The default and error images are set before the URL, so the show thumbnail appears while
        // the poster loads or if loading fails.
        seasonViewHolder.posterImage.setDefaultImageResId(R.drawable.browse_show_thumbnail);
        seasonViewHolder.posterImage.setErrorImageResId(R.drawable.browse_show_thumbnail);
        seasonViewHolder.posterImage.setImageUrl(listItem.posterPath, mImageLoader);
    }

    @Override
    public int getItemCount() {
        return mSeasonListObjects.size();
    }
}
