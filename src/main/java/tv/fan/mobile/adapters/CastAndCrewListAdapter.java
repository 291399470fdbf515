/*
 * Binds cast and crew entries to a list through a BaseAdapter. getView inflates a row only when no
 * recycled view is supplied and caches its child views in a ViewHolder tag. It then fills the
 * name, role and photo from the entry at that position.
 */
package tv.fan.mobile.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * The Class CastAndCrewListAdapter.
 * 
 */
public class CastAndCrewListAdapter extends BaseAdapter {

    /** The list data. */
    private ArrayList<CastCrew> mCastAndCrewData = new ArrayList<>();
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public CastAndCrewListAdapter(ArrayList<CastCrew> listDetails) {
        this.mCastAndCrewData = listDetails;
    }

    @Override
    public int getCount() {
        return mCastAndCrewData.size();
    }

    @Override
    public Object getItem(int position) {
        return mCastAndCrewData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation, the view lookups and the fallback image setup happen only once per row view,
        // because none of them depend on the entry being shown.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ResourceUtils.getLayout(R.layout.view_cast_and_crew_list_item, parent);
            viewHolder.personImage = (NetworkImageView) convertView.findViewById(R.id.cast_and_crew_image);
            viewHolder.personName = (TypefacedTextView) convertView.findViewById(R.id.cast_and_crew_names);
            viewHolder.personRole = (TypefacedTextView) convertView.findViewById(R.id.cast_and_crew_role);

            viewHolder.personImage.setErrorImageResId(R.drawable.cast);
            viewHolder.personImage.setDefaultImageResId(R.drawable.cast);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CastCrew castCrew = mCastAndCrewData.get(position);
        // An empty name hides the view. Otherwise the view is made VISIBLE again, because a
        // recycled row may have been hidden by an earlier entry.
        if (castCrew.personName.isEmpty()) {
            viewHolder.personName.setVisibility(View.GONE);
        } else {
            viewHolder.personName.setText(castCrew.personName);
            viewHolder.personName.setVisibility(View.VISIBLE);
        }
        viewHolder.personRole.setText(castCrew.role);
        // imagePath is taken as the full URL. The cast drawable covers both loading and failure.
        viewHolder.personImage.setImageUrl(castCrew.imagePath, mImageLoader);
        return convertView;
    }

    /**
     * The Class ViewHolder.
     * 
     */
    static class ViewHolder {
        public NetworkImageView personImage;
        public TypefacedTextView personName;
        public TypefacedTextView personRole;
    }
}
