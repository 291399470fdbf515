package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.J.o;

/** What the replacement backend keeps in memory: devices, users, their lists, seen marks, preferences, events. */
final class Store {

    static final class User {
        String publicId;
        String analyticsId;
        String email;
        String password;
        String firstName = "";
        String lastName = "";
        String lineupId = "none";
        String timezone = "America/New_York";
        String mso = "none";
        boolean newAccount = true;
        String thirdParty;
    }

    static final class UserList {
        int slug;
        String owner;
        String name;
        String description = "";
        String category = "custom";
        boolean isPublic;
        final List<JsonObject> items = new ArrayList<>();
        String createdAt = now();
        String updatedAt = createdAt;
    }

    final Map<String, String> deviceSecrets = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, UserList> lists = new LinkedHashMap<>();
    final Map<String, Map<String, Boolean>> seen = new LinkedHashMap<>();
    final Map<String, JsonObject> preferences = new LinkedHashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    private int nextSlug = 1;
    private int nextUser = 1;

    static String now() {
        return Instant.now().toString();
    }

    static String token(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    String registerDevice() {
        String token = token("dev-");
        deviceSecrets.put(token, token("sec-"));
        return token;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User userByThirdParty(String key) {
        for (User u : users.values()) {
            if (key.equals(u.thirdParty)) {
                return u;
            }
        }
        return null;
    }

    User userByAnalyticsId(String id) {
        for (User u : users.values()) {
            if (u.analyticsId.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** A new user, with the two lists every user owns. */
    User createUser(String email, String password, String firstName, String lastName) {
        User u = new User();
        int n = nextUser++;
        u.publicId = "u" + (1000 + n);
        u.analyticsId = "a-" + UUID.nameUUIDFromBytes(u.publicId.getBytes()).toString();
        u.email = email;
        u.password = password;
        u.firstName = firstName == null ? "" : firstName;
        u.lastName = lastName == null ? "" : lastName;
        users.put(u.publicId, u);
        createList(u.publicId, "Watch List", "Titles to watch", "fh_default_watch_list", false);
        createList(u.publicId, "I'm a Fan", "People and titles I follow", "fh_default_fan", true);
        return u;
    }

    String signIn(User u) {
        String token = token("usr-");
        usersByToken.put(token, u);
        return token;
    }

    UserList createList(String owner, String name, String description, String category, boolean isPublic) {
        UserList l = new UserList();
        l.slug = nextSlug++;
        l.owner = owner;
        l.name = name;
        l.description = description == null ? "" : description;
        l.category = category;
        l.isPublic = isPublic;
        lists.put(l.slug, l);
        return l;
    }

    List<UserList> listsOf(String owner) {
        List<UserList> out = new ArrayList<>();
        for (UserList l : lists.values()) {
            if (l.owner.equals(owner)) {
                out.add(l);
            }
        }
        return out;
    }

    UserList systemList(String owner, String category) {
        for (UserList l : listsOf(owner)) {
            if (category.equals(l.category)) {
                return l;
            }
        }
        return null;
    }

    JsonObject userJson(User u, String token, String deviceToken) {
        return o("email", u.email, "first_name", u.firstName, "last_name", u.lastName,
                "full_name", (u.firstName + " " + u.lastName).trim(), "user_token", token,
                "device_secret", deviceSecrets.get(deviceToken), "public_id", u.publicId, "analytics_id", u.analyticsId,
                "lineup_id", u.lineupId, "lineup_timezone", u.timezone, "mso", u.mso, "i18n_enabled", true,
                "picture_url", "http://img.example/profiles/profile/grey.png", "has_password", u.password != null,
                "email_verified", false, "new_account", u.newAccount, "private", false);
    }

    JsonObject listJson(UserList l) {
        JsonArray items = new JsonArray();
        for (JsonObject i : l.items) {
            items.add(i);
        }
        return o("name", l.name, "parameterized_name", Catalog.slug(l.name), "display_name", l.name,
                "description", l.description, "category", l.category, "slug", l.slug,
                "type", l.category.equals("custom") ? "custom" : "system", "public", l.isPublic, "user_id", l.owner,
                "created_at", l.createdAt, "updated_at", l.updatedAt, "items", items);
    }

    Map<String, Boolean> seenOf(String owner) {
        return seen.computeIfAbsent(owner, k -> new LinkedHashMap<>());
    }

    JsonObject preferencesOf(String owner) {
        return preferences.computeIfAbsent(owner, k -> {
            JsonObject on = o("mobile", true, "email", true);
            return o("alerts", o("breaking_news", on, "friends_activity", on, "watch_list", on,
                            "product_and_company", on, "fh_this_week", o("email", true)),
                    "share_activity_with_facebook", false, "excluded_sources", new JsonArray(),
                    "excluded_services", new JsonArray(), "excluded_sources_ids", new JsonArray(),
                    "users_excluded_services", new JsonArray());
        });
    }
}
