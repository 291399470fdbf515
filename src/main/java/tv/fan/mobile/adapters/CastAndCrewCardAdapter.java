/*
 * Shows cast and crew entries as cards in a RecyclerView, each with a photo loaded through the
 * Volley loader, an optional name and a role.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * The Class CastAndCrewCardAdapter.
 * 
 */
public class CastAndCrewCardAdapter extends RecyclerView.Adapter<CastAndCrewCardAdapter.ViewHolder> {

    /** The list data. */
    private ArrayList<CastCrew> mCastAndCrewData = new ArrayList<>();
    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();

    public CastAndCrewCardAdapter(ArrayList<CastCrew> listDetails) {
        this.mCastAndCrewData = listDetails;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = ResourceUtils.getLayout(R.layout.view_cast_and_crew_card_list_item, parent);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CastCrew castCrew = mCastAndCrewData.get(position);
        // An empty name hides the name view. A non-empty name must also set the view back to
        // VISIBLE, because a recycled holder may have been hidden by an earlier row.
        if (castCrew.personName.isEmpty()) {
            holder.personName.setVisibility(View.GONE);
        } else {
            holder.personName.setText(castCrew.personName);
            holder.personName.setVisibility(View.VISIBLE);
        }
        // The role is set for every card, whether or not a name is shown.
        holder.personRole.setText(castCrew.role);
        // imagePath is used as the complete URL with no base prefix. Until it loads, or if it
        // fails, the cast drawable set in the holder shows.
        holder.personImage.setImageUrl(castCrew.imagePath, mImageLoader);
    }

    @Override
    public int getItemCount() {
        return mCastAndCrewData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView personImage;
        public TypefacedTextView personName;
        public TypefacedTextView personRole;


        public ViewHolder(View v) {
            super(v);
            v.setClickable(true);
            personImage = (NetworkImageView) v.findViewById(R.id.cast_and_crew_image);
            personName = (TypefacedTextView) v.findViewById(R.id.cast_and_crew_names);
            personRole = (TypefacedTextView) v.findViewById(R.id.cast_and_crew_role);
            // The fallback image is the same for every card, so it is set once per holder.
            personImage.setErrorImageResId(R.drawable.cast);
            personImage.setDefaultImageResId(R.drawable.cast);
        }
    }

}
