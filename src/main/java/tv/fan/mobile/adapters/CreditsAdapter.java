/*
 * Binds a list of credit entries to cards that show a person's name, role and first poster image.
 * When the total set through setTotalNumberOfCreditItems is larger than the number of loaded
 * entries, one extra row with a spinner is added at the end. getItemCount and onBindViewHolder
 * both compare the list size with that total, so the spinner row exists exactly when more credits
 * are pending. The list is kept by reference, so a caller can append to it and then notify the
 * adapter.
 */
package tv.fan.mobile.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.Cast;
import tv.fan.mobile.models.pdp.CreditsDetails;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

/**
 * Credits list adapter, shows a progress item at the end while more credits are pending.
 * This adapter is used via {@link RecyclerView}
 */

public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView personImageView;
        public TypefacedTextView personName;
        public TypefacedTextView personRole;
        public ProgressBar progressBar;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            personImageView = (NetworkImageView) itemView.findViewById(R.id.credit_image);
            personName = (TypefacedTextView) itemView.findViewById(R.id.credits_name);
            personRole = (TypefacedTextView) itemView.findViewById(R.id.credit_role);
            progressBar = (ProgressBar) itemView.findViewById(R.id.credit_progress_bar);
            cardView = (CardView) itemView.findViewById(R.id.credit_cardview);
        }
    }

    /**
     * Same list object the caller passed in, not a copy; its size decides which position is the
     * spinner row.
     */
    private ArrayList<CreditsDetails> mCreditsDataList;
    /**
     * Drawable used both as the placeholder while loading and as the error image for every person
     * picture.
     */
    private int mResourceId;

    private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
    /**
     * Prefix put in front of the first poster path to form the full image URL.
     */
    private String ImageBasePath = Urls.POSTER_MID_IMAGE_SIZE;
	/**
	 * Defaults to 0, which hides the spinner row until a larger total is set.
	 */
	private int mNumberOfCreditItems = 0;
	
	public CreditsAdapter(ArrayList<CreditsDetails> tileDataArrayList, int resourceId) {
		
        mCreditsDataList = tileDataArrayList;
        mResourceId = resourceId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = ResourceUtils.getLayout(R.layout.view_credits_list_item, parent);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	
    	// The spinner shows only at the one index past the data; with 20 loaded and a total of 35
    	// the count is 21 and position 20 gets the spinner.
    	if( position==mCreditsDataList.size() && mCreditsDataList.size()<mNumberOfCreditItems){
    		
    		holder.progressBar.setVisibility(View.VISIBLE);
    		holder.cardView.setVisibility(View.INVISIBLE);
    		holder.personName.setVisibility(View.INVISIBLE);
    		holder.personRole.setVisibility(View.INVISIBLE);
    		
    	}else{
    		
    		// Every visibility is reset here, because a recycled holder may last have shown the
    		// spinner.
    		holder.progressBar.setVisibility(View.INVISIBLE);
    		holder.cardView.setVisibility(View.VISIBLE);
    		holder.personName.setVisibility(View.VISIBLE);
    		holder.personRole.setVisibility(View.VISIBLE);
    		
    		// This index is always inside the list: the only position equal to the size is taken
    		// by the spinner branch above.
    		CreditsDetails creditsDetails = mCreditsDataList.get(position);
            TileDetails tileDataItem = creditsDetails.mTileDetails;
            
    		holder.personName.setText(tileDataItem.tileData.title);

    		holder.personImageView.setDefaultImageResId(mResourceId);
    		holder.personImageView.setErrorImageResId(mResourceId);
    		
    		Cast castData = creditsDetails.mCreditsData.credits;
    		
    		String personRole = "";
    		if( castData!=null ){
    			// Character names come first and are joined with "," and no space, so ["A","B"]
    			// gives the credit_as text followed by "A,B"; otherwise the first role is used,
    			// and with neither the role is empty.
    			if( castData.character_names!=null && castData.character_names.size()>0 ){
    				personRole = ResourceUtils.getString(R.string.credit_as)+TextUtils.join(",", castData.character_names);
    			}else if( castData.roles!=null && castData.roles.size()>0 ){
    				personRole = castData.roles.get(0);
    			}
    		}
    		
    		// Always set, even when empty, so a recycled card doesn't keep the previous person's
    		// role.
    		holder.personRole.setText(personRole);
    		
    		Images personImages = tileDataItem.tileData.contentImages;
        	if( personImages!=null && personImages.posterImages.size()>0 ){
        		holder.personImageView.setImageUrl(ImageBasePath+personImages.posterImages.get(0), mImageLoader);
        	}else{
        		// A null URL is passed so a recycled card drops the old picture and falls back to
        		// the default image.
        		holder.personImageView.setImageUrl(null, mImageLoader);
        	}
    	}
    }

    @Override
    public int getItemCount() {
        // Reports one extra row while fewer items are loaded than the stated total.
        return mCreditsDataList.size()<mNumberOfCreditItems?mCreditsDataList.size()+1: mCreditsDataList.size();
    }
    
    /**
     * Doesn't notify the adapter, so the caller must refresh for the spinner row to appear or
     * disappear.
     */
    public void setTotalNumberOfCreditItems( int number ){
    	mNumberOfCreditItems= number;
    }
}
