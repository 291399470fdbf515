/*
 * Copies parsed movie, series and discover models into the shapes the browse screens consume,
 * holding no state between calls. convertMetadataItemToTileDetails takes a numeric type code and
 * an untyped object, casts the object to the matching metadata class, and copies its fields into a
 * new TileDetails with a nested TileData. Along the way it turns string keys into ints and image
 * keys into paths ending in ".jpg". convertDiscoverResponseToMultiGetItem turns a discover result
 * list into a JSON array of {type, id} pairs, using the same "film" and "tv/series" strings.
 */
package tv.fan.mobile.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fan.mobile.models.browsecontent.Genre;
import tv.fan.mobile.models.browsecontent.Images;
import tv.fan.mobile.models.browsecontent.LanguageSpoken;
import tv.fan.mobile.models.browsecontent.Studio;
import tv.fan.mobile.models.browsecontent.TileData;
import tv.fan.mobile.models.browsecontent.TileDetails;
import tv.fan.mobile.models.discover.DiscoverItem;
import tv.fan.mobile.models.discover.DiscoverResponse;
import tv.fan.mobile.models.episode.Episode;
import tv.fan.mobile.models.episode.Season;
import tv.fan.mobile.models.episode.SeasonSeries;
import tv.fan.mobile.models.metadata.FanTVItem;
import tv.fan.mobile.models.metadata.extended.image.ImageMetadata;
import tv.fan.mobile.models.metadata.movie.MovieMetadata;
import tv.fan.mobile.models.metadata.series.SeriesMetadata;

/**
 * Declares no fields, so one instance can serve any number of calls.
 */
public class DataTypeConverter {

    /**
     * Type 1 expects a MovieMetadata and type 2 a SeriesMetadata; any other code, or a null
     * object, yields null. NumberFormatException from the key parsing below is not caught here and
     * reaches the caller.
     */
    public TileDetails convertMetadataItemToTileDetails(int type, Object object) {
        TileDetails tileDetails = null;

        // Returns before allocating, so a null object yields null whatever the type code.
        if (object == null)
            return null;

        tileDetails = new TileDetails();
        switch (type) {

            // Film
            case 1: {
                // Throws ClassCastException if the caller's type code does not match the object's
                // class.
                MovieMetadata movieMetadata = (MovieMetadata) object;
                tileDetails.type = "film";
                // The key must be a decimal integer string, e.g. "603" becomes 603. The same
                // parsed value is stored on both tileDetails and tileData.
                tileDetails.id = Integer.parseInt(movieMetadata.id.key);

                TileData tileData = new TileData();
                tileDetails.tileData = tileData;

                tileData.id = Integer.parseInt(movieMetadata.id.key);
                tileData.title = movieMetadata.title;
                tileData.overView = movieMetadata.synopsis;
                tileData.homePage = movieMetadata.homepage;
                tileData.tagLine = movieMetadata.tagline;
                // Integer division truncates the remainder, so 7530 and 7559 both become 125.
                tileData.runTime = movieMetadata.runtime / 60;
                tileData.releaseDate = movieMetadata.releaseDate;

                // Genres
                if (movieMetadata.genres != null && movieMetadata.genres.size() > 0) {
                    // The list is assigned only when the source has entries, so a null or empty
                    // genre list leaves genreArrayList untouched by this method.
                    ArrayList<Genre> arrayList = new ArrayList<Genre>();
                    for (int i = 0; i < movieMetadata.genres.size(); i++) {
                        Genre genre = new Genre();
                        // Each genre code must parse as an int; a non-numeric code aborts the
                        // whole conversion.
                        genre.id = Integer.parseInt(movieMetadata.genres.get(i).code);
                        genre.name = movieMetadata.genres.get(i).name;
                        arrayList.add(genre);
                    }
                    tileData.genreArrayList = arrayList;
                }

                // Language list
                if (movieMetadata.languagesSpoken != null && movieMetadata.languagesSpoken.size() > 0) {
                    ArrayList<LanguageSpoken> arrayList = new ArrayList<LanguageSpoken>();
                    for (int i = 0; i < movieMetadata.languagesSpoken.size(); i++) {
                        LanguageSpoken language = new LanguageSpoken();
                        language.code = movieMetadata.languagesSpoken.get(i).code;
                        // The source offers one name, so nativeName and name receive the same
                        // value.
                        language.nativeName = movieMetadata.languagesSpoken.get(i).name;
                        language.name = movieMetadata.languagesSpoken.get(i).name;
                        arrayList.add(language);
                    }
                    tileData.languageList = arrayList;
                }

                // Status
                tileData.mStatus = movieMetadata.status;

                if (movieMetadata.studios != null && movieMetadata.studios.size() > 0) {
                    // Each studio string is wrapped in a Studio that carries only its name.
                    ArrayList<Studio> arrayList = new ArrayList<Studio>();
                    for (int i = 0; i < movieMetadata.studios.size(); i++) {
                        Studio studio = new Studio();
                        studio.name = movieMetadata.studios.get(i);
                        arrayList.add(studio);
                    }
                    tileData.studioArrayList = arrayList;
                }

                // The Images object is attached whenever images is non-null, even if all four
                // lists below are null or empty.
                if (movieMetadata.images != null) {
                    ImageMetadata movieImages = movieMetadata.images;
                    ArrayList<FanTVItem> backdrops = movieImages.backdrops;
                    ArrayList<FanTVItem> posters = movieImages.posters;
                    ArrayList<FanTVItem> profiles = movieImages.profiles;
                    ArrayList<FanTVItem> tvStills = movieImages.tvstills;

                    Images imgs = new Images();
                    tileData.contentImages = imgs;

                    if (backdrops != null && backdrops.size() > 0) {
                        ArrayList<String> imagesList = new ArrayList<String>();
                        for (int i = 0; i < backdrops.size(); i++) {
                            String path = backdrops.get(i).id.key;
                            // This checks for ".jpg" anywhere in the key and is case-sensitive:
                            // "abc" becomes "abc.jpg", "a.jpg.png" is unchanged, and "ABC.JPG"
                            // becomes "ABC.JPG.jpg".
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            imagesList.add(path);

                        }
                        imgs.backDropImages = imagesList;
                    }

                    // Posters, profiles and stills follow the same rule as backdrops, each filling
                    // its own Images list only when the source has entries.
                    if (posters != null && posters.size() > 0) {
                        ArrayList<String> imagePostersList = new ArrayList<String>();
                        for (int i = 0; i < posters.size(); i++) {
                            String path = posters.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            imagePostersList.add(path);
                        }
                        imgs.posterImages = imagePostersList;
                    }

                    if (profiles != null && profiles.size() > 0) {
                        ArrayList<String> profilesImagesList = new ArrayList<String>();
                        for (int i = 0; i < profiles.size(); i++) {
                            String path = profiles.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            profilesImagesList.add(path);
                        }
                        imgs.profileImages = profilesImagesList;
                    }

                    if (tvStills != null && tvStills.size() > 0) {
                        ArrayList<String> tvStillsImagesList = new ArrayList<String>();
                        for (int i = 0; i < tvStills.size(); i++) {
                            String path = tvStills.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            tvStillsImagesList.add(path);
                        }
                        imgs.tvStills = tvStillsImagesList;
                    }

                }
            }
            break;
            // TV series
            case 2: {

                SeriesMetadata seriesMetadata = (SeriesMetadata) object;
                // This string must match the one convertDiscoverResponseToMultiGetItem emits for
                // non-movie types.
                tileDetails.type = "tv/series";
                tileDetails.id = Integer.parseInt(seriesMetadata.id.key);

                TileData tileData = new TileData();
                tileDetails.tileData = tileData;

                tileData.id = Integer.parseInt(seriesMetadata.id.key);
                tileData.title = seriesMetadata.title;
                // Unlike the film branch, no homepage, tagline, runtime, release date, languages,
                // studios or status are copied for a series.
                tileData.overView = seriesMetadata.synopsis;

                // Genres
                if (seriesMetadata.genres != null && seriesMetadata.genres.size() > 0) {
                    ArrayList<Genre> arrayList = new ArrayList<Genre>();
                    for (int i = 0; i < seriesMetadata.genres.size(); i++) {
                        Genre genre = new Genre();
                        genre.id = Integer.parseInt(seriesMetadata.genres.get(i).code);
                        genre.name = seriesMetadata.genres.get(i).name;
                        arrayList.add(genre);
                    }
                    tileData.genreArrayList = arrayList;
                }

                tileData.airingStatus = seriesMetadata.airing_status;
                tileData.networkName = seriesMetadata.network_name;

                // Content Images
                if (seriesMetadata.images != null) {
                    // Image conversion here repeats the film branch exactly, including the ".jpg"
                    // suffix rule.
                    ImageMetadata seriesImages = seriesMetadata.images;
                    ArrayList<FanTVItem> backdrops = seriesImages.backdrops;
                    ArrayList<FanTVItem> posters = seriesImages.posters;
                    ArrayList<FanTVItem> profiles = seriesImages.profiles;
                    ArrayList<FanTVItem> tvStills = seriesImages.tvstills;

                    Images imgs = new Images();
                    tileData.contentImages = imgs;

                    if (backdrops != null && backdrops.size() > 0) {
                        ArrayList<String> imagesList = new ArrayList<String>();
                        for (int i = 0; i < backdrops.size(); i++) {
                            String path = backdrops.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            imagesList.add(path);
                        }
                        imgs.backDropImages = imagesList;
                    }

                    if (posters != null && posters.size() > 0) {
                        ArrayList<String> imagePostersList = new ArrayList<String>();
                        for (int i = 0; i < posters.size(); i++) {
                            String path = posters.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            imagePostersList.add(path);
                        }
                        imgs.posterImages = imagePostersList;
                    }

                    if (profiles != null && profiles.size() > 0) {
                        ArrayList<String> profilesImagesList = new ArrayList<String>();
                        for (int i = 0; i < profiles.size(); i++) {
                            String path = profiles.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            profilesImagesList.add(path);
                        }
                        imgs.profileImages = profilesImagesList;
                    }

                    if (tvStills != null && tvStills.size() > 0) {
                        ArrayList<String> tvStillsImagesList = new ArrayList<String>();
                        for (int i = 0; i < tvStills.size(); i++) {
                            String path = tvStills.get(i).id.key;
                            if (!path.contains(".jpg")) {
                                path+=".jpg";
                            }
                            tvStillsImagesList.add(path);
                        }
                        imgs.tvStills = tvStillsImagesList;
                    }

                }

                // Seasons
                if (seriesMetadata.seasons != null && seriesMetadata.seasons.size() > 0) {
                    ArrayList<Season> arrayList = new ArrayList<Season>();
                    for (int i = 0; i < seriesMetadata.seasons.size(); i++) {
                           Season season = new Season();
                           // Each season key must parse as an int, or the whole conversion fails.
                           season.id = Integer.parseInt(seriesMetadata.seasons.get(i).id.key);

                            SeasonSeries seasonSeries = new SeasonSeries();
                            // The parent series id is stored as its raw string key, while every
                            // other id in this method is parsed to an int.
                            seasonSeries.id = seriesMetadata.id.key;

                            season.series = seasonSeries;
                            arrayList.add(season);
                    }
                    tileData.seasons = arrayList;
                }

                tileData.firstAirDate = seriesMetadata.firstAirDate;
                tileData.lastAirDate = seriesMetadata.lastAirDate;

                if (seriesMetadata.nextAirEpisode != null) {
                    // Only the episode id is filled; the rest of the Episode keeps its defaults.
                    Episode mNextAiringEpisode = new Episode();
                    tileData.nextAirEpisode = mNextAiringEpisode;
                    mNextAiringEpisode.id = Integer.parseInt(seriesMetadata.nextAirEpisode.id.key);
                }

            }
            break;
            default:
                // Discards the object allocated above, so unknown type codes return null.
                tileDetails = null;
                break;
        }

        return tileDetails;
    }

    /**
     * Maps "movie" to "film" and any other type string to "tv/series". Items whose key is null or
     * empty are skipped. Any exception, such as a null type, response or results, or a non-numeric
     * key, discards all items and returns null rather than a partial array.
     */
    public JSONArray convertDiscoverResponseToMultiGetItem(String type, DiscoverResponse response) {

        JSONArray arrayList = new JSONArray();
        // Declared outside the loop, but each kept item still gets a fresh JSONObject, so earlier
        // entries are never overwritten.
        JSONObject item = null;
        try {

            String mType = null;
            // A null type throws NullPointerException here, which the catch below turns into a
            // null result.
            if (type.equals("movie")) {
                mType = "film";
            } else {
                mType = "tv/series";
            }

            for (DiscoverItem discoverItem : response.results.items) {

                // Only null or empty keys are filtered, and a null id object throws and is caught.
                // Keys such as " " pass this check and then fail parsing.
                if (discoverItem.id.key != null && !discoverItem.id.key.isEmpty()) {
                    item = new JSONObject();
                    item.put("type", mType);
                    // For example, key "1399" with type "tv" adds {"type":"tv/series","id":1399}.
                    // A key of "abc" throws, and the array built so far is lost.
                    item.put("id", Integer.parseInt(discoverItem.id.key));
                    arrayList.put(item);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Null signals failure, while an empty array means the call succeeded with no usable
            // items, so callers must tell the two apart.
            arrayList = null;
        }

        return arrayList;

    }
}
