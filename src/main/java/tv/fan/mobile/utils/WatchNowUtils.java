/*
 * Static helpers over WatchNowData: launching the first workable action of a source, filling the
 * FH_PROGRAM_KEY_1 placeholder from deep-link pairs, and reshaping maps of grouped entries. The
 * grouping methods change the lists in the given map in place and return that same map.
 * parseActions tries actions in order and stops once one starts an activity or shows a message; an
 * action that throws is logged and the next one is tried.
 */
package tv.fan.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import tv.fan.mobile.R;
import tv.fan.mobile.activities.DeepLinkDialogActivity;
import tv.fan.mobile.models.watchnow.Action;
import tv.fan.mobile.models.watchnow.KeyValuePair;
import tv.fan.mobile.models.watchnow.WatchNowData;

public class WatchNowUtils {
	
	/**
	 * Builds an intent per action type, then either starts it or wraps it for
	 * DeepLinkDialogActivity. Does nothing when the data or its action list is null.
	 */
	public static void parseActions(Context context, WatchNowData watchNowData, String contentTitle){
		
		if (watchNowData != null && watchNowData.actions != null) {
			List<Action> actions = watchNowData.actions;
			// Resolved once for all actions; it is an empty string when no deep-link pair carries
			// the placeholder name.
			String temp_url = replaceDeeplink("FH_PROGRAM_KEY_1", watchNowData.deepLinks);
			for (Action action : actions) {
				LogUtils.d("ACTION", "Actions: " + new Gson().toJson(action));
				Intent launch = null;
				boolean can_launch = false;
				boolean showDialogOnLaunch = false;
				String action_type = action.type;
				
				try {
					
					// An "na" action gets a bare intent with no view action or category, while
					// every other action gets a browsable view intent.
					if("na".equalsIgnoreCase(action.action)){
						launch = new Intent();
						LogUtils.d("ACTION", "No actions");
					}
					else{
						launch = new Intent(Intent.ACTION_VIEW);
						launch.addCategory(Intent.CATEGORY_BROWSABLE);
					}
					
					
					
					// A null type makes the string switch throw inside the try, so that action is
					// skipped and the next one tried. Unknown types leave can_launch false and
					// fall through to the next action.
					switch (action_type) {
						// Launches the view intent with no data set on it.
						case "web_pop":
							can_launch = true;
							break;

						case "web":
							String url = action.url.replace("FH_PROGRAM_KEY_1", temp_url);
							launch.setData(Uri.parse(url));
							can_launch = true;					
							break;
							
						case "stream":
							url = action.url.replace("FH_PROGRAM_KEY_1", temp_url);
							launch.setData(Uri.parse(url));
							can_launch = true;					
							break;
							
						// Returns at once, so no later action is tried after a message is shown.
						case "message":
							DialogUtils.showAlertDialog(context, action.title, action.text);
							return;
							
						// With a URL, the dialog is shown only for non-deep-link actions. Without
						// one, the package's launch intent is used and the dialog is always
						// wanted; if the package has no launch intent the result is null and the
						// next action is tried.
						case "app":
							showDialogOnLaunch = !action.isDeepLink;
							if(action.url == null || action.url.isEmpty()){
								showDialogOnLaunch = true;
								launch = context.getPackageManager().getLaunchIntentForPackage(action.packageName);
								if(launch != null){
									can_launch = true;
								}
								
							}
							else{
									String appKey = temp_url;
									// For source id 263 only the last path segment of the key is
									// used, and only when it is all digits: "a/b/12345" gives
									// "12345", while "a/b/x12" keeps the full value.
									if(watchNowData.sourceId.equalsIgnoreCase("263")){
										try {
											String newId = temp_url.substring(temp_url.lastIndexOf("/") + 1 );
											if(newId.matches("[0-9]+"))  
												appKey = newId;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									
									url = action.url.replace("FH_PROGRAM_KEY_1", appKey);
									
									launch.setData(Uri.parse(url));
									
									LogUtils.d("ACTION", "Actions URL: " + url);
									
									// Pinning the package makes only that app resolve the URL.
									if(action.packageName != null && !action.packageName.isEmpty()){
										launch.setPackage(action.packageName);
									}
									
									can_launch = true;
									
							}
							break;				
						}//Switch
					
						if(can_launch){
								// The preference defaults to true when unset. The launch intent
								// travels inside ShallowLinkDialogData as JSON under
								// "content_data" instead of being started here.
								if(showDialogOnLaunch && SharedPrefUtils.getBool("show_shallow_link_dialog", true)){
									Intent dialogLaunch = new Intent(context, DeepLinkDialogActivity.class);

									ShallowLinkDialogData shallowData = new ShallowLinkDialogData();
									shallowData.watchNowData = watchNowData;
									shallowData.contentTitle = contentTitle;
									shallowData.launchIntent = launch;
									dialogLaunch.putExtra("content_data", new Gson().toJson(shallowData, ShallowLinkDialogData.class));
									context.startActivity(dialogLaunch);
								}
								else{
								context.startActivity(launch);
								}
							// Stops after the first launched action, so later actions are
							// fallbacks only.
							return;						
						}
					}//Try
					catch (Exception e) {
						// Any failure, including ActivityNotFoundException from startActivity,
						// abandons only this action and the loop moves on.
						LogUtils.d("ACTIONS", "Action Failed. Trying next");
						e.printStackTrace();
					}
				}//For
		}//If
	}

	/**
	 * Returns the value of the last pair whose name matches ignoring case, because the loop never
	 * breaks: pairs ("fh_program_key_1","a") and ("FH_PROGRAM_KEY_1","b") give "b". Returns ""
	 * when nothing matches.
	 */
	public static String replaceDeeplink(String name, List<KeyValuePair> key_pair){
		String link = "";

		for (KeyValuePair current_pair : key_pair) {
			if(current_pair.name.equalsIgnoreCase(name))
				link = current_pair.value;
		}


		return link;
	}
	
	public static LinkedHashMap<String, ArrayList<WatchNowData>> removeEmptyGroups(LinkedHashMap<String, ArrayList<WatchNowData>> groupedWatchNowData) {
		try {
			// Removing through the key iterator drops the map entry without a
			// ConcurrentModificationException. A null group list throws and ends the sweep,
			// leaving later keys unchecked.
			Iterator<String> keys = groupedWatchNowData.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				
				if (groupedWatchNowData.get(key).size() == 0) {
					keys.remove();
				}
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return groupedWatchNowData;
	}
	
	/**
	 * Collapses each non-Internal entry with later entries of the same sourceId (case-insensitive)
	 * into one entry, preferring HD and then the lower price. Example: SD at 3.99 followed by HD
	 * at 5.99 keeps the HD fields. HD followed by SD simply drops the SD one. Two SD entries at
	 * 3.99 and 2.99 keep 2.99.
	 */
	public static LinkedHashMap<String, ArrayList<WatchNowData>> mergePrices(LinkedHashMap<String, ArrayList<WatchNowData>> groupedWatchNowData) {
		List<String> keys = new ArrayList<>(groupedWatchNowData.keySet());
		for (String key : keys) {
			ArrayList<WatchNowData> watchNowList = groupedWatchNowData.get(key);
			for (int i = 0; i < watchNowList.size(); i++) {
				
				WatchNowData source = watchNowList.get(i);
				if("Internal".equalsIgnoreCase(source.displayType))
					continue;

				// 720 pixels or more marks an entry as HD; the flag is only ever set here, never
				// cleared.
				if(source.resolutionPixels >= 720)
					source.isHdResolution = true;
								
				int j = i + 1;
				while (j < watchNowList.size()) {
					WatchNowData target = watchNowList.get(j);
					if (source.sourceId.equalsIgnoreCase(target.sourceId)) {
						if("Internal".equalsIgnoreCase(target.displayType)){
							j++;
							continue;
						}
						
						if(target.resolutionPixels >= 720)
							target.isHdResolution = true;
						
						if(source.isHdResolution != target.isHdResolution){
							//prefer the HD entry over the SD one
							if(!source.isHdResolution && target.isHdResolution){
								source.price = target.price;
								source.actions = target.actions;
								source.displayOptions = target.displayOptions;
								source.displayedPrice = target.displayedPrice;
								source.resolution = target.resolution;
								source.resolutionPixels = target.resolutionPixels;
								source.isHdResolution = target.isHdResolution;
								source.hasMultiplePrices = true;
							}
						}
						else if(source.price.amount > target.price.amount){
							source.price = target.price;
							source.actions = target.actions;
							source.displayOptions = target.displayOptions;
							source.displayedPrice = target.displayedPrice;
							source.resolution = target.resolution;
							source.resolutionPixels = target.resolutionPixels;
							source.isHdResolution = target.isHdResolution;
							source.hasMultiplePrices = true;								
						}
						// The matched target is always removed, whether or not its fields were
						// copied. The scan then restarts just after source, because the removal
						// shifts later entries down.
						watchNowList.remove(j);
						j = i + 1;						
					} else {
						j++;
					}
				}
			}
		}
		
		
		
		return groupedWatchNowData;
	}



    /**
     * Unlike mergePrices, entries of different resolution stay separate, and only same-resolution
     * duplicates collapse to the cheapest. Example: one source at SD 2.99, SD 1.99 and HD 4.99
     * leaves SD 1.99 with hasMultiplePrices set, plus HD 4.99.
     */
    public static LinkedHashMap<String, ArrayList<WatchNowData>> mergeCdpPrices(LinkedHashMap<String, ArrayList<WatchNowData>> groupedWatchNowData) {
        List<String> keys = new ArrayList<>(groupedWatchNowData.keySet());
        for (String key : keys) {
            ArrayList<WatchNowData> watchNowList = groupedWatchNowData.get(key);
            for (int i = 0; i < watchNowList.size(); i++) {

                WatchNowData source = watchNowList.get(i);
                if("Internal".equalsIgnoreCase(source.displayType))
                    continue;

                if(source.resolutionPixels >= 720)
                    source.isHdResolution = true;

                int j = i + 1;
                while (j < watchNowList.size()) {
                    WatchNowData target = watchNowList.get(j);
                    if (source.sourceId.equalsIgnoreCase(target.sourceId)) {
                        if("Internal".equalsIgnoreCase(target.displayType)){
                            j++;
                            continue;
                        }

                        if(target.resolutionPixels >= 720)
                            target.isHdResolution = true;

                        //only entries of the same resolution are merged, keeping the cheaper one
                        if(source.isHdResolution == target.isHdResolution){
                            // Set for every same-resolution merge, even when the source was
                            // already the cheaper entry.
                            source.hasMultiplePrices = true;
                            if(source.price.amount > target.price.amount){
                                source.price = target.price;
                                source.actions = target.actions;
                                source.displayOptions = target.displayOptions;
                                source.displayedPrice = target.displayedPrice;
                                source.resolution = target.resolution;
                                source.resolutionPixels = target.resolutionPixels;
                                source.isHdResolution = target.isHdResolution;
                            }

                            watchNowList.remove(j);
                            j = i + 1;
                        } else {
                            j++;
                        }

                    } else {
                        j++;
                    }
                }
            }
        }



        return groupedWatchNowData;
    }
	
	/**
	 * Internal entries sharing a parentGroupName (case-insensitive) are replaced by one wrapper
	 * copied from the first. The wrapper's nested list holds copies of every member, its action
	 * label is the play string, and its HD flag is false.
	 */
	public static LinkedHashMap<String, ArrayList<WatchNowData>> mergeInternalSources(LinkedHashMap<String, ArrayList<WatchNowData>> groupedWatchNowData) {
		List<String> keys = new ArrayList<>(groupedWatchNowData.keySet());
		for (String key : keys) {
			List<WatchNowData> watchNowList = groupedWatchNowData.get(key);
			for (int i = 0; i < watchNowList.size(); i++) {
				
				WatchNowData source = watchNowList.get(i);
				if("Internal".equalsIgnoreCase(source.displayType)){
								
					int j = i + 1;
					while (j < watchNowList.size()) {
						WatchNowData target = watchNowList.get(j);
						if("Internal".equalsIgnoreCase(target.displayType)){
							if (source.displayOptions.parentGroupName.equalsIgnoreCase(target.displayOptions.parentGroupName)) {						
								// The first match builds the wrapper and puts it at position i.
								// Later matches see the non-null list and are just appended.
								if (source.internalWatchNowSourceList == null) {
									WatchNowData internalSourceWatchNowData = new WatchNowData(source);
									internalSourceWatchNowData.displayOptions.actionLabel = ResourceUtils.getString(R.string.play);
									internalSourceWatchNowData.isHdResolution=false;
									internalSourceWatchNowData.internalWatchNowSourceList = new ArrayList<>();
									internalSourceWatchNowData.internalWatchNowSourceList.add(new WatchNowData(source));
									internalSourceWatchNowData.internalWatchNowSourceList.add(new WatchNowData(target));
									watchNowList.remove(i);
									watchNowList.add(i, internalSourceWatchNowData);
									// Re-read so that later matches append to the wrapper rather
									// than to the replaced original.
									source = watchNowList.get(i);
									
								} else {
									source.internalWatchNowSourceList.add(new WatchNowData(target));
								}
								watchNowList.remove(j);
								j = i + 1;
							} else {
								j++;
							}
						} else {
							j++;
						}
					}
				}
			}
		}
		return groupedWatchNowData;
	}	
	
	/**
	 * Takes the first deep-link action's URL with the placeholder filled in. Returns null when no
	 * action is a deep link.
	 */
	public static String getVoDUrl(WatchNowData watchNowData){
		String url = null;
		String temp_url = replaceDeeplink("FH_PROGRAM_KEY_1", watchNowData.deepLinks);
		
		for (Action action : watchNowData.actions) {
			if(action.isDeepLink){
				url = action.url.replace("FH_PROGRAM_KEY_1", temp_url);
				break;
			}
		}
		
		return url;
	}

	/**
	 * True only when the single displayed entry is Internal and, if it has nested sources, every
	 * one is flagged a series with no episodes. Nested flags [true, false] give false. Without
	 * nested sources, the entry's own flag decides.
	 */
	public static boolean isSeriesWithNoEpisodes(WatchNowData data, int totalWatchNowCount){
		boolean isSeriesWithNoEpisodes = false;
		if(data != null && 1 == totalWatchNowCount && "Internal".equalsIgnoreCase(data.displayType)){
			if(data.internalWatchNowSourceList != null && !data.internalWatchNowSourceList.isEmpty()){
				for (int i = 0; i < data.internalWatchNowSourceList.size(); i++){
					WatchNowData currData = data.internalWatchNowSourceList.get(i);
					if(currData.onTvListItem != null && currData.onTvListItem.isSeriesWithNoEpisodes){
						isSeriesWithNoEpisodes = true;
					}
					else{
						isSeriesWithNoEpisodes = false;
						break;
					}
				}
			}
			else if(data.onTvListItem != null && data.onTvListItem.isSeriesWithNoEpisodes){
				isSeriesWithNoEpisodes = true;
			}
		}
		return isSeriesWithNoEpisodes;
	}

	/**
	 * Payload serialized with Gson for DeepLinkDialogActivity, carrying the intent to launch and
	 * the context it was chosen in.
	 */
	public static class ShallowLinkDialogData {
		public Intent launchIntent;
		public String contentTitle;
		public WatchNowData watchNowData;
	}
}
