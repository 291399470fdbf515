package tv.fan.mobile.utils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.models.metadata.IdObject;

/**
 * Helpers that build request JSON objects and map content types.
 */
public class JSONUtil {
    /**
     * Creates a JSONObject with the source, space and key of the provided userIdJsonObject
     */
    public static JSONObject getUserIdObject( IdObject userIdJsonObject ) {
        JSONObject metadataUserIdObject = new JSONObject();

        try {
            metadataUserIdObject.put( "source", userIdJsonObject.source );
            metadataUserIdObject.put( "space", userIdJsonObject.space );
            metadataUserIdObject.put( "key", userIdJsonObject.key );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return metadataUserIdObject;
    }

    /**
     * Creates a JSONObject of constraints provided
     */
    public static JSONObject getConstraintObject( String key, String operatorString, String value ) {
        JSONObject SourceObject = new JSONObject();

        try {
            SourceObject.put( "key", key );
            SourceObject.put( "operator", operatorString );
            SourceObject.put( "value", value );
        } catch ( JSONException e ) {
            e.printStackTrace();
        }

        return SourceObject;
    }

    /**
     * Maps a raw content type to the standardized Fan.tv data type ("movie", "episode" or "other")
     */
    public static String getFanTVDataType( String fanhRawType ) {
        // Throws on a null input; matching works on lowercase substrings, and film or movie wins
        // over the episode checks.
        fanhRawType = fanhRawType.toLowerCase();
        String type = "other";
        if ( fanhRawType.contains( "film" ) || fanhRawType.contains( "movie" ) ) {
            type = "movie";
        } else if ( fanhRawType.contains( "tv/episode" ) || fanhRawType.contains( "tv/series" )
                || fanhRawType.contains( "show" ) || fanhRawType.contains( "tv/season" ) ) {
            type = "episode";
        }

        return type;
    }

    /**
     * Retrieves the fan.tv criteria type for the given space, or null if none matches
     */
    public static String getFhType( String fanhSpace ) {
        // Checked in order: movies, then series, then episodes; a space containing none of these
        // gives null.
        return fanhSpace.contains( "movies" ) ? "films" : fanhSpace.contains( "series" ) ? "tv/series" : fanhSpace
                .contains( "episodes" ) ? "tv/episodes" : null;
    }
}
