/*
 * Gson model wide enough to hold several kinds of item in one class: it repeats every field of
 * AiringMetaData, ChannelMetaData, EpisodeMetaData and LineupMetadata under the same JSON keys,
 * and adds series, movie, person and station fields. The type string tells which kind a given
 * instance holds. Keys missing from a payload leave reference fields null and primitive fields 0
 * or false, so a missing number or flag cannot be told apart from a real zero or false. Related
 * items are held as FanTVItem references, which carry only a type and an id rather than full
 * nested metadata.
 */
package tv.fan.mobile.models.metadata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tv.fan.mobile.models.metadata.airing.Parts;
import tv.fan.mobile.models.metadata.airing.RatingMetada;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.lineup.TimeZone;
import tv.fan.mobile.models.metadata.movie.CodeName;
import tv.fan.mobile.models.metadata.movie.Money;
import tv.fan.mobile.models.metadata.station.Dma;
import tv.fan.mobile.models.metadata.station.StationWindow;

public class ItemMetadata {

    /**
     * airing_status, network_name and tv_rating have no annotation, so Gson binds them to JSON
     * keys spelled exactly like the field names, and renaming any of them changes the key it
     * reads.
     */
    public String airing_status;
    public String biography;
    public String birthday;
    public Money budget;
    public ArrayList<String> keywords;
    public String location;
    public String gender;
    public String country;
    public String type;
    public String language;
    public ArrayList<String> studios;
    @SerializedName("release_date")
    public String releaseDate;
    @SerializedName("movie_rating_system")
    public String movieRatingSystem;
    public String status;
    public String synopsis;
    @SerializedName("original_air_date")
    public String originalAirDate;
    public String deathday;
    public String tagline;
    @SerializedName("next_air_episode")
    public FanTVItem nextAirEpisode;
    public ArrayList<String> variations;
    public String state;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("episode_number")
    public int episodeNumber;
    public Parts parts;
    public ArrayList<FanTVItem> channels;
    public IdObject id;
    public ImageMetadata images;
    /**
     * start_time and end_time are read as longs; when a key is absent the field stays 0.
     */
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("audio_level")
    public String audioLevel;
    @SerializedName("color_type")
    public String colorType;
    @SerializedName("channel_type")
    public String channelType;
    @SerializedName("hd_level")
    public String hdLevel;
    @SerializedName("channel_number")
    public String channelNumber;
    /**
     * The annotation names the same key as the field, so the Java field can be renamed without
     * changing the JSON key it reads.
     */
    @SerializedName("ccType")
    public String ccType;
    @SerializedName("is_sport")
    public boolean isSport;
    @SerializedName("lineup_type")
    public String lineupType;
    @SerializedName("start_time")
    public long startTime;
    /**
     * lineup, station, content, program and the other FanTVItem fields point to related items by
     * type and id only.
     */
    public FanTVItem lineup;
    public FanTVItem station;

    @SerializedName("is_sap")
    public boolean isSap;
    @SerializedName("is_dvs")
    public boolean isDvs;
    @SerializedName("is_3d")
    public boolean is3d;
    @SerializedName("subtitle_language")
    public String subtitleLanguage;
    @SerializedName("default_locale")
    public String defaultLocale;
    @SerializedName("is_hd")
    public boolean isHd;
    @SerializedName("is_blackout")
    public boolean isBlackout;
    /**
     * A Java name cannot start with a digit, so the 3d_level key has to be mapped explicitly onto
     * level3d.
     */
    @SerializedName("3d_level")
    public String level3d;
    @SerializedName("showing_type")
    public String showingType;
    @SerializedName("is_approximate")
    public boolean isApproximate;
    @SerializedName("aspect_ratio")
    public String aspectRatio;
    /**
     * content_ratings holds a list of ratings, while tv_rating below holds a single one.
     */
    @SerializedName("content_ratings")
    public ArrayList<RatingMetada> contentRatings;
    @SerializedName("is_stet")
    public boolean isStet;
    @SerializedName("airing_type")
    public String airingType;
    @SerializedName("is_syndicated")
    public boolean isSyndicated;
    /**
     * Unannotated, so it binds to the key tv_rating, the same key AiringMetaData maps with an
     * explicit annotation.
     */
    public RatingMetada tv_rating;
    public FanTVItem content;

    public String name;
    public String mso;
    /**
     * TimeZone carries a name plus a list of windows, each with an offset and a start and end
     * time.
     */
    @SerializedName("time_zone")
    public TimeZone timeZone;

    public String network_name;
    @SerializedName("official_call_sign")
    public String officialCallSign;

    @SerializedName("is_digital")
    public boolean isDigital;
    public String city;
    @SerializedName("long_name")
    public String longName;
    @SerializedName("station_windows")
    public ArrayList<StationWindow> stationWindows;
    @SerializedName("call_letters")
    public String callLetters;
    public Dma dma;
    @SerializedName("is_virtual")
    public boolean isVirtual;

    /**
     * runtime and seasonNumber are ints and read as 0 when absent.
     */
    public int runtime;
    @SerializedName("season_number")
    public int seasonNumber;
    public ArrayList<FanTVItem> episodes;

    public ArrayList<FanTVItem> seasons;
    @SerializedName("tv_rating_system")
    public String tvRatingSystem;

    public String title;
    public FanTVItem program;
    public ArrayList<String> tags;
    public ArrayList<CodeName> genres;
    public Money revenue;
    @SerializedName("languages_spoken")
    public ArrayList<CodeName> languagesSpoken;
    public String homepage;
    @SerializedName("first_air_date")
    public String firstAirDate;
    @SerializedName("place_of_birth")
    public String placeOfBirth;
    @SerializedName("last_air_date")
    public String lastAirDate;
    /**
     * series, season, previous and next link to neighbouring items; any that the payload omits
     * stay null.
     */
    public FanTVItem series;
    public FanTVItem season;
    public FanTVItem previous;
    public FanTVItem next;

}
