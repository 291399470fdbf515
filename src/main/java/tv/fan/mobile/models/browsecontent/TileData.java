/*
 * Holds the content payload behind a tile, with fields covering titles, series, people, stations
 * and live events; any key missing from the JSON keeps the field's default. When
 * TileDataDeserilizer is registered for TileData, it first fills every ordinary field with a fresh
 * Gson pass over the whole element, then handles the images key on its own. No field is named
 * images, so the first pass skips that key. The deserializer then stores an object value in
 * contentImages or an array value in thumbImages.
 */
package tv.fan.mobile.models.browsecontent;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import tv.fan.mobile.models.episode.Episode;
import tv.fan.mobile.models.episode.Season;
import tv.fan.mobile.models.ontv.OnTvProgram;
import tv.fan.mobile.models.ontv.OnTvStation;

public class TileData {

    @SerializedName("title")
    public String title;
    @SerializedName("name")
    public String name;
    @SerializedName("overview")
    public String overView = "No overview available";
    @SerializedName("release_date")
    public String releaseDate;
    @SerializedName("next_air_date")
    public String nextAirDate;
    /**
     * Primitive int, so an event without this key reads as 0; the same holds for eventEndTime.
     */
    @SerializedName("event_start_time")
    public int eventStartTime;
    @SerializedName("event_sha")
    public String eventSha;
    @SerializedName("event_end_time")
    public int eventEndTime;
    @SerializedName("genres")
    public ArrayList<Genre> genreArrayList;
    @SerializedName("studios")
    public ArrayList<Studio> studioArrayList;
    @SerializedName("id")
    public int id;
    @SerializedName("network_name")
    public String networkName;
    @SerializedName("runtime")
    public int runTime;
    /**
     * Boxed Double, so an absent popularity stays null, unlike the primitive int fields, which
     * read as 0.
     */
    @SerializedName("popularity")
    public Double popularity;
    @SerializedName("next_air_episode")
    public Episode nextAirEpisode;
    @SerializedName("external_id")
    public ExternalId externalId;
    @SerializedName("number_of_seasons")
    public int noOfSeason;
    @SerializedName("tv_landing_episode")
    public Episode tvLandingEpisode;
    @SerializedName("last_air_date")
    public String lastAirDate;
    @SerializedName("first_air_date")
    public String firstAirDate;
    public OnTvStation station;
    @SerializedName("tms_id")
    public String tmsId;
    public String gender;
    public String alias;
    /**
     * Filled only by the deserializer when images is a JSON object; it otherwise stays null.
     */
    public Images contentImages;
    public ArrayList<String> sub_ratings;
    public ArrayList<String> qualifiers;
    /**
     * Starts empty and is replaced only when images is a JSON array, so a given tile has
     * contentImages or thumbImages set, never both.
     */
    public ArrayList<String> thumbImages = new ArrayList<>();
    @SerializedName("episode_number")
    public String episodeNumber;
    public String call_letters;
    @SerializedName("content_rating")
    public String contentRating;
    public String nickname;
    @SerializedName("languages_spoken")
    public ArrayList<LanguageSpoken> languageList;
    public String short_name;
    @SerializedName("votes")
    public int votes;
    @SerializedName("birthday")
    public String birthday;
    /**
     * deathDay and placeOfBirth default to empty strings, so a missing key reads as "" rather than
     * null.
     */
    @SerializedName("deathday")
    public String deathDay = "";
    @SerializedName("place_of_birth")
    public String placeOfBirth = "";
    public String description;
    @SerializedName("homepage")
    public String homePage;
    @SerializedName("status")
    public String mStatus;
    @SerializedName("tagline")
    public String tagLine;
    @SerializedName("station_id")
    public int stationId;
    @SerializedName("original_air_date")
    public String originalAirDate;
    /**
     * Both rating fields are boxed Doubles that stay null when their keys are absent.
     */
    @SerializedName("user_rating")
    public Double userRatings;
    @SerializedName("user_rating_normalized")
    public Double userRatingsNormalized;

    public String ratings;
    @SerializedName("airing_status")
    public String airingStatus;
    /**
     * Defaults to an empty string when the key is absent.
     */
    public String synopsis = "";
    public String sports_type;
    public ArrayList<Season> seasons;

    /**
     * season, previous and next carry no SerializedName and match JSON keys by their field names.
     */
    public Season season;
    public Season previous;
    public Season next;

    public OnTvProgram program;
    @SerializedName("landing_episode")
    public Episode landingEpisode;
    @SerializedName("external_ids")
    public ArrayList<ExternalId> externalIdArrayList;

    public void setThumbImages(ArrayList<String> thumbImages) {
        this.thumbImages = thumbImages;
    }

    public void setContentImages(Images contentImages) {
        this.contentImages = contentImages;
    }

    /**
     * Must be registered with a GsonBuilder for TileData; a plain Gson never calls it.
     */
    public static class TileDataDeserilizer implements JsonDeserializer<TileData> {


        private static final String IMAGES_FIELD = "images";

        @Override
        public TileData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
                throws JsonParseException {

            // A fresh Gson with no adapters registered parses the base fields, so this call cannot
            // re-enter this deserializer and recurse. Nested types such as Episode are parsed with
            // default rules, not with any adapters on the calling Gson.
            final TileData tileData = new Gson().fromJson(json, TileData.class);
            // getAsJsonObject throws IllegalStateException if the element is not a JSON object.
            final JsonObject jsonObject = json.getAsJsonObject();
            // "images" is either an object of image lists or a plain array of thumbnail paths
            if (jsonObject.has(IMAGES_FIELD)) {
                final JsonElement jsonElement = jsonObject.get(IMAGES_FIELD);
                // An explicit null images value leaves contentImages null and thumbImages empty.
                if (jsonElement != null && !jsonElement.isJsonNull()) {
                    // The element is turned back into JSON text and parsed a second time with a
                    // type matching its shape.
                    final String valuesString = jsonElement.toString();
                    if (!TextUtils.isEmpty(valuesString)) {

                        // For example, {"images":{"posters":["a.jpg"]}} gives
                        // contentImages.posterImages = ["a.jpg"], leaves the other lists empty,
                        // and leaves thumbImages empty.
                        if (jsonElement instanceof JsonObject) {
                            Images images = new Gson().fromJson(valuesString, new TypeToken<Images>() {
                            }.getType());
                            tileData.setContentImages(images);


                        } else if (jsonElement instanceof JsonArray) {

                            // For example, {"images":["t1.jpg","t2.jpg"]} sets thumbImages to both
                            // paths and leaves contentImages null. A primitive images value
                            // matches neither branch and is ignored.
                            ArrayList<String> thumbImages = new Gson().fromJson(valuesString, new TypeToken<ArrayList<String>>() {
                            }.getType());

                            tileData.setThumbImages(thumbImages);
                        }
                    }
                }
            }
            return tileData;
        }
    }
}
