/*
 * Reads the catalog file once and indexes programs, people and stations by id, then expands each
 * airing entry into timed airings keyed by station and start; nothing in the class changes these
 * maps after the constructor. Look-ups climb the kind chain through each entry's own fields: an
 * episode names its season, and the season names its series. Seasons and episodes come back
 * ordered by number. Builders turn entries into the shapes the app reads: titles, seasons,
 * episodes and people, credits and filmographies, watch links, live-TV events, metadata per id
 * space and home sections. Air days count from the start date, and airing times count from the
 * half hour the server started in.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.server.J.a;
import static stubs.server.J.o;

/**
 * The catalog file (stubs/server/catalog.json), indexed, and the content shapes the app's models read,
 * built from it. Dates and airing times are relative to the moment the server started.
 */
final class Catalog {

    /**
     * The parsed catalog; besides the maps below, config, genres, offers, sources, lineups and
     * home are read straight from it on each call.
     */
    final JsonObject root;
    final File dir;
    /** The half hour the server started in, epoch seconds: airing offsets count from here. */
    final long base;
    /** The server's start date: air days count from here. */
    final LocalDate today;
    /**
     * Prefix host for every image URL built here, including station icons.
     */
    final String imageHost;
    /**
     * Keyed by each entry's "id"; the insertion order is the file's order, which ofKind and
     * children return and which the number sorts keep for ties. A repeated id replaces the earlier
     * entry but keeps its place.
     */
    final Map<Integer, JsonObject> programs = new LinkedHashMap<>();
    /**
     * find, title, typeOf and content check people before programs, so a person id hides a program
     * with the same id.
     */
    final Map<Integer, JsonObject> people = new LinkedHashMap<>();
    final Map<Integer, JsonObject> stations = new LinkedHashMap<>();
    /**
     * Each credit row ties a person ("p") to a program ("on") and carries a "cast" array of
     * character names, a "crew" array of roles, or both.
     */
    final List<JsonObject> credits;
    /**
     * Keyed "station-start" in epoch seconds, e.g. "7-1800"; two airings on one station starting
     * in the same second collapse into the later one.
     */
    final Map<String, JsonObject> airings = new LinkedHashMap<>();

    Catalog(File dir, long nowMillis) throws IOException {
        this.dir = dir;
        // The whole file is read as UTF-8; a missing file throws IOException, and text that is not
        // JSON fails in the parser before any index is built.
        root = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        long now = nowMillis / 1000L;
        // Rounds down to the half hour: with now = 5000 s, 5000 % 1800 = 1400, so base = 3600.
        base = now - now % 1800L;
        // Taken in the system default zone, so air dates depend on the zone of the machine the
        // server runs on.
        today = Instant.ofEpochMilli(nowMillis).atZone(ZoneId.systemDefault()).toLocalDate();
        imageHost = J.s(config(), "image_host");
        for (JsonObject p : J.objects(J.arr(root, "programs"))) {
            programs.put(J.i(p, "id", 0), p);
        }
        for (JsonObject p : J.objects(J.arr(root, "people"))) {
            people.put(J.i(p, "id", 0), p);
        }
        for (JsonObject s : J.objects(J.arr(root, "stations"))) {
            stations.put(J.i(s, "id", 0), s);
        }
        credits = J.objects(J.arr(root, "credits"));
        for (JsonObject a : J.objects(J.arr(root, "airings"))) {
            // "repeat_days" more airings, a day apart or "every" minutes apart
            for (int day = 0; day <= J.i(a, "repeat_days", 0); day++) {
                // Offsets are minutes. With start 90, every 1440 and day 1, the airing begins at
                // base + (90 + 1440) * 60 = base + 91800 seconds. The loop runs from 0 to
                // repeat_days inclusive, so repeat_days 2 gives three airings.
                long start = base + (J.l(a, "start", 0) + day * J.l(a, "every", 1440L)) * 60L;
                String key = J.i(a, "station", 0) + "-" + start;
                // The end is start plus "minutes" converted to seconds. Every expanded airing
                // shares the entry's qualifiers array.
                airings.put(key, o("key", key, "station", J.i(a, "station", 0), "on", J.i(a, "on", 0), "start", start,
                        "end", start + J.l(a, "minutes", 30) * 60L, "qualifiers", J.arr(a, "qualifiers")));
            }
        }
    }

    JsonObject config() {
        return J.obj(root, "config");
    }

    // ---- types and look-ups --------------------------------------------------------------

    /** The request's type in the app's spelling: "movies", "films" and "film" are one type. */
    static String normalType(String type) {
        // Lower-cased with Locale.ROOT so the platform locale cannot change the matching.
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        // The order of tests decides the result: "tv/episode" and "tv/season" contain neither
        // "film" nor "movie", so they reach their own branches. "TV Shows" lowers to "tv shows",
        // which contains "show", giving "tv/series". An unmatched type such as "Other" comes back
        // lower-cased as "other".
        if (t.contains("film") || t.contains("movie")) {
            return "film";
        } else if (t.contains("episode")) {
            return "tv/episode";
        } else if (t.contains("season")) {
            return "tv/season";
        } else if (t.contains("series") || t.contains("show") || t.equals("tv")) {
            return "tv/series";
        } else if (t.contains("person") || t.contains("people")) {
            return "person";
        }
        return t;
    }

    /** The app's type of a catalog entry. */
    String typeOf(int id) {
        // People are tested first because kind only reads programs.
        if (people.containsKey(id)) {
            return "person";
        }
        switch (kind(id)) {
            case "film": return "film";
            case "series": return "tv/series";
            case "season": return "tv/season";
            case "episode": return "tv/episode";
            default: return "other";
        }
    }

    /** The streamhub id space of a catalog entry. */
    String spaceOf(int id) {
        if (people.containsKey(id)) {
            return "people";
        }
        switch (kind(id)) {
            case "film": return "movies";
            case "series": return "series";
            case "season": return "seasons";
            case "episode": return "episodes";
            default: return "others";
        }
    }

    /**
     * The "" default passed here is what lets typeOf and spaceOf map an id without a kind to
     * "other" and "others".
     */
    String kind(int id) {
        return J.s(programs.get(id), "kind", "");
    }

    /** The entry with that id when its type is the asked one (any type for a null type). */
    JsonObject find(String type, int id) {
        JsonObject e = people.containsKey(id) ? people.get(id) : programs.get(id);
        // Both sides are compared in the app's spelling, so find("movies", 12) returns film 12,
        // while find("series", 12) gives null for that film.
        return e != null && (type == null || typeOf(id).equals(normalType(type))) ? e : null;
    }

    String title(int id) {
        JsonObject e = people.containsKey(id) ? people.get(id) : programs.get(id);
        // Programs carry "title" and people carry "name", so the title falls back to the name.
        return J.s(e, "title", J.s(e, "name", ""));
    }

    List<Integer> ofKind(String kind) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : programs.entrySet()) {
            if (kind.equals(J.s(e.getValue(), "kind"))) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    List<Integer> seasons(int seriesId) {
        List<Integer> out = children("season", "series", seriesId);
        // List.sort is stable, so seasons with equal numbers keep the catalog's order.
        out.sort(Comparator.comparingInt(id -> J.i(programs.get(id), "season_number", 0)));
        return out;
    }

    List<Integer> episodes(int seasonId) {
        List<Integer> out = children("episode", "season", seasonId);
        out.sort(Comparator.comparingInt(id -> J.i(programs.get(id), "episode_number", 0)));
        return out;
    }

    /**
     * Episodes run season by season and then by episode number; episode() uses this order to find
     * previous and next across season ends.
     */
    List<Integer> seriesEpisodes(int seriesId) {
        List<Integer> out = new ArrayList<>();
        for (int season : seasons(seriesId)) {
            out.addAll(episodes(season));
        }
        return out;
    }

    /**
     * A full scan of programs on each call, so seasons, episodes and everything built on them cost
     * one pass per call.
     */
    private List<Integer> children(String kind, String parentKey, int parent) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : programs.entrySet()) {
            if (kind.equals(J.s(e.getValue(), "kind")) && J.i(e.getValue(), parentKey, 0) == parent) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** The series of a series, season or episode id (0 for others). */
    int seriesOf(int id) {
        switch (kind(id)) {
            case "series": return id;
            case "season": return J.i(programs.get(id), "series", 0);
            // An episode reaches its series through its season's "series" field.
            case "episode": return J.i(programs.get(J.i(programs.get(id), "season", 0)), "series", 0);
            default: return 0;
        }
    }

    /** The ids whose content an id stands for: a series or season stands for its episodes too. */
    Set<Integer> covering(int id) {
        // The id itself comes first, followed by the episodes in series order.
        Set<Integer> out = new LinkedHashSet<>();
        out.add(id);
        if ("series".equals(kind(id))) {
            out.addAll(seriesEpisodes(id));
        } else if ("season".equals(kind(id))) {
            out.addAll(episodes(id));
        }
        return out;
    }

    boolean aired(int episodeId) {
        // An air_day of 0 or less is today or earlier: -3 counts as aired, 2 does not.
        return J.i(programs.get(episodeId), "air_day", 0) <= 0;
    }

    String airDate(int episodeId) {
        // today plus air_day, as an ISO date: with air_day -1 this is yesterday's yyyy-MM-dd.
        return today.plusDays(J.i(programs.get(episodeId), "air_day", 0)).toString();
    }

    /** Release date of a film, air date of an episode, first air date of a season or series. */
    String date(int id) {
        switch (kind(id)) {
            case "episode": return airDate(id);
            // The first episode in number order gives the date, not the earliest air_day.
            case "season": return firstAirDate(episodes(id));
            case "series": return firstAirDate(seriesEpisodes(id));
            default: return J.s(programs.get(id), "release_date");
        }
    }

    private String firstAirDate(List<Integer> episodes) {
        return episodes.isEmpty() ? null : airDate(episodes.get(0));
    }

    private String lastAirDate(List<Integer> episodes) {
        // The last aired episode in number order wins, so a season whose later episodes are not
        // out yet ends at the latest aired one.
        String last = null;
        for (int e : episodes) {
            if (aired(e)) {
                last = airDate(e);
            }
        }
        return last;
    }

    List<Integer> genreIds(int id) {
        // Seasons and episodes take their series' genres; films and other ids use their own.
        JsonObject p = programs.get(seriesOf(id) != 0 ? seriesOf(id) : id);
        List<Integer> out = new ArrayList<>();
        for (JsonElement g : J.arr(p, "genres")) {
            out.add(g.getAsInt());
        }
        return out;
    }

    List<String> genreNames(int id) {
        List<String> out = new ArrayList<>();
        for (int g : genreIds(id)) {
            // Genre names are looked up in the catalog's "genres" object under the id as a string,
            // e.g. 18 under "18".
            out.add(J.s(J.obj(root, "genres"), String.valueOf(g)));
        }
        return out;
    }

    double popularity(int id) {
        return J.d(programs.get(seriesOf(id) != 0 ? seriesOf(id) : id), "popularity", 0);
    }

    static String slug(String s) {
        // Each run of non-alphanumerics becomes one dash, and dashes at either end are trimmed: "
        // A & B Films " becomes "-a-b-films-" and then "a-b-films".
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    // ---- images ---------------------------------------------------------------------------

    static String file(String name) {
        // A bare name gets ".jpg": "poster1" becomes "poster1.jpg", while "logo.png" is unchanged.
        return name.contains(".") ? name : name + ".jpg";
    }

    String imageUrl(String kind, String option, String name) {
        return "http://" + imageHost + "/" + kind + "/" + option + "/" + file(name);
    }

    /** File names of one image kind of an entry. */
    List<String> images(JsonObject e, String kind) {
        List<String> out = new ArrayList<>();
        // Names are returned with file() applied, so callers get full file names.
        for (String name : J.strings(J.obj(e, "images"), kind)) {
            out.add(file(name));
        }
        return out;
    }

    JsonObject imageSet(JsonObject e) {
        // Stills appear under both "tvstills" and "tvStills", built from the same catalog list.
        return o("posters", images(e, "posters"), "backdrops", images(e, "backdrops"), "profiles", images(e, "profiles"),
                "tvstills", images(e, "tvstills"), "tvStills", images(e, "tvstills"), "banners", images(e, "banners"));
    }

    /** A backdrop-like image of an entry, falling back to its season's or series'. */
    String landscape(int id) {
        // Tried in order: the id itself, its "season" field, then its series. Within one level
        // backdrops come before stills. images builds a new list, so adding the stills to it
        // changes nothing in the catalog.
        for (int x : new int[] {id, J.i(programs.get(id), "season", 0), seriesOf(id)}) {
            JsonObject p = programs.get(x);
            List<String> l = images(p, "backdrops");
            l.addAll(images(p, "tvstills"));
            if (!l.isEmpty()) {
                return l.get(0);
            }
        }
        return null;
    }

    String portrait(int id) {
        // The same fallback as landscape, but posters only.
        for (int x : new int[] {id, J.i(programs.get(id), "season", 0), seriesOf(id)}) {
            List<String> l = images(programs.get(x), "posters");
            if (!l.isEmpty()) {
                return l.get(0);
            }
        }
        return null;
    }

    // ---- content in the app's shapes (TileData, SeasonData, SeasonDetailData, PersonDetails) -----

    JsonArray genres(int id) {
        JsonArray out = new JsonArray();
        for (int g : genreIds(id)) {
            out.add(o("id", g, "name", J.s(J.obj(root, "genres"), String.valueOf(g))));
        }
        return out;
    }

    JsonObject episodeRef(int ep) {
        // 0 is what nextEpisode and latestEpisode return when there is no such episode, and it
        // becomes a null reference.
        if (ep == 0) {
            return null;
        }
        JsonObject p = programs.get(ep);
        return o("id", ep, "title", J.s(p, "title"), "episode_number", J.i(p, "episode_number", 0),
                "season", seasonRef(J.i(p, "season", 0)));
    }

    JsonObject seasonRef(int season) {
        int series = seriesOf(season);
        return o("id", season, "season_number", J.i(programs.get(season), "season_number", 0),
                "series", o("id", series, "title", title(series)));
    }

    /**
     * The first unaired episode in series order, or 0 when every episode has aired.
     */
    int nextEpisode(int series) {
        for (int e : seriesEpisodes(series)) {
            if (!aired(e)) {
                return e;
            }
        }
        return 0;
    }

    /**
     * The last aired episode in series order, or 0 when none has aired yet.
     */
    int latestEpisode(int series) {
        int last = 0;
        for (int e : seriesEpisodes(series)) {
            if (aired(e)) {
                last = e;
            }
        }
        return last;
    }

    /** The "data" of a base multi-get entry. */
    JsonObject content(int id) {
        // People, seasons and episodes return their own shapes; only films, series and other kinds
        // fall through to the shared fields below.
        if (people.containsKey(id)) {
            return person(id);
        }
        JsonObject p = programs.get(id);
        String kind = kind(id);
        if (kind.equals("season")) {
            return season(id);
        } else if (kind.equals("episode")) {
            return episode(id);
        }
        // The overview is sent as both "overview" and "synopsis". Popularity and user_rating are
        // passed through as the catalog's raw elements.
        JsonObject d = o("id", id, "title", J.s(p, "title"), "overview", J.s(p, "overview"), "synopsis", J.s(p, "overview"),
                "genres", genres(id), "content_rating", J.s(p, "content_rating"), "tagline", J.s(p, "tagline"),
                "homepage", J.s(p, "homepage"), "popularity", p.get("popularity"), "user_rating", p.get("user_rating"),
                "images", imageSet(p));
        if (kind.equals("film")) {
            List<JsonObject> studios = new ArrayList<>();
            for (String s : J.strings(p, "studios")) {
                studios.add(o("name", s, "id", slug(s)));
            }
            // Each studio gets an id from slug(), e.g. "A & B Films" gets "a-b-films". Status is
            // always "Released", and the spoken language is always English.
            J.put(d, "release_date", J.s(p, "release_date"));
            J.put(d, "runtime", J.i(p, "runtime", 0));
            J.put(d, "studios", studios);
            J.put(d, "status", "Released");
            J.put(d, "languages_spoken", a(o("code", "en", "name", "English", "native_name", "English")));
        } else if (kind.equals("series")) {
            List<Integer> eps = seriesEpisodes(id);
            List<JsonObject> seasons = new ArrayList<>();
            for (int s : seasons(id)) {
                seasons.add(seasonRef(s));
            }
            J.put(d, "airing_status", J.s(p, "airing_status"));
            J.put(d, "network_name", J.s(p, "network_name"));
            J.put(d, "first_air_date", firstAirDate(eps));
            J.put(d, "last_air_date", lastAirDate(eps));
            J.put(d, "number_of_seasons", seasons.size());
            J.put(d, "seasons", seasons);
            J.put(d, "next_air_episode", episodeRef(nextEpisode(id)));
            // The date is null when nextEpisode finds no unaired episode.
            J.put(d, "next_air_date", nextEpisode(id) == 0 ? null : airDate(nextEpisode(id)));
            J.put(d, "tv_landing_episode", episodeRef(latestEpisode(id)));
            J.put(d, "landing_episode", episodeRef(latestEpisode(id)));
            // A series' runtime is its first episode's, or 0 when it has no episodes.
            J.put(d, "runtime", eps.isEmpty() ? 0 : J.i(programs.get(eps.get(0)), "runtime", 0));
        }
        return d;
    }

    JsonObject season(int id) {
        JsonObject p = programs.get(id);
        List<Integer> eps = episodes(id);
        List<JsonObject> list = new ArrayList<>();
        for (int e : eps) {
            list.add(o("id", e, "title", title(e), "episode_number", J.i(programs.get(e), "episode_number", 0)));
        }
        // The series and its title come from seriesOf, so a season whose "series" field names
        // nothing gets series id 0.
        return o("id", id, "season_number", J.i(p, "season_number", 0), "series", o("id", seriesOf(id), "title", title(seriesOf(id))),
                "first_air_date", firstAirDate(eps), "last_air_date", lastAirDate(eps), "number_of_episodes", eps.size(),
                "episodes", list, "images", imageSet(p));
    }

    JsonObject episode(int id) {
        JsonObject p = programs.get(id);
        List<Integer> eps = seriesEpisodes(seriesOf(id));
        // A position in the whole series, so the last episode of season 1 gets the first of season
        // 2 as "next". An episode missing from its series' list gives -1, and both neighbours are
        // then null.
        int at = eps.indexOf(id);
        return o("id", id, "title", J.s(p, "title"), "synopsis", J.s(p, "synopsis"), "overview", J.s(p, "synopsis"),
                "episode_number", J.i(p, "episode_number", 0), "original_air_date", airDate(id),
                "runtime", J.i(p, "runtime", 0), "user_rating", p.get("user_rating"), "images", imageSet(p),
                "season", seasonRef(J.i(p, "season", 0)), "genres", genres(id),
                "previous", at > 0 ? episodeRef(eps.get(at - 1)) : null,
                "next", at >= 0 && at + 1 < eps.size() ? episodeRef(eps.get(at + 1)) : null);
    }

    JsonObject person(int id) {
        JsonObject p = people.get(id);
        // Only deathday and place_of_birth get an explicit "" default.
        return o("id", id, "name", J.s(p, "name"), "gender", J.s(p, "gender"), "biography", J.s(p, "biography"),
                "birthday", J.s(p, "birthday"), "deathday", J.s(p, "deathday", ""), "homepage", J.s(p, "homepage"),
                "place_of_birth", J.s(p, "place_of_birth", ""), "images", imageSet(p));
    }

    /** Cast or crew rows of a program; an episode also carries its series' cast. */
    List<JsonObject> credits(int id, String field) {
        List<JsonObject> out = new ArrayList<>();
        List<Integer> on = new ArrayList<>();
        on.add(id);
        // Cast always includes the series' rows; crew uses the series only when the episode has no
        // crew rows of its own. Inserting at index 0 puts the series rows first.
        if ("episode".equals(kind(id)) && (field.equals("cast") || creditsOn(id, field).isEmpty())) {
            on.add(0, seriesOf(id));
        }
        for (int x : on) {
            for (JsonObject c : creditsOn(x, field)) {
                JsonObject person = people.get(J.i(c, "p", 0));
                JsonArray names = J.arr(c, field);
                // A cast row gets the role "Actor" and its names as characters. A crew row takes
                // its names as roles and gets an empty character list.
                out.add(o("person", o("id", J.i(c, "p", 0), "name", J.s(person, "name"), "images", o("profiles", images(person, "profiles"))),
                        "roles", field.equals("cast") ? a("Actor") : names,
                        "character_names", field.equals("cast") ? names : new JsonArray()));
            }
        }
        return out;
    }

    private List<JsonObject> creditsOn(int id, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : credits) {
            // A row counts only for the field it has, so a crew-only row never appears in cast.
            if (J.i(c, "on", 0) == id && c.has(field)) {
                out.add(c);
            }
        }
        return out;
    }

    /** A person's filmography, newest first; episode credits count for their series. */
    List<JsonObject> filmography(int personId) {
        // Rows are grouped by title, in order of first credit; all of a person's episode credits
        // fold into one row for the series.
        Map<Integer, JsonObject> byMedia = new LinkedHashMap<>();
        for (JsonObject c : credits) {
            if (J.i(c, "p", 0) != personId) {
                continue;
            }
            int on = J.i(c, "on", 0);
            int media = "episode".equals(kind(on)) ? seriesOf(on) : on;
            JsonObject row = byMedia.get(media);
            if (row == null) {
                // The row's date is the title's date(), so a series row shows its first episode's
                // air date.
                row = o("credits", o("roles", new JsonArray(), "character_names", new JsonArray()), "date", date(media),
                        "media", o("id", media, "title", title(media), "type", typeOf(media)));
                byMedia.put(media, row);
            }
            JsonObject roles = J.obj(row, "credits");
            // Each character name is added once, and "Actor" is added once per row whatever the
            // number of cast names. addOnce compares by JsonArray.contains, that is by JSON
            // equality.
            for (JsonElement n : J.arr(c, "cast")) {
                addOnce(J.arr(roles, "character_names"), n);
                addOnce(J.arr(roles, "roles"), J.tree("Actor"));
            }
            for (JsonElement n : J.arr(c, "crew")) {
                addOnce(J.arr(roles, "roles"), n);
            }
        }
        List<JsonObject> out = new ArrayList<>(byMedia.values());
        // ISO dates sort as text, so the reversed order puts the newest first. A row read without
        // a date falls back to "", which sorts after every date.
        out.sort(Comparator.comparing((JsonObject r) -> J.s(r, "date", "")).reversed());
        return out;
    }

    private static void addOnce(JsonArray a, JsonElement e) {
        if (!a.contains(e)) {
            a.add(e);
        }
    }

    /** People credited on a program or its episodes. */
    Set<Integer> peopleOn(int id) {
        Set<Integer> out = new LinkedHashSet<>();
        // A series or season also gathers the people on its episodes, each person once in the
        // order of the credit rows.
        Set<Integer> on = covering(id);
        for (JsonObject c : credits) {
            if (on.contains(J.i(c, "on", 0))) {
                out.add(J.i(c, "p", 0));
            }
        }
        return out;
    }

    JsonArray externalRatings(int id) {
        JsonArray out = new JsonArray();
        for (JsonObject r : J.objects(J.arr(programs.get(id), "ratings"))) {
            JsonArray reviews = new JsonArray();
            for (JsonObject v : J.objects(J.arr(r, "reviews"))) {
                reviews.add(o("text", J.s(v, "text"), "author_name", J.s(v, "author"), "publisher", J.s(v, "publisher"),
                        "date", J.s(v, "date"), "value", v.get("value"),
                        "href", "http://reviews.example/" + slug(J.s(v, "publisher")) + "/" + id,
                        "author_href", "http://reviews.example/authors/" + slug(J.s(v, "author"))));
            }
            // The source key is the program id as text, and each review's links are built from the
            // slugs of its publisher and author.
            out.add(o("source_name", J.s(r, "source"), "source_key", String.valueOf(id), "value", r.get("value"),
                    "count", J.i(r, "count", 0), "external_reviews", reviews));
        }
        return out;
    }

    /** Clips of a program: trailers only, or all. */
    JsonArray clips(int id, boolean trailersOnly) {
        JsonArray out = new JsonArray();
        for (JsonObject c : J.objects(J.arr(programs.get(id), "clips"))) {
            // With trailersOnly set, only clips whose kind is exactly "trailer" remain.
            if (trailersOnly && !"trailer".equals(J.s(c, "kind"))) {
                continue;
            }
            // Every clip is sent as free with price 0 and fixed at 720p and HD; its thumbnail is a
            // still at the w184 size.
            out.add(o("source_name", J.s(c, "source"), "source_type", "free", "source_id", "clips-" + id,
                    "clip_info", o("title", J.s(c, "title"), "description", title(id), "clip_type", J.s(c, "kind"),
                            "runtime_in_seconds", J.i(c, "seconds", 0), "content_rating", J.s(programs.get(id), "content_rating"),
                            "thumbnail_url", imageUrl("tvstills", "w184", J.s(c, "thumb"))),
                    "deep_link_keys", a(o("name", "video_url", "value", J.s(c, "url"))),
                    "price", o("amount", 0, "currency", "USD"), "resolution", "720p", "format", "HD"));
        }
        return out;
    }

    // ---- services and offers ----------------------------------------------------------------

    /** Watch-now links of a program: its own offers, for an episode or season its series' offers. */
    JsonArray links(int id) {
        JsonArray out = new JsonArray();
        // Offers hang on films and series, so seasons and episodes use their series' offers. The
        // deep link value still uses the asked id.
        int on = "episode".equals(kind(id)) || "season".equals(kind(id)) ? seriesOf(id) : id;
        for (JsonObject offer : J.objects(J.arr(root, "offers"))) {
            if (J.i(offer, "on", 0) != on) {
                continue;
            }
            String sourceId = J.s(offer, "source");
            JsonObject source = J.obj(J.obj(root, "sources"), sourceId);
            String type = J.s(offer, "type");
            out.add(o("source_id", sourceId, "source_type", type, "source_name", J.s(source, "name"),
                    "resolution", J.s(offer, "resolution"), "format", J.s(offer, "format"),
                    "entitlement", type.equals("subscription") || type.equals("tv_everywhere") ? "subscription" : "none",
                    "source_available_at", base - 30L * 86400L,
                    "deep_link_keys", a(o("name", "FH_PROGRAM_KEY_1", "value", J.s(source, "service") + "-" + id)),
                    "price", o("amount", J.d(offer, "price", 0), "currency", "USD")));
        }
        return out;
    }

    /** Streamhub partner ids of the programs' offers. */
    Set<String> partnersOf(int id) {
        Set<String> out = new LinkedHashSet<>();
        // A season or episode resolves to its series, and a series resolves to itself. The set
        // drops a partner id repeated across offers.
        int on = seriesOf(id) != 0 ? seriesOf(id) : id;
        for (JsonObject offer : J.objects(J.arr(root, "offers"))) {
            if (J.i(offer, "on", 0) == on) {
                out.add(J.s(J.obj(J.obj(root, "sources"), J.s(offer, "source")), "partner"));
            }
        }
        return out;
    }

    // ---- live TV ------------------------------------------------------------------------------

    JsonObject station(int id) {
        JsonObject s = stations.get(id);
        // The station id is sent as a string, and the icon is a .png under the stations path of
        // the image host.
        return o("id", String.valueOf(id), "call_sign", J.s(s, "call_sign"), "name", J.s(s, "name"),
                "icon", "http://" + imageHost + "/stations/" + J.s(s, "icon") + ".png", "partner_id", J.s(s, "partner_id"),
                "new_id", o("source", "fantv", "space", "stations", "key", String.valueOf(id)),
                "playback_url", J.s(s, "playback_url"), "drm", false, "sequence", J.i(s, "sequence", 0),
                "broadcast_languages", a("en"));
    }

    /** The airing's program category ("Movies", "Series" or "Sports") and genre names. */
    List<String> categories(int programId) {
        List<String> out = new ArrayList<>();
        String kind = kind(programId);
        // Any kind other than film or episode is labelled "Sports", series and seasons included.
        out.add(kind.equals("film") ? "Movies" : kind.equals("episode") ? "Series" : "Sports");
        out.addAll(genreNames(programId));
        return out;
    }

    String tmsId(int programId) {
        String kind = kind(programId);
        // A two-letter prefix plus the id zero-padded to eight digits: film 42 gives "MV00000042".
        return (kind.equals("film") ? "MV" : kind.equals("episode") ? "EP" : "SP") + String.format("%08d", programId);
    }

    /** An airing as the app's OnTvEvents. */
    JsonObject event(JsonObject airing) {
        int on = J.i(airing, "on", 0);
        int station = J.i(airing, "station", 0);
        JsonObject p = programs.get(on);
        String kind = kind(on);
        int series = seriesOf(on);
        // An episode airs under its series' title and keeps its own title in episode_info. The
        // runtime is the airing's length in minutes, as text: 1800 seconds gives "30".
        JsonObject program = o("title", kind.equals("episode") ? title(series) : title(on),
                "description", J.s(p, "overview", J.s(p, "synopsis")), "original_air_date", date(on),
                "runtime", String.valueOf((J.l(airing, "end", 0) - J.l(airing, "start", 0)) / 60L),
                "program_type", kind.equals("film") ? "Movie" : kind.equals("episode") ? "Episode" : "Sports",
                "genres", genreNames(on), "categories", categories(on), "tms_id", tmsId(on),
                "images", o("program_logo", hash(landscape(on)), "showcard_logo", hash(portrait(on))));
        if (kind.equals("film")) {
            J.put(program, "fh_link", o("fh_type", "films", "fh_id", on));
        } else if (kind.equals("episode")) {
            J.put(program, "series_id", String.valueOf(series));
            J.put(program, "fh_link", o("fh_type", "tv/series", "fh_id", series));
            J.put(program, "episode_info", o("title", title(on), "season_number", J.i(programs.get(J.i(p, "season", 0)), "season_number", 0),
                    "episode_number", J.i(p, "episode_number", 0), "fh_link", o("fh_type", "tv/episodes", "fh_id", on)));
        } else {
            // a live event without a title page of its own: the app reads fh_type of every airing
            J.put(program, "fh_link", o("fh_type", "stub/live_tv_event", "fh_id", -1));
        }
        // The content rating is the series' for episodes and the program's own otherwise.
        JsonObject top = programs.get(series != 0 ? series : on);
        // String.hashCode is fixed by the language, so one airing key gives the same event_sha on
        // every run.
        return o("event_sha", Integer.toHexString(J.s(airing, "key").hashCode()), "tms_id", tmsId(on),
                "event_start_time", J.l(airing, "start", 0), "event_end_time", J.l(airing, "end", 0),
                "station_id", station, "ratings", J.s(top, "content_rating"), "qualifiers", J.arr(airing, "qualifiers"),
                "station", station(station), "program", program);
    }

    private static JsonObject hash(String file) {
        return file == null ? null : o("hash", file);
    }

    /** Airings on the stations asked, overlapping [start, start + window), in time order. */
    List<JsonObject> airings(Set<Integer> stationIds, long start, long window) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : airings.values()) {
            // An airing overlaps when it starts before the window ends and ends after the window
            // starts. An airing from 100 to 200 against a window from 200 to 300 is left out,
            // since merely touching does not count.
            if (stationIds.contains(J.i(a, "station", 0)) && J.l(a, "start", 0) < start + window && J.l(a, "end", 0) > start) {
                out.add(a);
            }
        }
        // Ties on start time follow each station's "sequence", so one time slot lists stations in
        // channel order.
        out.sort(Comparator.comparingLong((JsonObject a) -> J.l(a, "start", 0))
                .thenComparingInt(a -> J.i(stations.get(J.i(a, "station", 0)), "sequence", 0)));
        return out;
    }

    JsonObject lineup(String lineupId) {
        for (JsonObject l : J.objects(J.arr(root, "lineups"))) {
            // Matched without regard to case; a null id is compared as "".
            if (J.s(l, "lineup_id").equalsIgnoreCase(lineupId == null ? "" : lineupId)) {
                return l;
            }
        }
        return null;
    }

    /** The stations of a lineup; every station when there is none (no provider chosen). */
    Set<Integer> stationsOf(String lineupId) {
        JsonObject l = lineup(lineupId);
        Set<Integer> out = new LinkedHashSet<>();
        // With no matching lineup, every station is used, in catalog order.
        if (l == null) {
            out.addAll(stations.keySet());
        } else {
            for (JsonElement e : J.arr(l, "stations")) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    static JsonObject lineUp(JsonObject l) {
        return o("lineup_id", J.s(l, "lineup_id"), "name", J.s(l, "name"), "type", J.s(l, "type"),
                "locations", J.s(l, "locations"), "device", J.s(l, "device"));
    }

    // ---- streamhub metadata ---------------------------------------------------------------------

    JsonObject idObject(String space, Object key) {
        return o("source", "fantv", "space", space, "key", String.valueOf(key));
    }

    JsonObject ref(int id) {
        String type = typeOf(id);
        // "film" becomes "movie" and the "tv/" prefix is dropped, so a season's type is "season";
        // people and other ids keep "person" and "other".
        return o("type", type.equals("film") ? "movie" : type.replace("tv/", ""), "id", idObject(spaceOf(id), id));
    }

    private JsonArray imageRefs(List<String> files) {
        JsonArray out = new JsonArray();
        for (String f : files) {
            out.add(o("type", "image", "id", idObject("images", f)));
        }
        return out;
    }

    /** The streamhub metadata of an id object, or null when unknown. */
    JsonObject metadata(JsonObject idObject) {
        String space = J.s(idObject, "space", "");
        String key = J.s(idObject, "key", "");
        if (space.equals("airings")) {
            // Airing keys are the "station-start" strings built in the constructor, so they are
            // looked up before any number is parsed.
            JsonObject a = airings.get(key);
            return a == null ? null : o("id", idObject, "type", "airing", "start_time", J.l(a, "start", 0), "end_time", J.l(a, "end", 0),
                    "station", o("type", "station", "id", idObject("stations", J.i(a, "station", 0))),
                    "program", ref(J.i(a, "on", 0)), "qualifiers", J.arr(a, "qualifiers"));
        }
        int id;
        try {
            // Every other space needs a numeric key; anything else is unknown and gives null.
            id = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
        if (space.equals("stations")) {
            JsonObject s = stations.get(id);
            return s == null ? null : o("id", idObject, "type", "station", "name", J.s(s, "name"), "call_letters", J.s(s, "call_sign"));
        }
        // The id must exist and live in the asked space: key 12 in "series" gives null when 12 is
        // a film.
        if (!(programs.containsKey(id) || people.containsKey(id)) || !spaceOf(id).equals(space)) {
            return null;
        }
        if (people.containsKey(id)) {
            JsonObject p = people.get(id);
            return o("id", idObject, "type", "person", "name", J.s(p, "name"), "gender", J.s(p, "gender"),
                    "biography", J.s(p, "biography"), "birthday", J.s(p, "birthday"), "place_of_birth", J.s(p, "place_of_birth"),
                    "images", o("profiles", imageRefs(images(p, "profiles"))));
        }
        JsonObject p = programs.get(id);
        JsonArray genres = new JsonArray();
        for (int g : genreIds(id)) {
            genres.add(o("code", String.valueOf(g), "name", J.s(J.obj(root, "genres"), String.valueOf(g))));
        }
        JsonObject d = o("id", idObject, "type", ref(id).get("type"), "title", title(id), "genres", genres,
                "images", o("posters", imageRefs(images(p, "posters")), "backdrops", imageRefs(images(p, "backdrops")),
                        "tvstills", imageRefs(images(p, "tvstills"))));
        switch (kind(id)) {
            case "film":
                J.put(d, "synopsis", J.s(p, "overview"));
                J.put(d, "tagline", J.s(p, "tagline"));
                J.put(d, "homepage", J.s(p, "homepage"));
                J.put(d, "release_date", J.s(p, "release_date"));
                // Runtime is in seconds here, the catalog's minutes times 60, while content()
                // sends minutes.
                J.put(d, "runtime", J.i(p, "runtime", 0) * 60);
                J.put(d, "studios", J.arr(p, "studios"));
                break;
            case "series":
                List<JsonObject> seasons = new ArrayList<>();
                for (int s : seasons(id)) {
                    seasons.add(ref(s));
                }
                J.put(d, "synopsis", J.s(p, "overview"));
                J.put(d, "network_name", J.s(p, "network_name"));
                J.put(d, "airing_status", J.s(p, "airing_status"));
                J.put(d, "first_air_date", date(id));
                J.put(d, "seasons", seasons);
                // null when every episode has aired, since nextEpisode then returns 0.
                J.put(d, "next_air_episode", nextEpisode(id) == 0 ? null : ref(nextEpisode(id)));
                break;
            case "season":
                List<JsonObject> eps = new ArrayList<>();
                for (int e : episodes(id)) {
                    eps.add(ref(e));
                }
                J.put(d, "season_number", J.i(p, "season_number", 0));
                J.put(d, "series", ref(seriesOf(id)));
                J.put(d, "first_air_date", date(id));
                J.put(d, "episodes", eps);
                break;
            case "episode":
                J.put(d, "synopsis", J.s(p, "synopsis"));
                J.put(d, "episode_number", J.i(p, "episode_number", 0));
                J.put(d, "original_air_date", airDate(id));
                J.put(d, "runtime", J.i(p, "runtime", 0) * 60);
                J.put(d, "season", ref(J.i(p, "season", 0)));
                J.put(d, "series", ref(seriesOf(id)));
                break;
            default:
                J.put(d, "synopsis", J.s(p, "overview"));
                break;
        }
        return d;
    }

    // ---- home sections --------------------------------------------------------------------------

    JsonObject homeItem(String type, int id) {
        String backdrop = landscape(id);
        // A title with no landscape image gets a null backdrop.
        return o("id", id, "type", type, "title", title(id),
                "backdrop", backdrop == null ? null : o("url", imageUrl("backdrops", "home_page", backdrop), "name", backdrop));
    }

    /** The home sections: tiles of single titles and lists, with their titles and images. */
    JsonObject home() {
        JsonObject home = J.obj(root, "home");
        JsonArray sections = new JsonArray();
        for (JsonObject s : J.objects(J.arr(home, "sections"))) {
            JsonArray tiles = new JsonArray();
            for (JsonObject t : J.objects(J.arr(s, "tiles"))) {
                String bg = Catalog.file(J.s(t, "background"));
                JsonObject tile = o("type", J.s(t, "type"), "title", J.s(t, "title"),
                        "background", o("url", imageUrl("backdrops", "home_page", bg), "name", bg));
                // A single-title tile lists "item" as [type, id]; its tile id joins the section id
                // and the title id, e.g. "trending-12".
                if (t.has("item")) {
                    JsonArray item = J.arr(t, "item");
                    J.put(tile, "id", J.s(s, "id") + "-" + item.get(1).getAsInt());
                    J.put(tile, "item", homeItem(item.get(0).getAsString(), item.get(1).getAsInt()));
                } else {
                    JsonArray items = new JsonArray();
                    // Counts the list's titles per type, e.g. two "film" items and one "tv/series"
                    // give film 2 and tv/series 1.
                    Map<String, Integer> summary = new HashMap<>();
                    for (JsonElement e : J.arr(t, "items")) {
                        String type = e.getAsJsonArray().get(0).getAsString();
                        items.add(homeItem(type, e.getAsJsonArray().get(1).getAsInt()));
                        summary.merge(type, 1, Integer::sum);
                    }
                    J.put(tile, "id", J.s(t, "id"));
                    if (items.size() > 0) {
                        // A list tile takes its item type from its first title; an empty list has
                        // no item.
                        J.put(tile, "item", o("type", J.s(items.get(0).getAsJsonObject(), "type")));
                    }
                    // The deep link ends in the tile's list id, the id homeList looks up.
                    J.put(tile, "deep_link", "/3.1/home/lists/" + J.s(t, "id"));
                    J.put(tile, "list_items", o("items", items, "count", items.size()));
                    J.put(tile, "summary", summary);
                }
                tiles.add(tile);
            }
            sections.add(o("id", J.s(s, "id"), "type", J.s(s, "type"), "title", J.s(s, "title"),
                    "display_banner", J.b(s, "display_banner", false), "tiles", tiles));
        }
        return o("id", J.s(home, "id"), "sections", sections);
    }

    /** The title references of one home list tile, or null. */
    JsonObject homeList(String listId) {
        // The first tile anywhere in home whose id matches wins; no match gives null.
        for (JsonObject s : J.objects(J.arr(J.obj(root, "home"), "sections"))) {
            for (JsonObject t : J.objects(J.arr(s, "tiles"))) {
                if (listId.equals(J.s(t, "id"))) {
                    JsonArray items = new JsonArray();
                    for (JsonElement e : J.arr(t, "items")) {
                        items.add(o("type", e.getAsJsonArray().get(0).getAsString(), "id", e.getAsJsonArray().get(1).getAsInt()));
                    }
                    return o("id", listId, "title", J.s(t, "title"), "total", items.size(), "items", items);
                }
            }
        }
        return null;
    }
}
