/*
 * Answers the app's backend routes from a local catalog and the in-memory Store, not from live
 * services, so every reply comes from that data and from the accounts, lists, seen marks and
 * events posted to this server.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.FanServer.HttpError;
import stubs.server.FanServer.Raw;
import stubs.server.FanServer.Req;
import stubs.server.Store.User;
import stubs.server.Store.UserList;

import static stubs.server.J.a;
import static stubs.server.J.o;

/** The routes of the replacement backend, by service: api (…/3.1), fan (streamhub …/1.0), cdn, static, s3, img. */
final class Routes {

    private static final long TWO_WEEKS = 1209600L;

    private final FanServer server;
    private final Catalog c;
    private final Store store;

    Routes(FanServer server, Catalog catalog, Store store) {
        this.server = server;
        this.c = catalog;
        this.store = store;
    }

    void register() {
        // splash and home
        server.route("POST", "api", "/auth/devices", this::registerDevice);
        server.route("GET", "api", "/device/configuration", r -> deviceConfiguration());
        server.route("GET", "cdn", "/fh/home_sections/locale_main.json", r -> J.arr(c.root, "locales"));
        server.route("GET", "cdn", "/fh/android/string_constants/{file}", this::stringConstants);
        server.route("GET", "api", "/home/sections", r -> c.home());
        server.route("GET", "static", "/fh/home_sections/{path*}", this::localeHomeSections);
        server.route("GET", "api", "/home/lists/{id}", r -> found(c.homeList(r.params.get("id"))));
        server.route("POST", "api", "/content/multi/get", this::multiGet);
        server.route("GET", "img", "/{path*}", this::image);
        // content page
        server.route("GET", "api", "/films/{id}/trailer/links", r -> c.clips(program(r, "film"), true));
        server.route("GET", "api", "/{type*}/{id}/clip/links", r -> c.clips(program(r, r.params.get("type")), false));
        server.route("GET", "api", "/sources/list", r -> sources());
        server.route("POST", "api", "/program/links/multi/get", this::programLinks);
        server.route("GET", "s3", "/{path*}", this::programGroups);
        // users
        server.route("POST", "api", "/authentication/users", this::signInOrUp);
        server.route("POST", "api", "/authentication/register/user", this::thirdParty);
        server.route("POST", "api", "/authentication/login/user", this::thirdParty);
        server.route("GET", "api", "/user/account", r -> store.userJson(user(r), r.userToken, r.deviceToken));
        server.route("PUT", "api", "/user/profile", this::updateProfile);
        server.route("GET", "api", "/user/logout", this::logout);
        server.route("POST", "api", "/users/password/reset", this::passwordReset);
        server.route("GET", "api", "/user/preferences", r -> store.preferencesOf(owner(r)));
        server.route("POST", "api", "/user/preferences", this::savePreferences);
        // lists and fans
        server.route("GET", "api", "/collections/users/{publicId}", this::listsOfUser);
        server.route("POST", "api", "/collections", this::createList);
        server.route("GET", "api", "/collections/{slug}", r -> store.listJson(readableList(r)));
        server.route("PUT", "api", "/collections/{slug}", this::updateList);
        server.route("DELETE", "api", "/collections/{slug}", this::deleteList);
        server.route("POST", "api", "/collections/{slug}/{type*}/{id}", r -> listItem(r, ownList(r), true));
        server.route("DELETE", "api", "/collections/{slug}/{type*}/{id}", r -> listItem(r, ownList(r), false));
        server.route("GET", "api", "/fan/{type*}/{id}", this::isFan);
        server.route("POST", "api", "/fan/{type*}/{id}", r -> listItem(r, fanList(r), true));
        server.route("DELETE", "api", "/fan/{type*}/{id}", this::unFan);
        // seen marks
        server.route("POST", "api", "/viewtrack/seen_status", this::seenStatus);
        server.route("POST", "api", "/viewtrack/seen_list", this::markSeen);
        server.route("GET", "api", "/viewtrack/seen_list", this::seenEpisodes);
        server.route("POST", "api", "/viewtrack/multi/get/episodes/stats", this::episodeStats);
        // live TV and lineups
        server.route("GET", "cdn", "/android/config_ontv.json", r -> J.obj(c.root, "tv_listing_config"));
        server.route("GET", "api", "/live_tv/user_lineup", this::userLineup);
        server.route("GET", "api", "/live_tv/browse/{route}", this::browse);
        server.route("GET", "api", "/live_tv/collections/{id}/events", this::collectionEvents);
        server.route("GET", "api", "/live_tv/user_lists/{slug}", this::userListEvents);
        server.route("POST", "api", "/live_tv/tms_genres", this::genreEvents);
        server.route("GET", "api", "/live_tv/airing/{type*}/{id}", this::airingsOf);
        server.route("POST", "api", "/live_tv/stations/schedule", this::stationSchedule);
        server.route("GET", "api", "/live_tv/zipcodes/{zip}/lineups", this::lineupsByZip);
        server.route("GET", "api", "/lineups/{id}", r -> Catalog.lineUp(found(c.lineup(r.params.get("id")))));
        // search
        server.route("GET", "api", "/search/text", r -> search(r, false));
        server.route("POST", "api", "/search/text", r -> search(r, false));
        server.route("GET", "api", "/search/conversation", r -> search(r, true));
        server.route("POST", "api", "/search/conversation", r -> search(r, true));
        // streamhub personalization
        server.route("GET", "cdn", "/partner_mappings.json", r -> partnerMappings());
        server.route("POST", "fan", "/events", this::events);
        server.route("POST", "fan", "/discover/recommendation", this::recommend);
        server.route("POST", "fan", "/discover/related", this::related);
        server.route("POST", "fan", "/metadata/multi/get", this::metadata);
    }

    // ---- identity ----------------------------------------------------------------------------

    private User userOrNull(Req r) {
        return r.userToken == null ? null : store.usersByToken.get(r.userToken);
    }

    private User user(Req r) {
        User u = userOrNull(r);
        if (u == null) {
            throw new HttpError(401, "Please sign in.");
        }
        return u;
    }

    /** Whose seen marks and preferences these are: the user, else the device. */
    private String owner(Req r) {
        User u = userOrNull(r);
        return u != null ? u.publicId : "device:" + r.deviceToken;
    }

    private static <T> T found(T value) {
        if (value == null) {
            throw new HttpError(404, "Not found");
        }
        return value;
    }

    /** The id of the path's {id} when the catalog has it with the given type. */
    private int program(Req r, String type) {
        int id = r.param("id");
        found(c.find(type, id));
        return id;
    }

    // ---- splash -------------------------------------------------------------------------------

    private Object registerDevice(Req r) {
        String token = store.registerDevice();
        return o("device_token", token, "device_secret", store.deviceSecrets.get(token), "issued_at", Store.now());
    }

    private JsonObject deviceConfiguration() {
        JsonObject cfg = c.config().deepCopy();
        JsonObject kinds = new JsonObject();
        for (Map.Entry<String, JsonElement> kind : J.obj(cfg, "image_kinds").entrySet()) {
            JsonObject options = new JsonObject();
            for (JsonElement option : kind.getValue().getAsJsonArray()) {
                options.add(option.getAsString(), o("url", "http://" + c.imageHost + "/" + kind.getKey() + "/" + option.getAsString() + "/"));
            }
            kinds.add(kind.getKey(), options);
        }
        cfg.add("image_kinds", kinds);
        cfg.remove("image_host");
        return cfg;
    }

    /** {lang: {TVListing, WatchNow}, lang-COUNTRY: {...}} for the file's language. */
    private Object stringConstants(Req r) {
        String lang = r.params.get("file").replace(".json", "");
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : J.obj(c.root, "strings").entrySet()) {
            if (e.getKey().equals(lang) || e.getKey().startsWith(lang + "-")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    private Object localeHomeSections(Req r) {
        for (JsonObject l : J.objects(J.arr(c.root, "locales"))) {
            if (r.params.get("path").equals(J.s(l, "path"))) {
                return c.home();
            }
        }
        throw new HttpError(404, "No home sections at " + r.path);
    }

    private Object image(Req r) {
        String name = r.params.get("path");
        name = name.substring(name.lastIndexOf('/') + 1);
        name = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (r.path.endsWith("/")) {
            throw new HttpError(404, "No image name in " + r.path); // e.g. a tile whose image is not known yet
        }
        File dir = new File(c.dir, "images");
        File file = new File(dir, name + ".png");
        if (!file.isFile()) {
            // names the catalog does not hold (e.g. service logos by service key) get a stable stand-in
            String[] all = dir.list();
            java.util.Arrays.sort(all);
            file = new File(dir, all[Math.floorMod(name.hashCode(), all.length)]);
        }
        try {
            return new Raw("image/png", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new HttpError(404, "No image " + name);
        }
    }

    // ---- content --------------------------------------------------------------------------------

    private Object multiGet(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject item : J.objects(J.arr(r.json(), "items"))) {
            out.add(J.s(item, "type", "").startsWith("stub/") ? stubEntry(item) : entry(item));
        }
        return out;
    }

    /** One multi-get entry: the base item when no field is asked, else the field's page of data. */
    private JsonObject entry(JsonObject item) {
        String type = Catalog.normalType(J.s(item, "type"));
        int id = J.i(item, "id", 0);
        String field = J.s(item, "field");
        int page = J.i(item, "page", 1);
        int perPage = J.i(item, "per_page", 20);
        boolean known = c.find(type, id) != null;
        JsonObject e = o("id", id, "type", type, "status", known ? 200 : 404, "page", page);
        if (field == null) {
            return known ? J.put(e, "data", c.content(id)) : e;
        }
        J.put(e, "field", field);
        J.put(e, "per_page", perPage);
        List<JsonObject> rows = new ArrayList<>();
        JsonElement data = null;
        switch (known ? field.toLowerCase(Locale.ROOT) : "") {
            case "cast":
            case "crew":
                rows = c.credits(id, field.toLowerCase(Locale.ROOT));
                break;
            case "credits":
                rows = c.filmography(id);
                break;
            case "seasons":
                for (int s : c.seasons(id)) {
                    rows.add(c.season(s));
                }
                break;
            case "external_ratings":
                data = c.externalRatings(id);
                break;
            case "images":
                JsonObject all = c.imageSet(c.find(type, id));
                data = type.equals("person") ? o("profiles", all.get("profiles"), "tvStills", all.get("tvstills"))
                        : o("backdrops", all.get("backdrops"), "posters", all.get("posters"), "tvstills", all.get("tvstills"));
                break;
            case "program_links":
                data = c.links(id);
                break;
            case "external_ids":
                data = a(o("source", "fantv", "source_name", "fantv", "source_key", String.valueOf(id)));
                break;
            default:
                break;
        }
        if (data == null) {
            J.put(e, "total", rows.size());
            data = a(J.page(rows, page, perPage));
        }
        return J.put(e, "data", data);
    }

    private Object sources() {
        JsonObject availability = new JsonObject();
        JsonObject services = new JsonObject();
        for (Map.Entry<String, JsonElement> s : J.obj(c.root, "services").entrySet()) {
            JsonObject svc = s.getValue().getAsJsonObject();
            services.add(s.getKey(), o("is_public", J.b(svc, "is_public", true), "display_name", J.s(svc, "display_name"),
                    "availability_source", new JsonArray()));
        }
        for (Map.Entry<String, JsonElement> s : J.obj(c.root, "sources").entrySet()) {
            JsonObject src = s.getValue().getAsJsonObject();
            availability.add(s.getKey(), o("service_category", a(J.s(src, "category")), "service", a(J.s(src, "service")),
                    "platform", a("android"), "partner", a(J.s(src, "partner")), "availability_source_id", a(s.getKey()),
                    "program_format_id", J.arr(src, "format_ids")));
            JsonObject svc = J.obj(services, J.s(src, "service"));
            if (svc != null) {
                J.arr(svc, "availability_source").add(s.getKey());
            }
        }
        return o("availability_source", availability, "service", services);
    }

    private Object partnerMappings() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> s : J.obj(c.root, "sources").entrySet()) {
            out.add(o("from", Integer.parseInt(s.getKey()), "to", J.i(s.getValue().getAsJsonObject(), "partner", 0)));
        }
        return out;
    }

    private Object programLinks(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject item : J.objects(J.arr(r.json(), "items"))) {
            int id = J.i(item, "id", 0);
            boolean known = c.find(J.s(item, "type"), id) != null;
            out.add(o("id", String.valueOf(id), "type", Catalog.normalType(J.s(item, "type")), "status", known ? 200 : 404,
                    "data", known ? c.links(id) : new JsonArray()));
        }
        return out;
    }

    private Object programGroups(Req r) {
        String groups = J.s(c.config(), "program_groups_path");
        String path = "/" + r.params.get("path");
        if (path.startsWith(groups)) {
            JsonElement group = J.obj(c.root, "program_groups").get(path.substring(groups.length()));
            if (group != null) {
                return group;
            }
        }
        throw new HttpError(404, "No program group at " + path);
    }

    // ---- users --------------------------------------------------------------------------------

    /** Sign-up when names are given, else sign-in, by email and password. */
    private Object signInOrUp(Req r) {
        JsonObject b = r.json();
        String email = J.s(b, "email", "").trim();
        String password = J.s(b, "password", "");
        JsonObject errors = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.addProperty("email", "is invalid");
        }
        if (password.isEmpty()) {
            errors.addProperty("password", "can't be blank");
        }
        boolean signUp = b.has("first_name") || b.has("last_name");
        User u = store.userByEmail(email);
        if (signUp) {
            if (u != null) {
                errors.addProperty("email", "has already been taken");
            }
            if (password.length() < 6) {
                errors.addProperty("password", "is too short (minimum is 6 characters)");
            }
            if (errors.size() > 0) {
                throw new HttpError(422, errors.has("email") && u != null ? "An account already uses that email."
                        : "Please check the highlighted fields.", errors);
            }
            u = store.createUser(email, password, J.s(b, "first_name"), J.s(b, "last_name"));
        } else {
            if (errors.size() > 0) {
                throw new HttpError(422, "Please enter your email and password.", errors);
            }
            if (u == null || !password.equals(u.password)) {
                throw new HttpError(401, "The email or password is incorrect.", new JsonObject());
            }
            u.newAccount = false;
        }
        return store.userJson(u, store.signIn(u), r.deviceToken);
    }

    /** Sign-in with a Facebook or Google token: the account is made on first use. */
    private Object thirdParty(Req r) {
        String token = J.s(r.json(), "third_party_token", "");
        String service = J.s(r.json(), "third_party_service", "");
        if (token.isEmpty() || !(service.equals("facebook") || service.equals("google"))) {
            throw new HttpError(422, "A facebook or google token is needed.", o("third_party_token", "is invalid"));
        }
        User u = store.userByThirdParty(service + ":" + token);
        if (u == null) {
            String email = token.contains("@") ? token : Catalog.slug(token) + "@" + service + ".example";
            u = store.userByEmail(email);
            if (u == null) {
                u = store.createUser(email, null, "Fan", Character.toUpperCase(service.charAt(0)) + service.substring(1));
            }
            u.thirdParty = service + ":" + token;
        } else {
            u.newAccount = false;
        }
        return store.userJson(u, store.signIn(u), r.deviceToken);
    }

    private Object updateProfile(Req r) {
        User u = user(r);
        JsonObject b = r.json();
        if (b.has("lineup_id")) {
            String id = J.s(b, "lineup_id", "none");
            JsonObject lineup = c.lineup(id);
            if (lineup == null && !id.contains("none")) {
                throw new HttpError(404, "Unknown lineup " + id);
            }
            // The mso stays: it names a provider that manages the account, which the app then
            // shows instead of the lineup and does not let the user change.
            u.lineupId = lineup == null ? "none" : J.s(lineup, "lineup_id");
            if (lineup != null) {
                u.timezone = J.s(lineup, "timezone");
            }
        }
        if (b.has("lineup_timezone")) {
            u.timezone = J.s(b, "lineup_timezone");
        }
        u.mso = J.s(b, "mso", u.mso);
        u.firstName = J.s(b, "first_name", u.firstName);
        u.lastName = J.s(b, "last_name", u.lastName);
        return store.userJson(u, r.userToken, r.deviceToken);
    }

    private Object logout(Req r) {
        user(r);
        store.usersByToken.remove(r.userToken);
        return new JsonPrimitive("OK");
    }

    /**
     * This only checks that an account uses the email; the reply says instructions were sent, but
     * this stub sends nothing.
     */
    private Object passwordReset(Req r) {
        String email = J.s(r.json(), "email", "");
        if (store.userByEmail(email) == null) {
            throw new HttpError(404, "No account uses that email.", o("email", "not found"));
        }
        return o("status_code", 200, "status_message", "Instructions to reset your password were sent to " + email + ".");
    }

    private Object savePreferences(Req r) {
        JsonObject prefs = store.preferencesOf(owner(r));
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            prefs.add(e.getKey(), e.getValue());
        }
        return prefs;
    }

    // ---- lists --------------------------------------------------------------------------------

    private Object listsOfUser(Req r) {
        String publicId = r.params.get("publicId");
        found(store.users.get(publicId));
        User me = userOrNull(r);
        JsonArray out = new JsonArray();
        for (UserList l : store.listsOf(publicId)) {
            if (l.isPublic || (me != null && me.publicId.equals(publicId))) {
                out.add(store.listJson(l));
            }
        }
        return out;
    }

    private UserList readableList(Req r) {
        UserList l = found(store.lists.get(r.param("slug")));
        User me = userOrNull(r);
        if (!l.isPublic && (me == null || !me.publicId.equals(l.owner))) {
            throw new HttpError(404, "Not found");
        }
        return l;
    }

    private UserList ownList(Req r) {
        User me = user(r);
        UserList l = found(store.lists.get(r.param("slug")));
        if (!me.publicId.equals(l.owner)) {
            throw new HttpError(403, "This list belongs to someone else.");
        }
        return l;
    }

    private UserList fanList(Req r) {
        return store.systemList(user(r).publicId, "fh_default_fan");
    }

    private JsonObject listEntry(String type, int id) {
        found(c.find(type, id));
        return o("id", id, "parameterized_name", Catalog.slug(c.title(id)), "type", c.typeOf(id));
    }

    private void editList(UserList l, JsonObject b, boolean creating) {
        String name = J.s(b, "name", creating ? "" : l.name).trim();
        if (name.isEmpty()) {
            throw listError(5, "Name can't be blank", o("name", "Please give the list a name."));
        }
        for (UserList other : store.listsOf(l.owner)) {
            if (other != l && other.name.equalsIgnoreCase(name)) {
                throw listError(15, "Name taken", o("list_error", "You already have a list with that name."));
            }
        }
        if (!l.category.equals("custom") && !name.equals(l.name)) {
            throw new HttpError(403, "This list cannot be renamed.");
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : J.objects(J.arr(b, "items"))) {
            JsonObject entry = listEntry(J.s(i, "type"), J.i(i, "id", 0));
            if (!items.contains(entry)) {
                items.add(entry);
            }
        }
        l.name = name;
        l.description = J.s(b, "description", l.description);
        l.isPublic = J.b(b, "public", l.isPublic);
        if (creating || b.has("items")) {
            l.items.clear();
            l.items.addAll(items);
        }
        l.updatedAt = Store.now();
    }

    /** A refused list edit: HTTP 422 whose status_code is the app's code (5 name, 15 list error). */
    private static HttpError listError(int code, String message, JsonObject errors) {
        HttpError e = new HttpError(422, message, errors);
        e.body.addProperty("status_code", code);
        return e;
    }

    private Object createList(Req r) {
        User me = user(r);
        UserList l = store.createList(me.publicId, "", "", "custom", false);
        try {
            editList(l, r.json(), true);
        } catch (HttpError e) {
            store.lists.remove(l.slug);
            throw e;
        }
        return store.listJson(l);
    }

    private Object updateList(Req r) {
        UserList l = ownList(r);
        editList(l, r.json(), false);
        return store.listJson(l);
    }

    private Object deleteList(Req r) {
        UserList l = ownList(r);
        if (!l.category.equals("custom")) {
            throw new HttpError(403, "The " + l.name + " list cannot be deleted.");
        }
        store.lists.remove(l.slug);
        return o("status_code", 200, "status_message", "List deleted", "slug", l.slug);
    }

    private Object listItem(Req r, UserList l, boolean add) {
        JsonObject entry = listEntry(r.params.get("type"), r.param("id"));
        l.items.remove(entry);
        if (add) {
            l.items.add(0, entry);
        }
        l.updatedAt = Store.now();
        return store.listJson(l);
    }

    private Object isFan(Req r) {
        User u = userOrNull(r);
        UserList fans = u == null ? null : store.systemList(u.publicId, "fh_default_fan");
        return o("fan", fans != null && fans.items.contains(listEntry(r.params.get("type"), r.param("id"))));
    }

    private Object unFan(Req r) {
        listItem(r, fanList(r), false);
        return o("status_code", 200, "status_message", "Removed", "fan", false);
    }

    // ---- seen marks ---------------------------------------------------------------------------

    private static String seenKey(String type, Object id) {
        return Catalog.normalType(type) + ":" + id;
    }

    private Object seenStatus(Req r) {
        Map<String, Boolean> seen = store.seenOf(owner(r));
        JsonArray out = new JsonArray();
        for (JsonObject i : J.objects(J.arr(r.json(), "items"))) {
            out.add(o("id", J.i(i, "id", 0), "seen", seen.getOrDefault(seenKey(J.s(i, "item_type"), J.i(i, "id", 0)), false),
                    "item_type", J.s(i, "item_type"), "id_type", J.s(i, "id_type", "fh")));
        }
        return out;
    }

    private Object markSeen(Req r) {
        JsonObject b = r.json();
        String type = J.s(b, "item_type");
        int id = J.i(b, "id", 0);
        found(c.find(type, id));
        store.seenOf(owner(r)).put(seenKey(type, id), J.b(b, "seen", true));
        return o("status_code", 200, "status_message", "OK", "location", "/viewtrack/seen_list/" + Catalog.normalType(type) + "/" + id);
    }

    /** Seen episodes of every series, by season id. */
    private Object seenEpisodes(Req r) {
        Map<String, Boolean> seen = store.seenOf(owner(r));
        JsonObject table = new JsonObject();
        for (int series : c.ofKind("series")) {
            for (int season : c.seasons(series)) {
                JsonArray ids = new JsonArray();
                for (int e : c.episodes(season)) {
                    if (seen.getOrDefault(seenKey("tv/episode", e), false)) {
                        ids.add(e);
                    }
                }
                if (ids.size() > 0) {
                    table.add(String.valueOf(season), ids);
                }
            }
        }
        return o("item_type", r.q("item_type", "tv/series"), "episodes_table", table);
    }

    private Object episodeStats(Req r) {
        Map<String, Boolean> seen = store.seenOf(owner(r));
        JsonArray out = new JsonArray();
        for (JsonObject i : J.objects(J.arr(r.json(), "items"))) {
            int id = J.i(i, "id", 0);
            String type = Catalog.normalType(J.s(i, "type"));
            if (c.find(type, id) == null) {
                out.add(o("id", id, "type", type, "status", 404));
                continue;
            }
            List<Integer> eps = type.equals("tv/season") ? c.episodes(id) : c.seriesEpisodes(c.seriesOf(id));
            int aired = 0;
            int seenCount = 0;
            int seenAired = 0;
            for (int e : eps) {
                boolean s = seen.getOrDefault(seenKey("tv/episode", e), false);
                aired += c.aired(e) ? 1 : 0;
                seenCount += s ? 1 : 0;
                seenAired += s && c.aired(e) ? 1 : 0;
            }
            out.add(o("id", id, "type", type, "status", 200,
                    "data", o("aired", aired, "new", aired - seenAired, "seen", seenCount, "total", eps.size())));
        }
        return out;
    }

    // ---- live TV --------------------------------------------------------------------------------

    private Set<Integer> myStations(Req r) {
        User u = userOrNull(r);
        return c.stationsOf(u == null ? null : u.lineupId);
    }

    private Object userLineup(Req r) {
        JsonArray stations = new JsonArray();
        for (int s : myStations(r)) {
            stations.add(c.station(s));
        }
        return o("total", stations.size(), "stations", stations);
    }

    /** A page of the user's stations (by channel order), each with its events in the window. */
    private Object stationSchedule(Req r) {
        JsonObject b = r.json();
        long start = J.l(b, "start_time", c.base);
        List<Integer> stations = new ArrayList<>(myStations(r));
        stations.sort(Comparator.comparingInt(s -> J.i(c.station(s), "sequence", 0)));
        Map<Integer, JsonArray> events = new LinkedHashMap<>();
        for (int s : J.page(stations, J.i(b, "page", 1), J.i(b, "per_page", 100))) {
            events.put(s, new JsonArray());
        }
        int count = 0;
        for (JsonObject a : c.airings(events.keySet(), start, J.l(b, "window", 7200L))) {
            events.get(J.i(a, "station", 0)).add(c.event(a));
            count++;
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : events.entrySet()) {
            out.add(o("id", String.valueOf(e.getKey()), "items", e.getValue()));
        }
        return o("start_time", start, "event_count", count, "stations", out);
    }

    private static long num(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A page of events, as the app's BrowseTVListingCategoryData. */
    private JsonObject eventPage(List<JsonObject> airings, long start, long window, int page, int perPage) {
        JsonArray events = new JsonArray();
        for (JsonObject a : J.page(airings, page, perPage)) {
            events.add(c.event(a));
        }
        return o("total", airings.size(), "start_time", start, "window", window, "page", page, "per_page", perPage, "events", events);
    }

    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String v : values) {
            if (v.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Events of a route (Movies, Series or Sports) and of every category asked, in the window. */
    private Object browse(Req r) {
        String route = r.params.get("route");
        route = route.equalsIgnoreCase("Shows") ? "Series" : route;
        long start = num(r.q("start_time", null), c.base);
        long window = num(r.q("window", null), 1800L);
        List<String> wanted = new ArrayList<>(r.qs("categories[]"));
        wanted.add(route);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : c.airings(myStations(r), start, window)) {
            List<String> categories = c.categories(J.i(a, "on", 0));
            boolean all = true;
            for (String w : wanted) {
                all &= containsIgnoreCase(categories, w);
            }
            if (all) {
                out.add(a);
            }
        }
        return eventPage(out, start, window, (int) num(r.q("page", null), 1), (int) num(r.q("per_page", null), 100));
    }

    private Object collectionEvents(Req r) {
        JsonObject collection = null;
        for (JsonObject x : J.objects(J.arr(c.root, "tv_collections"))) {
            if (J.i(x, "id", 0) == r.param("id")) {
                collection = x;
            }
        }
        Set<Integer> programs = new HashSet<>();
        for (JsonElement p : J.arr(found(collection), "programs")) {
            programs.addAll(c.covering(p.getAsInt()));
        }
        long start = num(r.q("start_time", null), c.base);
        long window = num(r.q("window", null), TWO_WEEKS);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : c.airings(myStations(r), start, window)) {
            if (programs.contains(J.i(a, "on", 0))) {
                out.add(a);
            }
        }
        return eventPage(out, start, window, (int) num(r.q("page", null), 1), (int) num(r.q("per_page", null), 100));
    }

    /** Upcoming events of a list's titles, grouped by the titles' types (none for a list one cannot read). */
    private Object userListEvents(Req r) {
        UserList l = store.lists.get(r.param("slug"));
        User me = userOrNull(r);
        if (l == null || (!l.isPublic && (me == null || !me.publicId.equals(l.owner)))) {
            l = new UserList();
        }
        long start = num(r.q("start_time", null), c.base);
        long window = num(r.q("window", null), TWO_WEEKS);
        int page = (int) num(r.q("page", null), 1);
        int perPage = (int) num(r.q("per_page", null), 100);
        List<JsonObject> airings = c.airings(myStations(r), start, window);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject item : l.items) {
            int id = J.i(item, "id", 0);
            Set<Integer> covering = c.covering(id);
            JsonArray events = new JsonArray();
            for (JsonObject a : airings) {
                if (covering.contains(J.i(a, "on", 0))) {
                    events.add(c.event(a));
                }
            }
            if (events.size() > 0) {
                // groups are typed as the app's watch-list rows ask: "films", "tv/series"
                String type = J.s(item, "type").equals("film") ? "films" : J.s(item, "type");
                entries.add(o("type", type, "events", events, "tms_id", J.s(events.get(0).getAsJsonObject(), "tms_id"),
                        "fh_id", id, "source_key", String.valueOf(id)));
            }
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject e : J.page(entries, page, perPage)) {
            String type = J.s(e, "type");
            e.remove("type");
            groups.computeIfAbsent(type, k -> new JsonArray()).add(e);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            items.add(o("type", g.getKey(), "items", g.getValue()));
        }
        return o("total", entries.size(), "page", page, "per_page", perPage, "start_time", start, "window", window, "items", items);
    }

    private Object genreEvents(Req r) {
        JsonObject b = r.json();
        List<String> genres = J.strings(b, "genres");
        long start = J.l(b, "start_time", c.base);
        long window = J.l(b, "window", TWO_WEEKS);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : c.airings(myStations(r), start, window)) {
            boolean match = genres.isEmpty();
            for (String g : c.genreNames(J.i(a, "on", 0))) {
                match |= containsIgnoreCase(genres, g);
            }
            if (match) {
                out.add(a);
            }
        }
        return eventPage(out, start, window, J.i(b, "page", 1), J.i(b, "per_page", 100));
    }

    /** Upcoming airings of a film, an episode or a series' episodes, one group per program. */
    private Object airingsOf(Req r) {
        int id = program(r, r.params.get("type"));
        long now = System.currentTimeMillis() / 1000L;
        Set<Integer> covering = c.covering(id);
        Map<String, JsonArray> byProgram = new LinkedHashMap<>();
        for (JsonObject a : c.airings(myStations(r), now, TWO_WEEKS)) {
            if (covering.contains(J.i(a, "on", 0))) {
                byProgram.computeIfAbsent(c.tmsId(J.i(a, "on", 0)), k -> new JsonArray()).add(c.event(a));
            }
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byProgram.entrySet()) {
            items.add(o("tms_id", e.getKey(), "events", e.getValue()));
        }
        return o("start_time", now, "window", TWO_WEEKS, "items", items);
    }

    private Object lineupsByZip(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject l : J.objects(J.arr(c.root, "lineups"))) {
            if (J.strings(l, "zipcodes").contains(r.params.get("zip"))) {
                out.add(Catalog.lineUp(l));
            }
        }
        return out;
    }

    // ---- search ---------------------------------------------------------------------------------

    /**
     * Titles and people whose name holds the query (all its words), best match first, then the teams,
     * channels, games and sports airings it names, plus a fold per matching genre; "next" pages on
     * ("p:offset:query") or opens a fold or stub ("genre:id", "team:id", "channel:id").
     */
    private Object search(Req r, boolean voice) {
        JsonObject b = r.json();
        String next = r.q("next", J.s(b, "next"));
        String query = r.q("query", r.q("q", J.s(b, "query", J.s(b, "q", ""))));
        if ((query == null || query.isEmpty()) && J.s(b, "extraParameterData") != null) {
            query = J.s(b, "extraParameterData");
        }
        int offset = 0;
        List<Integer> hits = new ArrayList<>();
        List<JsonObject> folds = new ArrayList<>();
        List<JsonObject> sports = new ArrayList<>();
        if (next != null && next.startsWith("genre:")) {
            String[] parts = next.split(":");
            int genre = Integer.parseInt(parts[1]);
            offset = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            query = J.s(J.obj(c.root, "genres"), String.valueOf(genre), "");
            for (int id : c.programs.keySet()) {
                String kind = c.kind(id);
                if ((kind.equals("film") || kind.equals("series")) && c.genreIds(id).contains(genre)) {
                    hits.add(id);
                }
            }
            hits.sort(Comparator.comparingDouble(id -> -c.popularity(id)));
        } else if (next != null && (next.startsWith("team:") || next.startsWith("channel:"))) {
            String[] parts = next.split(":");
            int stub = Integer.parseInt(parts[1]);
            offset = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            query = next.startsWith("team:") ? J.s(team(stub), "name") : J.s(c.stations.get(stub), "name");
            sports = next.startsWith("team:") ? sportsRows(null, stub) : channelRows(stub);
        } else {
            if (next != null && next.startsWith("p:")) {
                String[] parts = next.split(":", 3);
                offset = Integer.parseInt(parts[1]);
                query = parts[2];
            }
            hits = matches(query == null ? "" : query);
            sports = sportsRows(query == null ? "" : query, 0);
            for (Map.Entry<String, JsonElement> g : J.obj(c.root, "genres").entrySet()) {
                boolean titled = c.programs.keySet().stream().anyMatch(id -> (c.kind(id).equals("film") || c.kind(id).equals("series"))
                        && c.genreIds(id).contains(Integer.parseInt(g.getKey())));
                if (titled && !query.isEmpty() && g.getValue().getAsString().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT).trim())) {
                    folds.add(o("type", "fold", "fold", o("name", g.getValue().getAsString(), "type", "genre", "next", "genre:" + g.getKey())));
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int id : hits) {
            rows.add(o("type", "id", "id", o("id", id, "type", c.typeOf(id)), "details_type", c.typeOf(id)));
        }
        rows.addAll(sports);
        JsonArray items = new JsonArray();
        if (offset == 0) {
            for (JsonObject f : folds) {
                items.add(f);
            }
        }
        int pageSize = 20;
        for (JsonObject row : J.page(rows, offset / pageSize + 1, pageSize)) {
            items.add(row);
        }
        JsonArray clusters = new JsonArray();
        for (int id : hits) {
            String type = c.typeOf(id);
            if (offset == 0 && clusters.size() == 0 && (type.equals("film") || type.equals("tv/series") || type.equals("person"))) {
                clusters.add(o("type", "id", "id", o("id", id, "type", type)));
            }
        }
        String more = offset + pageSize >= rows.size() ? null : next != null && !next.startsWith("p:")
                ? next.replaceFirst("^(\\w+:\\d+).*", "$1") + ":" + (offset + pageSize) : "p:" + (offset + pageSize) + ":" + query;
        return o("intent", rows.isEmpty() && folds.isEmpty() ? "no_results" : "search", "items", items, "clusters", clusters,
                "next", more, "context", query, "detail_context", query, "search_url", r.path + "?query=" + query,
                "commentary", voice ? (rows.isEmpty() ? "I found nothing for " : "Here is what I found for ") + query : null,
                "sources", new JsonArray(), "lineup_names", new JsonArray());
    }

    // ---- search: teams, channels, games and sports airings ---------------------------------------

    private JsonObject team(int id) {
        for (JsonObject t : J.objects(J.arr(c.root, "teams"))) {
            if (J.i(t, "id", 0) == id) {
                return t;
            }
        }
        return null;
    }

    /** Live events have the airing's place among the catalog's airings as their id. */
    private int airingId(String key) {
        return 900000 + new ArrayList<>(c.airings.keySet()).indexOf(key);
    }

    private static boolean named(String name, String query) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        for (String w : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!n.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private Map<Integer, JsonObject> games() {
        Map<Integer, JsonObject> games = new LinkedHashMap<>();
        for (JsonObject g : J.objects(J.arr(c.root, "games"))) {
            games.put(J.i(g, "program", J.i(g, "id", 0)), g);
        }
        return games;
    }

    /** A live event row for an airing; a game's airing carries its teams and score. */
    private JsonObject liveRow(JsonObject airing) {
        JsonObject g = games().get(J.i(airing, "on", 0));
        return o("type", "id", "id", o("id", airingId(J.s(airing, "key")), "type", "stub/live_tv_event"),
                "details_type", g != null ? "game" : "other", "game", game(g, J.l(airing, "start", 0)));
    }

    /**
     * Search rows for sports: with a query, the teams and channels it names, then the games and sports
     * programs it names (by title or team); for a team, its games. A sports program on the air or to come
     * is a live event (its next airing); a game off the air is a "game" fold.
     */
    private List<JsonObject> sportsRows(String query, int teamId) {
        List<JsonObject> out = new ArrayList<>();
        boolean byQuery = query != null && !query.trim().isEmpty();
        if (byQuery) {
            for (JsonObject t : J.objects(J.arr(c.root, "teams"))) {
                if (named(J.s(t, "name"), query)) {
                    out.add(o("type", "id", "id", o("id", J.i(t, "id", 0), "type", "stub/team"), "next", "team:" + J.i(t, "id", 0)));
                }
            }
            for (int s : c.stations.keySet()) {
                if (named(J.s(c.stations.get(s), "name"), query) || named(J.s(c.stations.get(s), "call_sign"), query)) {
                    out.add(o("type", "id", "id", o("id", s, "type", "stub/channel"), "next", "channel:" + s));
                }
            }
        } else if (teamId == 0) {
            return out;
        }
        Map<Integer, JsonObject> games = games();
        Set<Integer> sportIds = new LinkedHashSet<>(c.ofKind("sport"));
        sportIds.addAll(games.keySet());
        long now = System.currentTimeMillis() / 1000L;
        for (int id : sportIds) {
            JsonObject g = games.get(id);
            String title = c.programs.containsKey(id) ? c.title(id) : J.s(g, "title");
            int home = J.i(g, "home", 0);
            int away = J.i(g, "away", 0);
            boolean wanted = byQuery ? named(title, query) || g != null && (named(J.s(team(home), "name"), query) || named(J.s(team(away), "name"), query))
                    : g != null && (home == teamId || away == teamId);
            if (!wanted) {
                continue;
            }
            JsonObject onAir = null;
            for (JsonObject a : c.airings.values()) {
                if (J.i(a, "on", 0) == id && J.l(a, "end", 0) > now && (onAir == null || J.l(a, "start", 0) < J.l(onAir, "start", 0))) {
                    onAir = a;
                }
            }
            if (onAir != null) {
                out.add(liveRow(onAir));
            } else if (g != null) {
                out.add(o("type", "fold", "fold", o("name", title, "type", "game"), "game", game(g, c.base + J.l(g, "air_day", 0) * 86400L)));
            }
        }
        return out;
    }

    /** A channel's airings that have not ended, in time order, as live events. */
    private List<JsonObject> channelRows(int stationId) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000L;
        for (JsonObject a : c.airings(Collections.singleton(stationId), now, TWO_WEEKS)) {
            out.add(liveRow(a));
        }
        return out;
    }

    private JsonObject game(JsonObject g, long airTime) {
        if (g == null) {
            return null;
        }
        return o("air_time", airTime, "air_date", c.today.plusDays(J.i(g, "air_day", 0)).toString(),
                "home_team", o("id", J.i(g, "home", 0), "type", "stub/team"), "away_team", o("id", J.i(g, "away", 0), "type", "stub/team"),
                "score", J.obj(g, "score"));
    }

    /** A multi-get entry of a team, a channel or a live event (an airing). */
    private JsonObject stubEntry(JsonObject item) {
        String type = J.s(item, "type");
        int id = J.i(item, "id", 0);
        JsonObject data = null;
        if (type.equals("stub/team") && team(id) != null) {
            data = o("id", id, "name", J.s(team(id), "name"), "images", J.arr(team(id), "images"));
        } else if (type.equals("stub/channel") && c.stations.containsKey(id)) {
            data = o("id", id, "name", J.s(c.stations.get(id), "name"), "images", a(J.s(c.stations.get(id), "icon")));
        } else if (type.equals("stub/live_tv_event") && id >= 900000 && id - 900000 < c.airings.size()) {
            data = J.put(c.event(new ArrayList<>(c.airings.values()).get(id - 900000)), "id", id);
        }
        return o("id", id, "type", type, "status", data != null ? 200 : 404, "page", 1, "data", data);
    }

    private List<Integer> matches(String query) {
        String q = query.toLowerCase(Locale.ROOT).trim();
        List<Integer> out = new ArrayList<>();
        if (q.isEmpty()) {
            return out;
        }
        Map<Integer, Integer> rank = new HashMap<>();
        List<Integer> all = new ArrayList<>(c.programs.keySet());
        all.addAll(c.people.keySet());
        for (int id : all) {
            if (c.kind(id).equals("season") || c.kind(id).equals("sport")) {
                continue;
            }
            String name = c.title(id).toLowerCase(Locale.ROOT);
            boolean words = true;
            for (String w : q.split("\\s+")) {
                words &= name.contains(w);
            }
            if (words) {
                out.add(id);
                rank.put(id, name.equals(q) ? 0 : name.startsWith(q) ? 1 : name.contains(q) ? 2 : 3);
            }
        }
        out.sort(Comparator.comparingInt((Integer id) -> rank.get(id)).thenComparingInt(id -> c.kind(id).equals("episode") ? 1 : 0)
                .thenComparingDouble(id -> -c.popularity(id)));
        return out;
    }

    // ---- streamhub: events, recommendations, related, metadata ------------------------------------

    private Object events(Req r) {
        for (JsonObject e : J.objects(J.arr(r.json(), "events"))) {
            store.events.add(e);
        }
        return o("status", "ok");
    }

    private static Set<String> profileKeys(JsonObject b) {
        Set<String> keys = new HashSet<>();
        for (JsonObject p : J.objects(J.arr(b, "profile_ids"))) {
            keys.add(J.s(p, "space") + ":" + J.s(p, "key"));
        }
        return keys;
    }

    /** Genre weights from a profile's events (ratings, list adds, views); titles rated down come back negative. */
    private Map<Integer, Double> affinity(Set<String> profiles, Set<Integer> disliked) {
        Map<Integer, Double> weights = new HashMap<>();
        for (JsonObject e : store.events) {
            JsonObject who = J.obj(e, "user_id");
            if (!profiles.contains(J.s(who, "space") + ":" + J.s(who, "key"))) {
                continue;
            }
            int item;
            try {
                item = Integer.parseInt(J.s(J.obj(e, "item_id"), "key", ""));
            } catch (NumberFormatException ex) {
                continue;
            }
            String type = J.s(e, "event_type", "");
            double w = type.equals("rated") ? 2 * J.d(e, "rating", 0) : type.equals("removed_from") ? -1 : 1;
            if (type.equals("rated") && w < 0) {
                disliked.add(item);
            }
            for (int g : c.genreIds(item)) {
                weights.merge(g, w, Double::sum);
            }
        }
        return weights;
    }

    private double score(int id, Map<Integer, Double> affinity) {
        double s = c.popularity(id);
        for (int g : c.genreIds(id)) {
            s += 3 * affinity.getOrDefault(g, 0.0);
        }
        return s;
    }

    /** Seen titles of the signed-in users among the profiles. */
    private Set<Integer> seenBy(Set<String> profiles) {
        Set<Integer> out = new HashSet<>();
        for (String p : profiles) {
            User u = p.startsWith("user:") ? store.userByAnalyticsId(p.substring(5)) : null;
            if (u != null) {
                for (Map.Entry<String, Boolean> s : store.seenOf(u.publicId).entrySet()) {
                    if (s.getValue()) {
                        out.add(Integer.parseInt(s.getKey().substring(s.getKey().indexOf(':') + 1)));
                    }
                }
            }
        }
        return out;
    }

    private static List<JsonObject> constraints(JsonObject filters) {
        JsonObject constraint = J.obj(filters, "constraint");
        return constraint == null ? new ArrayList<JsonObject>()
                : constraint.has("intersection_of") ? J.objects(J.arr(constraint, "intersection_of")) : Collections.singletonList(constraint);
    }

    private Object recommend(Req r) {
        JsonObject b = r.json();
        String kind = J.s(b, "recommendation_type", "non_linear");
        Set<String> profiles = profileKeys(b);
        Set<Integer> disliked = new HashSet<>();
        Map<Integer, Double> affinity = affinity(profiles, disliked);
        String itemType = "";
        long from = c.base;
        long to = c.base + 86400L;
        for (JsonObject k : constraints(J.obj(b, "filters"))) {
            if ("itemtype".equals(J.s(k, "key"))) {
                itemType = J.s(k, "value", "");
            } else if ("airing_time".equals(J.s(k, "key"))) {
                if (J.s(k, "operator", "").startsWith("g")) {
                    from = J.l(k, "value", from);
                } else {
                    to = J.l(k, "value", to);
                }
            }
        }
        List<JsonObject> results = new ArrayList<>();
        if (kind.equals("non_linear")) {
            Set<String> partners = new HashSet<>();
            for (JsonObject s : J.objects(J.arr(b, "ott_services"))) {
                partners.add(J.s(s, "key"));
            }
            Set<Integer> seen = seenBy(profiles);
            List<Integer> ids = new ArrayList<>();
            for (int id : c.programs.keySet()) {
                String k = c.kind(id);
                boolean typeOk = itemType.equals("movie") ? k.equals("film") : itemType.equals("series") ? k.equals("series")
                        : k.equals("film") || k.equals("series");
                boolean offered = partners.isEmpty() || !Collections.disjoint(partners, c.partnersOf(id));
                if (typeOk && offered && !seen.contains(id) && !disliked.contains(id)) {
                    ids.add(id);
                }
            }
            ids.sort(Comparator.comparingDouble(id -> -score(id, affinity)));
            for (int id : ids) {
                results.add(o("type", c.kind(id).equals("film") ? "movie" : "series", "id", c.idObject(c.spaceOf(id), id)));
            }
        } else {
            Set<Integer> stations = new LinkedHashSet<>();
            for (JsonObject s : J.objects(J.arr(b, "station_ids"))) {
                stations.add(J.i(s, "key", 0));
            }
            if (stations.isEmpty()) {
                stations.addAll(c.stations.keySet());
            }
            String wantedKind = itemType.equals("movie") ? "film" : itemType.equals("episode") ? "episode" : "sport";
            Map<Integer, JsonArray> byProgram = new LinkedHashMap<>();
            for (JsonObject a : c.airings(stations, from, Math.max(0, to - from))) {
                int on = J.i(a, "on", 0);
                boolean onNow = J.l(a, "start", 0) < from + 1800L;
                if (c.kind(on).equals(wantedKind) && onNow == kind.equals("whats_on") && !disliked.contains(c.seriesOf(on) != 0 ? c.seriesOf(on) : on)) {
                    byProgram.computeIfAbsent(on, k -> new JsonArray()).add(c.idObject("airings", J.s(a, "key")));
                }
            }
            List<Integer> ids = new ArrayList<>(byProgram.keySet());
            ids.sort(Comparator.comparingDouble(id -> -score(id, affinity)));
            for (int id : ids) {
                results.add(o("type", itemType, "id", c.idObject(c.spaceOf(id), id), "airings", byProgram.get(id)));
            }
        }
        int offset = (int) num(J.s(b, "next"), 0);
        int limit = J.i(b, "limit", 10);
        List<JsonObject> page = J.page(results, offset / Math.max(limit, 1) + 1, limit);
        String more = offset + limit < results.size() ? String.valueOf(offset + limit) : null;
        return o("query_context", kind + ":" + itemType, "details_context", kind, "version", "1",
                "results", o("items", page, "next", more));
    }

    /** Titles of the same kind sharing genres or people with the item, closest first. */
    private Object related(Req r) {
        JsonObject item = J.obj(r.json(), "item");
        int id = (int) num(J.s(item, "key"), 0);
        if (!c.programs.containsKey(id)) {
            throw new HttpError(404, "Unknown item");
        }
        Set<String> profiles = profileKeys(r.json());
        Map<Integer, Double> affinity = affinity(profiles, new HashSet<Integer>());
        Set<Integer> genres = new HashSet<>(c.genreIds(id));
        Set<Integer> people = c.peopleOn(id);
        Map<Integer, Double> scores = new HashMap<>();
        for (int other : c.ofKind(c.kind(id))) {
            if (other == id) {
                continue;
            }
            Set<Integer> g = new HashSet<>(c.genreIds(other));
            g.retainAll(genres);
            Set<Integer> p = new HashSet<>(c.peopleOn(other));
            p.retainAll(people);
            if (g.size() + p.size() > 0) {
                scores.put(other, 2.0 * g.size() + p.size() + score(other, affinity) / 100.0);
            }
        }
        List<Integer> ids = new ArrayList<>(scores.keySet());
        ids.sort(Comparator.comparingDouble(x -> -scores.get(x)));
        List<JsonObject> items = new ArrayList<>();
        for (int x : ids.subList(0, Math.min(ids.size(), J.i(r.json(), "limit", 100)))) {
            items.add(o("type", c.kind(x).equals("film") ? "movie" : "series", "id", c.idObject(c.spaceOf(x), x)));
        }
        return o("query_context", "related:" + id, "version", "1", "results", o("items", items));
    }

    /** Streamhub metadata; an item is {"id": idObject} or {"<type>": idObject}. */
    private Object metadata(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject item : J.objects(J.arr(r.json(), "items"))) {
            JsonObject id = J.obj(item, "id");
            for (Map.Entry<String, JsonElement> e : item.entrySet()) {
                if (id == null && e.getValue().isJsonObject()) {
                    id = e.getValue().getAsJsonObject();
                }
            }
            JsonObject data = id == null ? null : c.metadata(id);
            out.add(o("status", data == null ? "404" : "200", "id", id, "data", data));
        }
        return out;
    }
}
