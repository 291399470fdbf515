/*
 * Feeds a ViewPager carousel from one TV listing tile. Each page shows an event's program image,
 * its title, and a subtitle joined from the tile title, time slot and station. The count is the
 * event count times a large loop factor, and instantiateItem maps any position back to an event
 * with modulo, so the carousel can scroll a long way without reaching an end. Each page view
 * serves as its own key: it is added to the container on creation and removed on destroy.
 */
package tv.fan.mobile.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import tv.fan.mobile.R;
import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.TVListing.TVListingTile;
import tv.fan.mobile.utils.DateHelper;
import tv.fan.mobile.utils.ResourceUtils;
import tv.fan.mobile.views.TypefacedTextView;

public class CorouselPagerAdapter extends PagerAdapter{
	
	private Context context;
	private TVListingTile carouselTile;
	
	/**
	 * Every instantiateItem call overwrites these public fields, so they refer to the most
	 * recently built page, not necessarily the one on screen.
	 */
	public NetworkImageView imageView;
	public TypefacedTextView title;
	public TypefacedTextView subTitle;
	
	
	private String imageBasePath = Urls.BACKDROP_HOME_PAGE_IMAGE_SIZE;
	private ImageLoader mImageLoader = VolleyHelper.getInstance().getImageLoader();
	/**
	 * Loop factor for the count: with 3 events, getCount returns 30000.
	 */
	private int loops=10000;
	
	
	
	public CorouselPagerAdapter(TVListingTile tile, Context context)
	{
		this.carouselTile=tile;
		this.context = context;
	}
	@Override
	public int getCount() {
		// An empty event list gives a count of 0, so no page is built.
		return carouselTile.getOnTvEventsList().size()*loops;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context)
                .inflate(R.layout.view_tv_listing_grid_corousel,
                        container, false);
		// Modulo wraps the pager position onto the events. With 3 events, position 4 shows event 1
		// and position 30 shows event 0.
		OnTvEvents event=carouselTile.getOnTvEventsList().get(position%carouselTile.getOnTvEventsList().size());
		OnTvProgram onTvProgram =	event.program;
		int drawableId=0;
		// The section name, compared ignoring case, picks the placeholder. Any other section
		// leaves the id at 0.
		if(carouselTile.getSectionName().equalsIgnoreCase("Sports"))
			drawableId = R.drawable.browse_sports_list;
		else if(carouselTile.getSectionName().equalsIgnoreCase("Shows"))
			drawableId = R.drawable.browse_show_list;
		else if(carouselTile.getSectionName().equalsIgnoreCase("Movies"))
			drawableId = R.drawable.browse_movie_list;
		
		imageView = (NetworkImageView) view.findViewById(R.id.corousel_image);
    	title=(TypefacedTextView)view.findViewById(R.id.corousel_title);
    	subTitle=(TypefacedTextView)view.findViewById(R.id.corousel_sub_title);
    	
    	// Each link of the chain is null-checked, so a missing logo skips loading and leaves only
    	// the placeholder.
    	if(onTvProgram!=null &&onTvProgram.liveTvEventImages!=null &&onTvProgram.liveTvEventImages.program_logo!=null &&onTvProgram.liveTvEventImages.program_logo.hash!=null )
    	{
    		// adding the .jpg extension for image path
        	String url = imageBasePath
        			+ onTvProgram.liveTvEventImages.program_logo.hash;

        	// For example, the base plus hash "abc" becomes the base plus "abc.jpg", while a hash
        	// already ending in .jpg is left unchanged.
        	if (!url.endsWith(".jpg")) {
        		url = url + ".jpg";
        	}
        	imageView.setImageUrl(url, mImageLoader);
    	}
    	// The same section drawable serves as the image shown while loading and after a failed
    	// request.
    	imageView.setDefaultImageResId(drawableId);
    	imageView.setErrorImageResId(drawableId);
       
    	
    	if(onTvProgram!=null)
    	{
    		// Setting title;
    		title.setText(onTvProgram.title);
    		
    		StringBuffer subTitleTextBuffer=new StringBuffer();
    		
    		// Tracks whether any part has been written yet, so the separator goes only between
    		// parts and never first.
    		boolean dotFlag=false;
    		
    		//Setting tile title;
    		if(event.tileTitle!=null && !event.tileTitle.isEmpty())
    		{
    			dotFlag=true;
    			subTitleTextBuffer.append(ResourceUtils.getStringFromCDN(event.tileTitle, "TVListing"));
    		}
    		
    		//Getting time slot
    		String timeSlot=DateHelper.getTimeSlotForCarousel(event.eventStartTime,event.eventEndTime,true);
			//Setting time slot not same as tile title
			if(timeSlot!=null && !timeSlot.isEmpty() && (!dotFlag || (!timeSlot.equals(event.tileTitle))))
			{
				// The time slot is skipped when it equals the raw tileTitle, not the CDN-resolved
				// text appended above. With title X, slot "8:00 PM" and station S, the result is
				// "X・8:00 PM・S", where X is the CDN lookup.
				if(dotFlag)
					subTitleTextBuffer.append("・");
				subTitleTextBuffer.append(timeSlot);
				dotFlag=true;
			}
			
			//Setting Station name;
			if(event.station!=null &&event.station.name!=null && !event.station.name.isEmpty() )
			{
				if(dotFlag)
					subTitleTextBuffer.append("・");
				subTitleTextBuffer.append(event.station.name);
			}
			
			subTitle.setText(subTitleTextBuffer.toString());
    	}
    	else
    	{
    		// A missing program leaves both text lines blank.
    		title.setText("");
    		subTitle.setText("");
    	}
    	
    	container.addView(view);
    	return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	/**
	 * Replaces the tile without calling notifyDataSetChanged, so the count and pages already built
	 * change only when the pager next asks for them.
	 */
	public void updateTvListingTileData(TVListingTile tile) {
		this.carouselTile =tile;	
	}

}
