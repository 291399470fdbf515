/*
 * Builds Mixpanel analytics events for user actions across the app's screens and sends them
 * through one shared MixpanelAPI client. Callers get the singleton through getsInstance, which
 * picks the debug or release project token by build type and creates the client that every
 * tracking method uses. Each tracking method starts from a fresh property object that
 * getMixPanelData fills with device and sign-in details. It then adds screen-specific keys such as
 * Event Name, Location and the Item fields, and calls track. In most methods the property building
 * sits inside a try whose catch only prints the stack trace, so a failure part way still sends the
 * event with the keys added so far.
 */
package tv.fan.mobile.utils;

import android.os.Build;

import com.google.gson.Gson;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.R;
import tv.fan.mobile.constants.Constants;
import tv.fan.mobile.models.browse.Tile;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.cdp.CastCrew;
import tv.fan.mobile.models.cdp.Clips;
import tv.fan.mobile.models.episode.EpisodeListObject;
import tv.fan.mobile.models.episode.NewListObject;
import tv.fan.mobile.models.episode.Season;
import tv.fan.mobile.models.episode.SeasonDetailData;
import tv.fan.mobile.models.mylist.UserList;
import tv.fan.mobile.models.ontv.OnTvEvents;
import tv.fan.mobile.models.ontv.OnTvListItem;
import tv.fan.mobile.models.ontv.TVListing.TVListingData;
import tv.fan.mobile.models.season.SeasonListObject;
import tv.fan.mobile.models.userconfiguration.UserConfiguration;
import tv.fan.mobile.models.watchnow.WatchNowData;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;

/**
 * Holds no per-event state; the only shared state is the singleton and the static client, both
 * assigned once in getsInstance and never cleared.
 */
public class MixPanel {

    private static MixPanel sInstance;
    /**
     * Static so the single instance and the client share one lifetime. Because the private
     * constructor leaves getsInstance as the only way to reach an instance, the client is always
     * assigned before any tracking method can run.
     */
    private static MixpanelAPI mMixpanelApi;

    /**
     * Private so that instances come only from getsInstance, which also creates the client.
     */
    private MixPanel(){

    }

    /**
     * Synchronized so two threads calling at once cannot both see a null instance and create two
     * clients. On the first call, QA builds use the debug token resource and every other build
     * uses the release token, so events land in whichever project that token names.
     */
    public static synchronized MixPanel getsInstance() {
        if (sInstance == null) {
            sInstance = new MixPanel();
            if (FanTv.isQABuild()) {
                mMixpanelApi = MixpanelAPI.getInstance(FanTv.getAppContext(), ResourceUtils.getString(R.string.mixpanel_token_debug));
            } else {
                mMixpanelApi = MixpanelAPI.getInstance(FanTv.getAppContext(), ResourceUtils.getString(R.string.mixpanel_token_release));
            }
        }
        return sInstance;
    }

    /**
     * Clears the super properties registered with the client, then identifies as a random UUID.
     * Later events are therefore counted under a new anonymous distinct id instead of the previous
     * one.
     */
    public void resetUser() {
        mMixpanelApi.clearSuperProperties();
        mMixpanelApi.identify(UUID.randomUUID().toString());
    }

    /**
     * Points both the event stream and the People profile at the configuration's analytics ID; the
     * client identifies these separately, which is why there are two identify calls. Only QA
     * builds also push a name and email to the profile.
     */
    public void updateAnalyticsId(UserConfiguration userConfiguration) {
        mMixpanelApi.identify(userConfiguration.analyticsId);
        mMixpanelApi.getPeople().identify(userConfiguration.analyticsId);
        if (FanTv.isQABuild()) {
            JSONObject props = new JSONObject();
            try {
                // The display name is the first name alone, or first and last name joined by one
                // space when a last name is present.
                String name = userConfiguration.firstName;
                if (userConfiguration.lastName != null) {
                    name = name + " " + userConfiguration.lastName;
                }
                props.put("$name", name);
                props.put("$email", userConfiguration.email);
                mMixpanelApi.getPeople().set(props);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the client to send its queued events and profile updates now, instead of waiting for
     * its own schedule.
     */
    public void flush() {
        mMixpanelApi.flush();
    }

    /**
     * Records an app launch with the caller's trigger and a First Time flag; Location is always
     * None.
     */
    public void trackLaunch(String trigger) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Launch");
            mixPanelData.put("Trigger", trigger);
            mixPanelData.put("Location", "None");

            // The first_time preference defaults to true when absent, so the very first launch
            // reports Yes and immediately stores false, and every later launch reports No. The
            // flag is written before track runs, so it flips even if this event is never
            // delivered.
            if (SharedPrefUtils.getBool("first_time", true)) {
                mixPanelData.put("First Time", "Yes");
                SharedPrefUtils.updateBool("first_time", false);
            } else {
                mixPanelData.put("First Time", "No");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Launch", mixPanelData);
    }

    /**
     * Resume events carry only the base properties plus a fixed user trigger; unlike Launch, they
     * have no Event Name or Location key.
     */
    public void trackResume() {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Trigger", "user");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Resume", mixPanelData);
    }

    /**
     * The event name decides the payload's shape: names containing List Select describe a whole
     * list, and any other name describes one item at a position in the row.
     */
    public void trackBrowse(String eventName, Tile tile, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Browse");
            // This is a substring test, so any event name that contains List Select, with other
            // words around it, also takes the list branch.
            if (eventName.contains("List Select")) {
                //Tile Selection
                mixPanelData.put("List Name", tile.title);
                mixPanelData.put("List ID", tile.id);
                mixPanelData.put("List Type", "Editorial");
                // The list branch uses the plural labels, so an item type of tv/series gives Shows
                // here, while the item branch below gives Show for the same type.
                mixPanelData.put("Item Type", getItemTypeForList(tile.item.type));
            } else {
                mixPanelData.put("Item Type", getItemType(tile.item.type));
                mixPanelData.put("Item Name", tile.title);
                mixPanelData.put("Item ID", tile.id);
                // Positions arrive zero-based and are reported one-based: the first tile, at
                // position 0, is sent as 1.
                mixPanelData.put("Item Position", position + 1);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Sends an Item Select for content inside an editorial list. The List fields come from the
     * enclosing tile, and the Item fields come from the selected content's details, with ID and
     * title read from its tileData.
     */
    public void trackTileDetails(Tile tile, TileDetails tileData, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            //Tile Details
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Location", "Browse");
            //Tile Data
            mixPanelData.put("List Title", tile.title);
            mixPanelData.put("List ID", tile.id);
            mixPanelData.put("List Type", "Editorial");
            //Content Details
            mixPanelData.put("Item Type", getItemType(tileData.type));
            mixPanelData.put("Item Name", tileData.tileData.title);
            mixPanelData.put("Item ID", tileData.tileData.id);
            mixPanelData.put("Item Position", position + 1);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * Records a switch between list layouts; view, location and list type come from the caller,
     * and list title and ID come from the tile. If tile is null, the exception is caught and List
     * Title, List ID and List Type are all missing, because List Type is added after the other
     * two.
     */
    public void trackListViewType(String viewType, String location, String listType, Tile tile) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "List Layout Toggle");
            mixPanelData.put("Location", location);
            mixPanelData.put("View", viewType);
            mixPanelData.put("List Title", tile.title);
            mixPanelData.put("List ID", tile.id);
            mixPanelData.put("List Type", listType);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("List Layout Toggle", mixPanelData);
    }

    public void trackWatchListChange(String eventName, String listName, String location, String trigger, TileDetails tileDetails) {
        String value;
        if (listName.equalsIgnoreCase("I'm a Fan")) {
            value = "I'm a Fan";
        } else if (listName.equalsIgnoreCase("Watch List")) {
            value = "WatchList";
        } else {
            value = "Custom List";
        }

        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            // A null trigger leaves the Trigger key out instead of writing it.
            if (trigger != null ) {
                mixPanelData.put("Trigger", trigger);
            }
            mixPanelData.put("Location", location);
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            // Item ID comes from the details object itself, while Item Name comes from its nested
            // tileData.
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Item Type", getItemType(tileDetails.type));
            mixPanelData.put("List Type", value);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Only the List Privacy Toggle event, matched ignoring case, carries a Value of Private or
     * Public; for any other event name, isPrivate has no effect.
     */
    public void trackCreateList(String eventName, boolean isPrivate) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            if (eventName.equalsIgnoreCase("List Privacy Toggle")) {
                if (isPrivate) {
                    mixPanelData.put("Value", "Private");
                } else {
                    mixPanelData.put("Value", "Public");
                }
            }
            mixPanelData.put("Location", "Create List");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * General event for the content details page: Location is fixed to CDP, and the item type is
     * mapped to Show or Movie by getItemType.
     */
    public void trackCDPEvents(String eventName, String trigger, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            if (trigger != null ) {
                mixPanelData.put("Trigger", trigger);
            }
            mixPanelData.put("Location", "CDP");
            
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Item Type", getItemType(tileDetails.type));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * The item fields come straight from the listing item, with Item Type fixed to Episode and the
     * trigger always written.
     */
    public void trackOnTVEpisodeEvent(OnTvListItem onTvListItem, String trigger) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "On TV Episode");
            mixPanelData.put("Trigger", trigger);
            mixPanelData.put("Location", "CDP");

            mixPanelData.put("Item Name", onTvListItem.title);
            mixPanelData.put("Item ID", onTvListItem.id);
            mixPanelData.put("Item Type", "Episode");
            mixPanelData.put("Episode Number", onTvListItem.episodeNumber);
            mixPanelData.put("Season Number", onTvListItem.seasonNumber);
            mixPanelData.put("Episode ID", onTvListItem.episodeId);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("On TV Episode", mixPanelData);
    }

    /**
     * One of three overloads with this name; this one describes a single episode from its detail
     * data and reaches the season through the nested season object. Value is added only when
     * non-null, so callers pass null for events that have no value.
     */
    public void trackEpisodeGuideEvents(String eventName, SeasonDetailData seasonDetailData, String value) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "CDP");
            mixPanelData.put("Item Type", "Episode");
            mixPanelData.put("Season Number", seasonDetailData.season.seasonNumber);
            mixPanelData.put("Season ID", seasonDetailData.season.id);
            mixPanelData.put("Episode ID", seasonDetailData.id);
            mixPanelData.put("Episode Number", seasonDetailData.episodeNumber);
            mixPanelData.put("Episode Name", seasonDetailData.title);

            if (value != null) {
                mixPanelData.put("Value", value);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);

    }

    /**
     * Reported as a Select WatchNow Service event from the CDP cover page. Without clips, only the
     * item fields are sent.
     */
    public void trackPlayTrailerEvents(Clips clips, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Select WatchNow Service");
            mixPanelData.put("Trigger", "CDP Cover Page");
            mixPanelData.put("Location", "CDP");
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Item Type", getItemType(tileDetails.type));

            if (clips != null) {
                mixPanelData.put("Service Name", clips.sourceName);
                mixPanelData.put("Service Type", "Clip");
                // The price text is the currency lookup result joined directly to the amount, with
                // no separator. If clipPrice is null, the exception is caught after Service Name
                // and Service Type were added, so the event goes out without a price.
                String newAmount = Constants.MY_CURRENCIES.get(clips.clipPrice.currency) + clips.clipPrice.amount;
                mixPanelData.put("Service Item Price", newAmount);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Select WatchNow Service", mixPanelData);
    }

    /**
     * Covers two cases in TV Listings. With event details, the payload gets a timeslot and program
     * fields. Without them, it gets the filter type as List Name, the filter as Item Type and the
     * position.
     */
    public void trackTVListingEvent(String eventName, String filter, OnTvEvents eventDetails, String filterType, int position, String seasonNumber) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Location", "TV Listings");
            mixPanelData.put("Event Name", eventName);
            // The seasonNumber argument is stored under the Season ID key when given.
            if (seasonNumber != null) {
                mixPanelData.put("Season ID", seasonNumber);
            }
            if(eventDetails != null) {
                // DateHelper turns the event's start and end times into a timeslot label, with its
                // flag argument set to false.
                String segmentValue = DateHelper.getTimeSlotForCarousel(eventDetails.eventStartTime ,eventDetails.eventEndTime, false);
                mixPanelData.put("Timeslot", segmentValue);
                // Passing false makes the helper add the carousel position. The filter doubles as
                // the section that picks Movie or Show when the program has no usable link.
                addProgramInfoForTVListing(eventDetails, mixPanelData, false, filter);
            } else {
                mixPanelData.put("List Name", filterType);
                mixPanelData.put("Item Type", filter);
                // This position is sent as given, without the one added in most other methods
                // here.
                mixPanelData.put("Item Position", position);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Overload for filter changes on the listings screen; it records only the filter on top of the
     * base properties.
     */
    public void trackTVListingEvent(String eventName, String filter) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Location", "TV Listings");
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Filter", filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Timeline variant: the program sits inside the listing data's onTvEvents, and the listing's
     * numeric type picks a Treatment label.
     */
    public void trackTVListingTimelineEvent(String eventName, String section, String filter, TVListingData eventDetails, String seasonNumber) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Location", "TV Listings Timeline");
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Genre", filter);

            // There is no null check here, so listing data without onTvEvents throws and the
            // exception is caught. The event then carries only Location, Event Name and Genre
            // beyond the base keys.
            String segmentValue = DateHelper.getTimeSlotForCarousel(eventDetails.onTvEvents.eventStartTime, eventDetails.onTvEvents.eventEndTime, false);
            mixPanelData.put("Timeslot", segmentValue);
            if (seasonNumber != null) {
                mixPanelData.put("Season ID", seasonNumber);
            }
            // Type 2 maps to Standard and 3 maps to WatchList; any other value adds no Treatment
            // key.
            switch (eventDetails.type) {
                case 2:
                    mixPanelData.put("Treatment", "Standard");
                    break;
                case 3:
                    mixPanelData.put("Treatment", "WatchList");
                    break;
            }
            // Passing true makes the helper skip Item Position for timeline rows.
            addProgramInfoForTVListing(eventDetails.onTvEvents, mixPanelData, true, section);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Adds the station, TMS and item fields for a listing program, choosing Item Type and Item ID
     * from the program's link. A films link with a positive ID gives Movie. A tv/series link with
     * a positive ID gives Show with episode fields when the episode has its own positive link, and
     * otherwise Series with the series ID. Anything else falls back to the section: Movies gives
     * Movie, and every other section gives Show, with no Item ID.
     */
    private void addProgramInfoForTVListing(OnTvEvents eventDetails, JSONObject mixPanelData, boolean isTlEvent, String section) {
        try {
            if (!isTlEvent) {
                mixPanelData.put("Item Position", eventDetails.carouselPagePosition);
            }
            mixPanelData.put("TMS Station", eventDetails.station.name);
            mixPanelData.put("TMS Id", eventDetails.tmsId);
            // Set from the program title first; the episode branch below overwrites it with the
            // episode title.
            mixPanelData.put("Item Name", eventDetails.program.title);
            //Program Details
            if ("films".equals(eventDetails.program.fhLink.fhType) && eventDetails.program.fhLink.fhId > 0) {
                mixPanelData.put("Item ID", eventDetails.program.fhLink.fhId);
                mixPanelData.put("Item Type", "Movie");
            } else if ("tv/series".equals(eventDetails.program.fhLink.fhType) && eventDetails.program.fhLink.fhId > 0) {
                if (eventDetails.program.onEpisodeInfo != null && eventDetails.program.onEpisodeInfo.fhLink != null && eventDetails.program.onEpisodeInfo.fhLink.fhId > 0) {
                    mixPanelData.put("Item Name", eventDetails.program.onEpisodeInfo.title);
                    mixPanelData.put("Episode Number", eventDetails.program.onEpisodeInfo.episodeNumber);
                    mixPanelData.put("Season Number", eventDetails.program.onEpisodeInfo.seasonNumber);
                    mixPanelData.put("Item ID", eventDetails.program.onEpisodeInfo.fhLink.fhId);
                    mixPanelData.put("Item Type", "Show");
                } else {
                    mixPanelData.put("Item ID", eventDetails.program.fhLink.fhId);
                    mixPanelData.put("Item Type", "Series");
                }
            } else if (section.equals("Movies")) {
                mixPanelData.put("Item Type", "Movie");
            } else {
                mixPanelData.put("Item Type", "Show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item Type is always Episode, but the detail keys depend on the content type. A type
     * containing tv/episode gets season and episode keys; any other type gets only Item Name and
     * Item ID.
     */
    public void trackEDPEvents(String eventName, String trigger, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            if (trigger != null ) {
                mixPanelData.put("Trigger", trigger);
            }
            mixPanelData.put("Location", "Episode CDP");

            mixPanelData.put("Item Type", "Episode");
            if (tileDetails.type.contains("tv/episode")) {
                mixPanelData.put("Season Number", tileDetails.tileData.season.seasonNumber);
                mixPanelData.put("Season ID", tileDetails.tileData.season.id);
                mixPanelData.put("Episode Name", tileDetails.tileData.title);
                mixPanelData.put("Episode ID", tileDetails.id);
                mixPanelData.put("Episode Number", tileDetails.tileData.episodeNumber);
            } else {
                mixPanelData.put("Item Name", tileDetails.tileData.title);
                mixPanelData.put("Item ID", tileDetails.id);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Fan toggles from the person page; the name and ID are passed in directly instead of being
     * read from a details object.
     */
    public void trackImAFanChange(String eventName, String name, int id) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "PDP");
            mixPanelData.put("Item Name", name);
            mixPanelData.put("Item ID", id);
            mixPanelData.put("Item Type", "Person");
            mixPanelData.put("List Type", "I'm a Fan");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Same fields as trackCDPEvents, but fixed to the PDP location. The trigger is always written,
     * and a null trigger stores no key.
     */
    public void trackBioDetails(String eventName, TileDetails tileDetails, String trigger) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Item Type", getItemType(tileDetails.type));
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Trigger", trigger);
            mixPanelData.put("Location", "PDP");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Any non-null type, whatever its text, records Item Type as Photo; a null type leaves Item
     * Type out.
     */
    public void trackBioEvents(String event, String name, int id, String type) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", event);
            if (type != null) {
                mixPanelData.put("Item Type", "Photo");
            }
            mixPanelData.put("Item Name", name);
            mixPanelData.put("Item ID", id);
            mixPanelData.put("Location", "PDP");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(event, mixPanelData);
    }

    /**
     * The trigger follows the mapped item type: Movie reports Similar Movies and Show reports
     * Similar Shows. For example, a type of tv/series maps to Show and so to Similar Shows.
     */
    public void trackSimilarContent(TileDetails tileDetails, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            String itemType =  getItemType(tileDetails.type);
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Item Type", itemType);
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Item Position", position+1);
            if (itemType.equalsIgnoreCase("Movie")) {
                mixPanelData.put("Trigger", "Similar Movies");
            } else {
                mixPanelData.put("Trigger", "Similar Shows");
            }
            mixPanelData.put("Location", "CDP");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * Backdrop images count as Photo items on the CDP. The item name and ID belong to the content
     * that owns the backdrops, and the position is one-based.
     */
    public void trackBackdrops(int position, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Item Position", position+ 1);
            mixPanelData.put("Location", "CDP");
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.id);
            mixPanelData.put("Item Type", "Photo");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * Cast and crew selections use the person's own name and ID, with the location supplied by the
     * caller.
     */
    public void trackPerson(CastCrew castCrew, int position, String location) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Item Type", "Person");
            mixPanelData.put("Item Name", castCrew.personName);
            mixPanelData.put("Item ID", castCrew.personId);
            mixPanelData.put("Item Position", position + 1);
            mixPanelData.put("Location", location);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * Clip selections use the clip's source ID as Item ID and carry no Location key.
     */
    public void trackClips(Clips clips, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Item Type", "Clip");
            mixPanelData.put("Item Name", clips.clipInfo.title);
            mixPanelData.put("Item ID", clips.sourceId);
            mixPanelData.put("Item Position", position + 1);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * The season ID is sent twice, as Season ID and as Item ID; there is no Item Name or Location.
     */
    public void trackSeason(SeasonListObject season, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Item Type", "Season");
            mixPanelData.put("Season Number", season.seasonNumber);
            mixPanelData.put("Season ID", season.id);
            mixPanelData.put("Item ID", season.id);
            mixPanelData.put("Item Position", position + 1);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * Episode guide overload: only the season is described, read from the list's header details,
     * with an optional Value as in the episode overload.
     */
    public void trackEpisodeGuideEvents(String eventName, EpisodeListObject episodeListObject, String value) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Episode Guide");
            mixPanelData.put("Season ID", episodeListObject.headerDetails.seasonId);
            mixPanelData.put("Season Number", episodeListObject.headerDetails.seasonNumber);
            if (value != null) {
                mixPanelData.put("Value", value);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Player overload: the season plus a series name from the caller, with Location fixed to
     * Player. The compiler picks among the three overloads by the second argument's type, so a
     * bare null literal in that position does not compile.
     */
    public void trackEpisodeGuideEvents(String eventName, Season season, String seriesName) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Player");
            mixPanelData.put("Season ID", season.id);
            mixPanelData.put("Season Number", season.seasonNumber);
            mixPanelData.put("Series Name", seriesName);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * The series ID and name both come from tileData and are stored under the Series id and Series
     * Name keys.
     */
    public void trackSeriesDetailsEvenets(String eventName, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Player");
            mixPanelData.put("Series id", tileDetails.tileData.id);
            mixPanelData.put("Series Name", tileDetails.tileData.title);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Player filter event whose only item-specific key is the filter type.
     */
    public void trackOnNowListingFilter(String eventName, String type) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Player");
            mixPanelData.put("Filter Type", type);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Genre form of the player filter event, which adds the sub-filter alongside the filter type.
     */
    public void trackOnNowListingGenreFilter(String eventName, String type, String subType) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Player");
            mixPanelData.put("Filter Type", type);
            mixPanelData.put("Sub Filter Type", subType);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);

    }

    /**
     * The button name serves as both the tracked event name and the Event Name property.
     */
    public void trackPlayerButtons(String name) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", name);
            mixPanelData.put("Location", "Player");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(name, mixPanelData);
    }

    /**
     * Seen toggles from the episode guide list: true reports Seen and false reports Unseen. The
     * payload uses the episode's own season and episode fields and a one-based position.
     */
    public void trackEpisodeListSeenEvents(NewListObject episodeData, boolean value, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Mark Seen");
            mixPanelData.put("Location", "Episode Guide");
            mixPanelData.put("Item Position", position + 1);
            mixPanelData.put("Item Name", episodeData.episodeName);
            mixPanelData.put("Item Type", "Episode");
            mixPanelData.put("Season ID", episodeData.seasonId);
            mixPanelData.put("Season Number", episodeData.seasonNumber);
            mixPanelData.put("Episode Number", episodeData.episodeNumber);
            mixPanelData.put("Episode ID", episodeData.id);
            if (value) {
                mixPanelData.put("Value", "Seen");
            } else {
                mixPanelData.put("Value", "Unseen");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Mark Seen", mixPanelData);
    }

    /**
     * The same Mark Seen event from the episode details page, reading the season through
     * tileData.season. A null season stops the payload after Item Type, so the event goes out
     * without episode fields or Value.
     */
    public void trackEpisodeSeenEvents(TileDetails tileDetails, boolean value) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Mark Seen");
            mixPanelData.put("Location", "Episode CDP");
            mixPanelData.put("Item Type", "Episode");
            mixPanelData.put("Season Number", tileDetails.tileData.season.seasonNumber);
            mixPanelData.put("Season ID", tileDetails.tileData.season.id);
            mixPanelData.put("Episode Name", tileDetails.tileData.title);
            mixPanelData.put("Episode ID", tileDetails.id);
            mixPanelData.put("Episode Number", tileDetails.tileData.episodeNumber);
            if (value) {
                mixPanelData.put("Value", "Seen");
            } else {
                mixPanelData.put("Value", "Unseen");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Mark Seen", mixPanelData);

    }

    /**
     * The episode ID is sent as both Item ID and Episode ID.
     */
    public void trackEpisodeList(NewListObject episodeDetails, int position) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Episode Select");
            mixPanelData.put("Item Type", "Episode");
            mixPanelData.put("Location", "Episode Guide");
            mixPanelData.put("Item ID", episodeDetails.id);
            mixPanelData.put("Season Number", episodeDetails.seasonNumber);
            mixPanelData.put("Season ID", episodeDetails.seasonId);
            mixPanelData.put("Episode ID", episodeDetails.id);
            mixPanelData.put("Episode Number", episodeDetails.episodeNumber);
            mixPanelData.put("Episode Name", episodeDetails.episodeName);
            mixPanelData.put("Item Position", position + 1);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Episode Select", mixPanelData);
    }

    /**
     * Records choosing a watch service for a piece of content. Season and episode keys are added
     * only for types containing tv, and Channel only when the service carries a listing item.
     */
    public void trackWatchNow(WatchNowData watchNowData, TileDetails tileDetails, String location, String trigger) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Select WatchNow Service");
            mixPanelData.put("Location", location);
            mixPanelData.put("Service Name", watchNowData.sourceName);
            mixPanelData.put("Item Name", tileDetails.tileData.title);
            mixPanelData.put("Item ID", tileDetails.tileData.id);

            if (trigger != null) {
                mixPanelData.put("Trigger", trigger);
            }

            // WordUtils.capitalize upper-cases the first letter of each space-separated word, so a
            // source type of rent is sent as Rent.
            mixPanelData.put("Service Type", WordUtils.capitalize(watchNowData.sourceType));

            // Empty prices are skipped along with null ones, so the key appears only when there is
            // text.
            if (watchNowData.displayedPrice != null && !watchNowData.displayedPrice.isEmpty()) {
                mixPanelData.put("Service Item Price", watchNowData.displayedPrice);
            }

            // Substring test, so any type containing tv takes this branch. The season pair is
            // skipped when tileData has no season, but the episode keys are still written.
            if (tileDetails.type.contains("tv")) {
                if (tileDetails.tileData.season != null) {
                    mixPanelData.put("Season Number", tileDetails.tileData.season.seasonNumber);
                    mixPanelData.put("Season ID", tileDetails.tileData.season.id);
                }

                mixPanelData.put("Episode ID", tileDetails.id);
                mixPanelData.put("Episode Number", tileDetails.tileData.episodeNumber);
                mixPanelData.put("Episode Name", tileDetails.tileData.title);
            }

            if (watchNowData.onTvListItem != null) {
                mixPanelData.put("Channel", watchNowData.onTvListItem.onTvStation.callSign);
            }

            // When the service has no name, the user's MSO from the stored configuration takes its
            // place. If that configuration cannot be read, the exception is caught and no Service
            // Name is sent.
            if (watchNowData.sourceName == null || watchNowData.sourceName.isEmpty()) {

                String userConfigJson = SharedPrefUtils.getString("user_configuration", "");
                Gson gson = new Gson();
                UserConfiguration userConfiguration = gson.fromJson(userConfigJson, UserConfiguration.class);
                mixPanelData.put("Service Name", userConfiguration.mso);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Select WatchNow Service", mixPanelData);
    }

    /**
     * Overload for live listings: the service name always comes from the stored configuration's
     * MSO, and the service type is the caller's onAir text. Episode fields are added only for a
     * link type containing tv that has episode info.
     */
    public void trackWatchNow(OnTvEvents onTvEvents, String location, String onAir) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Select WatchNow Service");
            String userConfigJson = SharedPrefUtils.getString("user_configuration", "");
            Gson gson = new Gson();
            // If parsing gives no configuration object, reading mso throws, and the catch leaves
            // only Event Name on top of the base properties.
            UserConfiguration userConfiguration = gson.fromJson(userConfigJson, UserConfiguration.class);
            mixPanelData.put("Service Name", userConfiguration.mso);
            mixPanelData.put("Service Type", onAir);
            mixPanelData.put("Location", location);

            mixPanelData.put("Item Name", onTvEvents.program.title);
            mixPanelData.put("Item ID", onTvEvents.program.fhLink.fhId);

            if (onTvEvents.program.fhLink.fhType.contains("tv") && onTvEvents.program.onEpisodeInfo != null) {
                mixPanelData.put("Season Number", onTvEvents.program.onEpisodeInfo.seasonNumber);
                mixPanelData.put("Episode Number", onTvEvents.program.onEpisodeInfo.episodeNumber);
                mixPanelData.put("Episode Name", onTvEvents.program.onEpisodeInfo.title);
            }

            if (onTvEvents != null) {
                mixPanelData.put("Channel", onTvEvents.station.callSign);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Select WatchNow Service", mixPanelData);
    }

    /**
     * Tab filter changes. The list fields are added only when a tile is given, and List Type here
     * is the tile's own type instead of a fixed label.
     */
    public void trackTabFilter(String name, String filter, String location, Tile tile) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", name);
            mixPanelData.put("Filter", filter);
            mixPanelData.put("Location", location);

            if (tile != null) {
                mixPanelData.put("List Title", tile.title);
                mixPanelData.put("List ID", tile.id);
                mixPanelData.put("List Type", tile.type);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(name, mixPanelData);
    }

    /**
     * Search events: the search type comes from callType, and the search term and item type are
     * each left out when null.
     */
    public void trackVeveoSearchEvent(String eventName, String callType, String location, String searchQuery, String itemType) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", location);
            mixPanelData.put("Search Type", callType);
            if (searchQuery != null) {
                mixPanelData.put("Search Term", searchQuery);
            }
            if (itemType != null) {
                mixPanelData.put("Item Type", itemType);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Search variant that also records the silence detection result and the transcript text; both
     * are always written, and a null value stores no key.
     */
    public void trackVeveoSearchEventWithSilenceDetection(String eventName, String callType, String location, String searchQuery, String silence, String transcriptText) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", location);
            mixPanelData.put("Search Type", callType);
            if (searchQuery != null) {
                mixPanelData.put("Search Term", searchQuery);
            }
            mixPanelData.put("Silence Detection", silence);
            mixPanelData.put("Text Recognition", transcriptText);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Fixed event for the search field gaining focus in the top bar; it carries no item data.
     */
    public void trackSearchClick() {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Search In Focus");
            mixPanelData.put("Location", "Top Bar");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Search In Focus", mixPanelData);
    }

    /**
     * The name comes from tileData.name for Person, Team, Tournament and Channel results, and from
     * tileData.title for everything else. The match is exact and case-sensitive.
     */
    public void trackSearchResults(String itemType, TileDetails tileDetails, int position, String searchResultTitle) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Location", "Search Results");
            mixPanelData.put("Search Type", searchResultTitle);
            mixPanelData.put("Item Type", itemType);
            if (itemType.equals("Person") || itemType.equals("Team") || itemType.equals("Tournament") || itemType.equals("Channel")) {
                mixPanelData.put("Item Name", tileDetails.tileData.name);
            } else {
                mixPanelData.put("Item Name", tileDetails.tileData.title);
            }
            // An ID of -1 drops the Item ID key, and the position below is sent as given.
            if (tileDetails.tileData.id != -1) {
                mixPanelData.put("Item ID", tileDetails.tileData.id);
            }
            mixPanelData.put("Item Position", position);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * List Title becomes WatchList for any title containing Watch List, while List Type is
     * computed from the unchanged title by getUserListType. List ID is the list's slug.
     */
    public void trackMyListEvent(String eventName, UserList list) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            String title = list.mTitle;
            if (title.contains("Watch List") ) {
                title = "WatchList";
            }
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "My Lists");
            mixPanelData.put("List Title", title);
            mixPanelData.put("List ID", list.mSlug);
            mixPanelData.put("List Type", getUserListType(list.mTitle));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    public void trackUserList(String title, int id, TileDetails tileData, int position) {
        JSONObject mixPanelData = getMixPanelData();
        String listType;
        if (title.contains("I'm a Fan")) {
            listType = title;
        } else if(title.contains("Watch List")) {
            listType = "WatchList";
        } else {
            listType = "Custom List";
        }
        try {
            mixPanelData.put("Event Name", "Item Select");
            mixPanelData.put("Location", "My Lists");
            mixPanelData.put("List Title", title);
            mixPanelData.put("List ID", id);
            mixPanelData.put("List Type", listType);
            mixPanelData.put("List Title", title);
            mixPanelData.put("Item Type", getItemType(tileData.type));
            mixPanelData.put("Item Name", tileData.tileData.title);
            mixPanelData.put("Item ID", tileData.tileData.id);
            mixPanelData.put("Item Position", position + 1);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Item Select", mixPanelData);
    }

    /**
     * The caller supplies the list type label directly, unlike trackMyListEvent, which derives it
     * from the title.
     */
    public void trackEditUserList(UserList list, String listName) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Edit List");
            mixPanelData.put("Location", "My Lists");
            mixPanelData.put("List Title", list.mTitle);
            mixPanelData.put("List Type", listName);
            mixPanelData.put("List ID", list.mSlug);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Edit List", mixPanelData);
    }

    /**
     * Settings events take only an event name; Location is fixed to Settings.
     */
    public void trackSettingsEvent(String eventName) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Settings");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Overflow menu events take only an event name; Location is fixed to Overflow Menu.
     */
    public void trackOverflowEvent(String eventName) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", "Overflow Menu");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Success events set Status to Success. The authentication type and trigger are optional, and
     * the location comes from the caller.
     */
    public void trackAuthSuccessEvents(String eventName, String authType, String trigger, String location) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", location);
            if (authType != null) {
                mixPanelData.put("Authentication Type", authType);
            }
            if (trigger != null) {
                mixPanelData.put("Trigger", trigger);
            }

            mixPanelData.put("Status", "Success");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Fail events reuse the event name as the Location value. They always write the authentication
     * type and error type, and a null in either stores no key.
     */
    public void trackAuthFailEvents(String eventName, String authType, String trigger, String errorType) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", eventName);
            mixPanelData.put("Authentication Type", authType);
            if (trigger != null) {
                mixPanelData.put("Trigger", trigger);
            }
            mixPanelData.put("Error Type", errorType);
            mixPanelData.put("Status", "Fail");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * Cancelled authentication carries no Status key, only the location and an optional trigger.
     */
    public void trackAuthCancel(String eventName, String location, String trigger) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location", location);
            if (trigger != null) {
                mixPanelData.put("Trigger", trigger);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * The chosen menu entry's name is sent as Item Name under a fixed event name.
     */
    public void trackMainMenu(String name) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Main Menu Item Select");
            mixPanelData.put("Location", "Main Menu");
            mixPanelData.put("Item Name", name);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Main Menu Item Select", mixPanelData);
    }

    /**
     * The chosen lineup ID is sent under Lineup ID, which the base properties also use for
     * signed-in users; this put replaces that value.
     */
    public void trackLineUpSelection(String lineUpId) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Lineup Select");
            mixPanelData.put("Location", "Settings");
            mixPanelData.put("Lineup ID", lineUpId);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Lineup Select", mixPanelData);
    }

    /**
     * The timezone text is stored as Item Name under the Set timezone event.
     */
    public void trackTimeZone(String timeZone) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", "Set timezone");
            mixPanelData.put("Location", "Settings");
            mixPanelData.put("Item Name", timeZone);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Set timezone", mixPanelData);
    }

    /**
     * A null service name leaves Service Name out, and the checked state maps to On or Off.
     */
    public void trackMyServicesToggle(String eventName, String name, boolean isChecked) {
        JSONObject mixPanelData = getMixPanelData();
        try {
            mixPanelData.put("Event Name", eventName);
            mixPanelData.put("Location" , "Settings");
            if (name != null) {
                mixPanelData.put("Service Name", name);
            }
            if (isChecked) {
                mixPanelData.put("Value", "On");
            } else {
                mixPanelData.put("Value", "Off");
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track(eventName, mixPanelData);
    }

    /**
     * The ID and name are strings given by the caller. Episode keys are added only when
     * tileDetails is non-null and its type contains tv/episode; the null test comes first, so a
     * null tileDetails never reaches the type check.
     */
    public void trackShare(String trigger, String id, String name, TileDetails tileDetails) {
        JSONObject mixPanelData = getMixPanelData();
        try {

            mixPanelData.put("Event Name", "Share Item");
            mixPanelData.put("Location", "CDP");
            mixPanelData.put("Trigger", trigger);
            mixPanelData.put("Item Name", name);
            mixPanelData.put("Item ID", id);
            if (tileDetails != null && tileDetails.type.contains("tv/episode")) {
                mixPanelData.put("Season Number", tileDetails.tileData.season.seasonNumber);
                mixPanelData.put("Season ID", tileDetails.tileData.season.id);
                mixPanelData.put("Episode Name", tileDetails.tileData.title);
                mixPanelData.put("Episode ID", tileDetails.id);
                mixPanelData.put("Episode Number", tileDetails.tileData.episodeNumber);
            }

        }catch (Exception ex) {
            ex.printStackTrace();
        }
        mMixpanelApi.track("Share Item", mixPanelData);
    }

    /**
     * Creates a new property object on every call, so keys added for one event never carry into
     * another. Device keys are always attempted, and user keys depend on sign-in state.
     */
    private static JSONObject getMixPanelData() {
        JSONObject mixPanelData = new JSONObject();

        Gson gson = new Gson();
        // The stored configuration is parsed outside the try, so a malformed stored string throws
        // out to the calling tracking method before its own try begins.
        String userConfigJson = SharedPrefUtils.getString("user_configuration", "");
        UserConfiguration userConfiguration = gson.fromJson(userConfigJson, UserConfiguration.class);

        try {
            DeviceUtils deviceDetails = DeviceUtils.getInstance();
            mixPanelData.put("Platform", deviceDetails.getDevicePlatform());
            mixPanelData.put("Fan TV UUID", deviceDetails.getUniquePsuedoID());
            mixPanelData.put("Device Type", deviceDetails.getType());
            mixPanelData.put("Device", Build.MODEL);
            // Orientation reads the stored value and defaults to Portrait when none has been
            // stored.
            mixPanelData.put("Orientation", SharedPrefUtils.getString("Orientation","Portrait"));

            // Signed-in users get lineup, MSO, analytics ID and, when stored, the timezone;
            // signed-out users get only User State. If the user is signed in but no configuration
            // was parsed, the exception is caught after User State, and the remaining user keys
            // are left out.
            if (AuthenticationTask.isSignIn(FanTv.getAppContext())) {
                mixPanelData.put("User State", "Signed-In");
                mixPanelData.put("Lineup ID", userConfiguration.lineupId);
                String timeZone = SharedPrefUtils.getString("user_current_time_zone_value", null);
                if (timeZone != null) {
                    mixPanelData.put("Timezone", timeZone);
                }
                mixPanelData.put("MSO", userConfiguration.mso);
                mixPanelData.put("Analytics ID", userConfiguration.analyticsId);

            } else {
                mixPanelData.put("User State", "Signed-Out");
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return mixPanelData;
    }

    /**
     * Any type containing tv, such as tv/series or tv/episode, maps to Show; everything else,
     * including films, maps to Movie. A null type throws.
     */
    private String getItemType(String type) {
        return type.contains("tv") ? "Show" : "Movie";
    }

    /**
     * Plural form used for list selections: types containing tv give Shows, and all others give
     * Movies.
     */
    private String getItemTypeForList(String type) {
        return type.contains("tv") ? "Shows" : "Movies";
    }

    private String getUserListType(String title) {
        String result;
        if (title.contains("I'm a Fan")) {
            result= title;
        } else if(title.contains("Watch List")) {
            result = "WatchList";
        } else {
            result = "Custom List";
        }
        return result;
    }
}
