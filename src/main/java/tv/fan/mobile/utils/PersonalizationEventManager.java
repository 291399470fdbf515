/*
 * Turns list changes and viewing progress into personalization events sent through a single shared
 * PersonalizationTask. Each call builds identifier objects in the "fantv" namespace for the item
 * (its space derived from the content type), the device and, only when signed in, the user. List
 * changes are routed by list id: the watchlist gives added or removed events, and the fan list
 * gives ratings of +1 or -1. Viewing calls pass the bookmark and duration through, and program
 * views also carry the channel.
 */
package tv.fan.mobile.utils;

import tv.fan.mobile.models.metadata.IdObject;
import tv.fan.mobile.servercommunication.tasks.AuthenticationTask;
import tv.fan.mobile.servercommunication.tasks.MyListPageTask;
import tv.fan.mobile.servercommunication.tasks.PersonalizationTask;

public class PersonalizationEventManager {
	private final static String TAG = "PersonalizationEventManager";
	/**
	 * Created lazily by getInstance; the check inside the class lock makes sure only one thread
	 * builds it.
	 */
	private static PersonalizationEventManager instance = null;

	private PersonalizationTask personalizationTask = null;

	private PersonalizationEventManager() {
		// A single task object, built with a null argument, sends every event this manager emits.
		personalizationTask = new PersonalizationTask(null);
	}

	public static PersonalizationEventManager getInstance() {
		if (instance == null) {
			synchronized (PersonalizationEventManager.class) {
				if (instance == null) {
					instance = new PersonalizationEventManager();
				}
			}
		}
		return instance;
	}

	public void addedToList(int contentId, String contentType, int listId) {
		IdObject item = new IdObject("fantv", getItemSpace(contentType), contentId + "");
		IdObject device = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
		// For signed-out users the user id stays null, so the event carries only the device and
		// the item.
		IdObject user = null;
		if (AuthenticationTask.isSignIn(null)) {
			user = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
		}

		// Only the watchlist and the fan list produce events; any other list id sends nothing.
		if (MyListPageTask.getWatchListId() == listId) {
			personalizationTask.addedToEvent(device, user, item, "watchlist");
		} else if (MyListPageTask.getImFanListId() == listId) {
			personalizationTask.ratedEvent(device, user, item, 1f);
		}
	}

	public void removedFromList(int contentId, String contentType, int listId) {
		IdObject item = new IdObject("fantv", getItemSpace(contentType), contentId + "");
		IdObject device = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
		IdObject user = null;
		if (AuthenticationTask.isSignIn(null)) {
			user = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
		}

		if (MyListPageTask.getWatchListId() == listId) {
			personalizationTask.removedFromEvent(device, user, item, "watchlist");
		} else if (MyListPageTask.getImFanListId() == listId) {
			// Removing an item from the fan list is sent as a rating of -1, the counterpart of the
			// +1 sent on add.
			personalizationTask.ratedEvent(device, user, item, -1f);
		}
	}

	public void viewedVoD(int contentId, String contentType, long bookmark, long duration) {
		IdObject item = new IdObject("fantv", getItemSpace(contentType), contentId + "");
		IdObject device = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
		IdObject user = null;
		if (AuthenticationTask.isSignIn(null)) {
			user = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
		}

		personalizationTask.viewedVoDEvent(device, user, item, bookmark, duration);
	}

	public void viewedProgram(int contentId, String contentType, String channelId, long bookmark, long duration) {
		IdObject item = new IdObject("fantv", getItemSpace(contentType), contentId + "");
		IdObject device = new IdObject("fantv", "device", DeviceUtils.getInstance().getUniquePsuedoID());
		// Program views add a channel identifier in the "channels" space alongside the item and
		// the device.
		IdObject channel = new IdObject("fantv", "channels", channelId);
		IdObject user = null;
		if (AuthenticationTask.isSignIn(null)) {
			user = new IdObject("fantv", "user", DeviceUtils.getInstance().getAnalyticsId());
		}

		personalizationTask.viewedProgramEvent(device, user, item, channel, bookmark, duration);
	}

	/**
	 * Maps a content type to an item space by substring, case-insensitively, checking in this
	 * order: movies, episodes, series, seasons, then "others". For example, "Movie" becomes
	 * "movies" and "tv/episode" becomes "episodes"; a type containing both "show" and "tv/season"
	 * becomes "series" because that check comes first. A null type throws from toLowerCase.
	 */
	public static String getItemSpace(String contentType) {
		contentType = contentType.toLowerCase();
		String itemSpace = "others";
		if (contentType.contains("film") || contentType.contains("movie")) {
			itemSpace = "movies";
		} else if (contentType.contains("tv/episode")) {
			itemSpace = "episodes";
		} else if (contentType.contains("tv/series") || contentType.contains("show")) {
			itemSpace = "series";
		} else if (contentType.contains("tv/season")) {
			itemSpace = "seasons";
		}
		return itemSpace;
	}
}
