/*
 * Builds plain-text ACTION_SEND share intents. Each carries a fixed subject string and a message
 * formatted from a string resource. The message resource is chosen by content type, or built from
 * show, season and episode numbers for an episode.
 */
package tv.fan.mobile.utils;

import android.content.Intent;

import tv.fan.mobile.R;

public class ShareUtils {

    /**
     * "Share this show, movie or person via..." option.
     * @param type Content Type (i.e person, movie or show)
     * @param id Content id
     * @param title Title of content
     */
    public static Intent getShareIntent(String type, int id, String title) {
        String message = getContentMessage(type, id, title);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getString(R.string.share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        return sharingIntent;
    }

    public static Intent getShareIntent(int showId, int seasonId,
                                        int episode, String showTitle) {
        String message = getContentMessage(showId, seasonId, episode, showTitle);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtils.getString(R.string.share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        return sharingIntent;
    }


    private static String getContentMessage(int showId, int seasonId, int episode, String showTitle) {
        // The format arguments go in the order title, show id, season id, episode number, so the
        // share_episode resource must use them in that order.
        return ResourceUtils.getString(R.string.share_episode, showTitle, showId, seasonId, episode);
    }

    private static String getContentMessage(String type, int id, String contentTitle) {
        String message;
        // The checks are case-sensitive substring tests, made in this order. A type such as
        // "/tv/shows/5" gives share_show. A type containing both "movie" and "person" gives
        // share_movie. A null type throws NullPointerException here.
        if(type.contains("film") || type.contains("movie")) {
            message = ResourceUtils.getString(R.string.share_movie, contentTitle, id);
        } else if(type.contains("tv/series") || type.contains("tv/shows")) {
            message =  ResourceUtils.getString(R.string.share_show, contentTitle, id);
        } else if(type.contains("person") || type.contains("People")) {
            message =  ResourceUtils.getString(R.string.share_person, contentTitle, id);
        } else{
            // The default message takes no format arguments, so the title and id are dropped.
            message =  ResourceUtils.getString(R.string.share_default);
        }

        return message;
    }
}
