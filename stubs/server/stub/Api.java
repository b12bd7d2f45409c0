/*
 * Part of the replacement for the app's backend server (for tests and the local start; it keeps
 * everything in memory). Api implements the RJApi.* methods that the app's screens call, over
 * the Store and the Catalog, answering in the shapes the app's parsers read
 * (see api/method/*.java).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stub.Store.Ad;
import stub.Store.Message;
import stub.Store.SavedSearch;
import stub.Store.User;

final class Api {

    /** A JSON-RPC error answer: {"code": code, "message": message}. */
    static final class RpcError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // Codes the app reacts to, then this server's own (the app shows any error's message).
    static final int ALREADY_FAVORITE = 1004, FIELDS_REQUIRED = 1016, INVALID_USERNAME = 1018, USERNAME_IN_USE = 1019;
    static final int INVALID_EMAIL = 1020, EMAIL_IN_USE = 1021, INVALID_PASSWORD = 1024, AD_LIMIT = 1054;
    static final int CANNOT_DELETE_AD = 1056, NOT_FAVORITE = 1072, AD_NOT_ACTIVE = 1083, PAYMENT_FAILED = 1091;
    static final int NOT_LOGGED_IN = 1001, BAD_LOGIN = 1003, NOT_FOUND = 1005, INVALID_PARAM = 1006;
    static final int INVALID_CARD = 1092, METHOD_NOT_FOUND = -32601;

    private static final long DAY = 24L * 3600 * 1000;
    private static final long WEEK = 7 * DAY;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z", Locale.US);

    private interface Method {
        JsonElement call(Params p);
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final StubServer server;
    private final Store db;
    private final Catalog cat;

    Api(StubServer server, Store db, Catalog cat) {
        this.server = server;
        this.db = db;
        this.cat = cat;
        on("get_access_key", this::getAccessKey);
        on("signup_buyer", this::signupBuyer);
        on("signup_seller", this::signupSeller);
        on("view_account", p -> userJson(caller(p)));
        on("edit_account", this::editAccount);
        on("list_categories", this::listCategories);
        on("list_aces_years", this::listAcesYears);
        on("list_aces_makes", this::listAcesMakes);
        on("list_aces_models", this::listAcesModels);
        on("list_aces_submodels", this::listAcesSubmodels);
        on("list_ads", this::listAds);
        on("list_featured_ads", this::listFeaturedAds);
        on("view_ad", this::viewAd);
        on("post_ad", this::postAd);
        on("edit_ad", this::editAd);
        on("delete_ad", this::deleteAd);
        on("list_my_ads", this::listMyAds);
        on("count_my_ads", this::countMyAds);
        on("search_ads", this::searchAds);
        on("list_saved_searches", p -> searchesJson(page(savedSearches(caller(p)), p)));
        on("count_saved_searches", p -> obj("saved_search_count", savedSearches(caller(p)).size()));
        on("create_saved_search", this::createSavedSearch);
        on("edit_saved_search", this::editSavedSearch);
        on("delete_saved_search", this::deleteSavedSearch);
        on("add_to_favorites", this::addToFavorites);
        on("delete_favorite_ad", this::deleteFavoriteAd);
        on("list_favorite_ads", p -> adsJson(page(favoriteAds(caller(p)), p)));
        on("count_favorite_ads", p -> obj("ad_count", favoriteAds(caller(p)).size()));
        on("list_message_threads", this::listMessageThreads);
        on("list_message_thread_by_user", this::listMessageThreadByUser);
        on("count_messages", this::countMessages);
        on("view_message", this::viewMessage);
        on("send_message", this::sendMessage);
        on("mark_message_read", this::markMessageRead);
        on("delete_message", this::deleteMessage);
        on("mark_system_message_read", this::markSystemMessageRead);
        on("cim_active", p -> obj("result", server.isCimActive()));
        on("get_payment_profiles", this::getPaymentProfiles);
        on("create_payment_profile", this::createPaymentProfile);
        on("list_upgrade_ad_products", this::listUpgradeAdProducts);
        on("upgrade_ad_cc", this::upgradeAdCc);
        on("list_membership_products", this::listMembershipProducts);
        on("upgrade_account_cc", this::upgradeAccountCc);
        on("create_gcm_device", this::createGcmDevice);
        on("get_user_gam_targeting_info",
                p -> obj("gam_targeting_info", obj("MemberLvl", caller(p).membershipLevelType)));
        on("get_facebook_ad_info", this::getFacebookAdInfo);
    }

    private void on(String name, Method m) {
        methods.put("RJApi." + name, m);
    }

    /** Runs one method while holding the store's lock. */
    JsonElement call(String method, Params p) {
        Method m = methods.get(method);
        failIf(m == null, METHOD_NOT_FOUND, "Method not found: " + method);
        synchronized (db) {
            return m.call(p);
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Adds a value as its JSON type; null values are left out (the app treats both alike). */
    static void put(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement e) {
            o.add(key, e);
        } else if (v instanceof Boolean b) {
            o.addProperty(key, b);
        } else if (v instanceof Number n) {
            o.addProperty(key, n);
        } else if (v != null) {
            o.addProperty(key, v.toString());
        }
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** Answers the call with this error when the condition holds. */
    private static void failIf(boolean condition, int code, String message) {
        if (condition) {
            throw new RpcError(code, message);
        }
    }

    /** The BOOL result shape: [true]. */
    private static JsonArray ok() {
        JsonArray a = new JsonArray();
        a.add(true);
        return a;
    }

    /** "yyyy-MM-dd HH:mm:ss Z", or null for 0 (no date). */
    static String date(long millis) {
        return millis == 0 ? null : DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static <T> List<T> page(List<T> all, Params p) {
        int offset = Math.max(0, p.integer("offset", 0));
        int limit = p.integer("limit", 0);
        if (offset >= all.size()) {
            return List.of();
        }
        int end = limit > 0 ? (int) Math.min(all.size(), (long) offset + limit) : all.size();
        return all.subList(offset, end);
    }

    private static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- accounts

    /** The user owning the call's access_key; an error when there is none. */
    private User caller(Params p) {
        User u = db.userByKey(p.str("access_key"));
        failIf(u == null, NOT_LOGGED_IN, "Please log in again: this needs a valid access key");
        if (!"basic".equals(u.membershipLevelType) && u.membershipExpires > 0 && u.membershipExpires < now()) {
            u.membershipLevelType = "basic";
            u.membershipLevelId = 1;
            u.adLimit = cat.basicAdLimit;
            u.adsRemaining = Math.min(u.adsRemaining, u.adLimit);
        }
        return u;
    }

    private JsonObject userJson(User u) {
        return obj("id", u.id, "username", u.username, "email", u.email, "first_name", u.firstName,
                "last_name", u.lastName, "address", u.address, "address2", u.address2, "city", u.city,
                "state", u.state, "country", u.country, "zip_code", u.zipCode, "phone", u.phone,
                "get_first_party_emails", u.firstPartyEmails, "get_third_party_emails", u.thirdPartyEmails,
                "membership_level_id", u.membershipLevelId, "membership_level_type", u.membershipLevelType,
                "membership_expire_date", date(u.membershipExpires), "ad_limit", u.adLimit,
                "ads_remaining", u.adsRemaining);
    }

    private static JsonObject session(User u) {
        if (u.accessKey == null) {
            u.accessKey = UUID.randomUUID().toString().replace("-", "");
        }
        return obj("access_key", u.accessKey, "display_name", u.username, "user_id", u.id);
    }

    private JsonElement getAccessKey(Params p) {
        User u = db.userByName(p.text("username"));
        String password = p.str("password");
        failIf(u == null || !u.password.equals(password), BAD_LOGIN, "Invalid username or password");
        return session(u);
    }

    private void checkUsername(String name, User self) {
        failIf(!name.matches("[A-Za-z0-9_.-]{3,30}"), INVALID_USERNAME,
                "A username has 3 to 30 letters, digits, '.', '_' or '-'");
        User other = db.userByName(name);
        failIf(other != null && other != self, USERNAME_IN_USE, "This username is already taken");
    }

    private void checkEmail(String email, User self) {
        failIf(!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), INVALID_EMAIL, "Please enter a valid email address");
        User other = db.userByName(email);
        failIf(other != null && other != self, EMAIL_IN_USE, "This email address is already registered");
    }

    private JsonElement signupBuyer(Params p) {
        String username = p.text("username");
        String email = p.text("email");
        String password = p.str("password");
        failIf(username.isEmpty() || email.isEmpty() || password == null || password.isEmpty(),
                FIELDS_REQUIRED, "All fields are required");
        checkUsername(username, null);
        checkEmail(email, null);
        failIf(password.length() < 6, INVALID_PASSWORD, "A password needs at least 6 characters");
        User u = new User();
        u.id = db.nextUserId++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.firstPartyEmails = p.bool("newsletter", false);
        u.thirdPartyEmails = p.bool("third_party", false);
        u.adLimit = cat.basicAdLimit;
        u.adsRemaining = cat.basicAdLimit;
        db.users.put(u.id, u);
        return session(u);
    }

    private JsonElement signupSeller(Params p) {
        User u = caller(p);
        u.firstName = p.text("first_name");
        u.lastName = p.text("last_name");
        u.address = p.text("address");
        u.address2 = p.text("address2");
        u.country = p.text("country");
        u.city = p.text("city");
        u.state = p.text("state");
        u.zipCode = p.text("zipcode");
        u.phone = p.text("phone");
        return ok();
    }

    /** A string field's new value when the key was sent, else the old one. */
    private static String update(Params p, String key, String old) {
        return p.json.has(key) ? p.text(key) : old;
    }

    private JsonElement editAccount(Params p) {
        User u = caller(p);
        if (p.json.has("username")) {
            checkUsername(p.text("username"), u);
        }
        if (p.json.has("email")) {
            checkEmail(p.text("email"), u);
        }
        u.username = update(p, "username", u.username);
        u.email = update(p, "email", u.email);
        u.firstName = update(p, "first_name", u.firstName);
        u.lastName = update(p, "last_name", u.lastName);
        u.phone = update(p, "phone", u.phone);
        u.address = update(p, "address", u.address);
        u.address2 = update(p, "address2", u.address2);
        u.city = update(p, "city", u.city);
        u.state = update(p, "state", u.state);
        u.country = update(p, "country", u.country);
        u.zipCode = update(p, "zip_code", u.zipCode);
        u.firstPartyEmails = p.bool("get_first_party_emails", u.firstPartyEmails);
        u.thirdPartyEmails = p.bool("get_third_party_emails", u.thirdPartyEmails);
        return userJson(u);
    }

    // ---------------------------------------------------------------- catalogue

    private JsonElement listCategories(Params p) {
        long now = now();
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Category c : cat.children(p.lng("parent_id", 0))) {
            Set<Long> ids = cat.subtree(c.id);
            long count = db.ads.values().stream().filter(a -> a.isActive(now) && ids.contains(a.categoryId)).count();
            out.add(obj("id", c.id, "name", c.name, "ad_title_type", c.adTitleType, "ad_count", count,
                    "aces_make_id", c.acesMakeId > 0 ? c.acesMakeId : null));
        }
        return array(out);
    }

    /** Vehicles listed in the category, made in the year (0 = any), of the make (when sent; 0 names none) and model (0 = any). */
    private List<Catalog.Vehicle> vehicles(Params p) {
        long category = p.lng("category_id", 0);
        int year = p.integer("year", 0);
        int make = p.integer("make_id", 0);
        int model = p.integer("model_id", 0);
        return cat.vehicles.stream()
                .filter(v -> v.categoryIds.contains(category))
                .filter(v -> year == 0 || (v.yearFrom <= year && year <= v.yearTo))
                .filter(v -> !p.has("make_id") || v.makeId == make)
                .filter(v -> model == 0 || v.modelId == model)
                .toList();
    }

    private JsonElement listAcesYears(Params p) {
        Set<Integer> years = new TreeSet<>(Comparator.reverseOrder());
        for (Catalog.Vehicle v : vehicles(p)) {
            for (int y = v.yearFrom; y <= v.yearTo; y++) {
                years.add(y);
            }
        }
        return array(years.stream().map(y -> obj("year", y)).toList());
    }

    private JsonElement listAcesMakes(Params p) {
        return named(vehicles(p), v -> v.makeId, v -> v.makeName, "make_id", "make_name");
    }

    private JsonElement listAcesModels(Params p) {
        return named(vehicles(p), v -> v.modelId, v -> v.modelName, "model_id", "model_name");
    }

    /** Distinct {idKey: id, nameKey: name} objects, sorted by name. */
    private static JsonArray named(List<Catalog.Vehicle> vehicles, Function<Catalog.Vehicle, Integer> id,
            Function<Catalog.Vehicle, String> name, String idKey, String nameKey) {
        Map<String, Integer> byName = new TreeMap<>();
        vehicles.forEach(v -> byName.put(name.apply(v), id.apply(v)));
        return array(byName.entrySet().stream().map(e -> obj(idKey, e.getValue(), nameKey, e.getKey())).toList());
    }

    private JsonElement listAcesSubmodels(Params p) {
        Map<Integer, JsonObject> subs = new LinkedHashMap<>();
        for (Catalog.Vehicle v : vehicles(p)) {
            v.submodels.forEach(s -> subs.put(s.submodelId,
                    obj("submodel_id", s.submodelId, "submodel_name", s.submodelName)));
        }
        return array(subs.values());
    }

    // ---------------------------------------------------------------- ads

    private static final Comparator<Ad> NEWEST =
            Comparator.comparingLong((Ad a) -> a.postedDate).thenComparingLong(a -> a.id).reversed();

    private String imageUrl(int imageId) {
        return server.baseUrl() + "/images/" + imageId + ".jpg";
    }

    private void putImageUrls(JsonObject o, int imageId) {
        String url = imageUrl(imageId);
        for (String key : List.of("image_url", "thumbnail_url", "bigger_thumbnail_url", "super_size_image_url")) {
            o.addProperty(key, url);
        }
    }

    JsonObject adJson(Ad a) {
        long now = now();
        User owner = db.users.get(a.userId);
        Catalog.Category c = cat.byId.get(a.categoryId);
        JsonObject o = obj("id", a.id, "type", a.effectiveType(now), "title", a.title, "subtitle", a.subtitle,
                "description", a.description, "price", a.price, "category_id", a.categoryId,
                "category_name", c == null ? "" : c.name, "user_id", a.userId,
                "username", owner == null ? "" : owner.username, "phone1", a.phone1, "address", a.address,
                "city", a.city, "state", a.state, "zipcode", a.zipcode, "country", a.country,
                "is_trade", a.isTrade, "trade_text", a.tradeText, "is_new", a.isNew, "notes", a.notes,
                "video_embed", a.videoEmbed, "year", a.year, "make_id", a.makeId, "model_id", a.modelId,
                "submodel_id", a.submodelId, "latitude", a.latitude, "longitude", a.longitude,
                "posted_date", date(a.postedDate), "expiration_date", date(a.expirationDate),
                "is_featured", a.featuredUntil > now, "featured_expiration_date", date(a.featuredUntil),
                "is_premiered", a.premierUntil > now, "premier_expiration_date", date(a.premierUntil),
                "is_bigger", a.biggerUntil > now, "bigger_expiration_date", date(a.biggerUntil),
                "has_gallery", a.hasGallery, "has_super_size", a.hasSuperSize, "has_movie", a.hasMovie,
                "has_rts", a.hasRts);
        JsonArray payments = new JsonArray();
        a.paymentMethods.forEach(payments::add);
        o.add("payment_methods", payments);
        if (a.mainImageId != 0) {
            o.addProperty("image_id", a.mainImageId);
            putImageUrls(o, a.mainImageId);
        }
        JsonArray images = new JsonArray();
        for (int id : a.imageIds) {
            JsonObject img = obj("image_id", id);
            putImageUrls(img, id);
            images.add(img);
        }
        o.add("images", images);
        o.add("reposts", array(a.reposts.stream().map(r -> obj("type", r.type, "day_of_week", r.dayOfWeek,
                "time_of_day", r.timeOfDay, "reposts_remaining", r.remaining,
                "last_post_date", date(r.lastPostDate))).toList()));
        o.add("description_edits", array(a.descriptionEdits.stream()
                .map(d -> obj("edit_text", d.text, "edit_time", date(d.time))).toList()));
        return o;
    }

    private JsonArray adsJson(List<Ad> ads) {
        return array(ads.stream().map(this::adJson).toList());
    }

    /** Active ads in the category and its subcategories (all categories for id <= 0), newest first. */
    private List<Ad> activeAds(long categoryId) {
        long now = now();
        Set<Long> ids = categoryId > 0 ? cat.subtree(categoryId) : null;
        return db.ads.values().stream()
                .filter(a -> a.isActive(now) && (ids == null || ids.contains(a.categoryId)))
                .sorted(NEWEST).toList();
    }

    private JsonElement listAds(Params p) {
        return adsJson(page(activeAds(p.lng("category_id", 0)), p));
    }

    private JsonElement listFeaturedAds(Params p) {
        long now = now();
        List<Ad> featured = activeAds(p.lng("category_id", 0)).stream()
                .filter(a -> a.featuredUntil > now).toList();
        return adsJson(page(featured, p));
    }

    private JsonElement viewAd(Params p) {
        Ad a = db.ads.get(p.lng("ad_id", 0));
        failIf(a == null || !a.isActive(now()), AD_NOT_ACTIVE, "This ad is no longer active");
        return adJson(a);
    }

    /** The caller's own ad (not deleted), else an error. */
    private Ad ownAd(User u, long adId) {
        Ad a = db.ads.get(adId);
        failIf(a == null || a.userId != u.id || "deleted".equals(a.type), NOT_FOUND,
                "Ad #" + adId + " was not found among your ads");
        return a;
    }

    /** Sets the fields that post_ad and a full edit_ad send, for the keys that were sent. */
    private static void applyAdFields(Ad a, Params p) {
        a.title = update(p, "title", a.title);
        a.subtitle = update(p, "subtitle", a.subtitle);
        a.price = Math.max(0, p.dbl("price", a.price));
        a.zipcode = update(p, "zipcode", a.zipcode);
        a.state = update(p, "state", a.state);
        a.city = update(p, "city", a.city);
        a.country = update(p, "country", a.country);
        a.address = update(p, "address", a.address);
        a.phone1 = update(p, "phone1", a.phone1);
        a.isTrade = p.bool("is_trade", a.isTrade);
        a.tradeText = update(p, "trade_text", a.tradeText);
        a.isNew = p.bool("is_new", a.isNew);
        a.notes = update(p, "notes", a.notes);
        if (p.json.has("payment_methods")) {
            a.paymentMethods = new ArrayList<>();
            for (JsonElement e : p.list("payment_methods")) {
                String s = Params.elemStr(e);
                if (s != null && s.matches("\\d+(\\.0+)?") && !a.paymentMethods.contains((int) Double.parseDouble(s))) {
                    a.paymentMethods.add((int) Double.parseDouble(s));
                }
            }
        }
    }

    /** Decodes a Base64 image (line breaks and a data: prefix allowed). */
    private static byte[] decodeImage(String base64) {
        String data = base64.replaceFirst("^data:[^,]*,", "");
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(data);
            if (bytes.length > 0) {
                return bytes;
            }
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw new RpcError(INVALID_PARAM, "The image could not be read");
    }

    private int addImage(Ad a, byte[] bytes) {
        Store.Image img = new Store.Image();
        img.id = db.nextImageId++;
        img.adId = a.id;
        img.data = bytes;
        img.contentType = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png"
                : bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' ? "image/gif" : "image/jpeg";
        db.images.put(img.id, img);
        a.imageIds.add(img.id);
        if (a.mainImageId == 0) {
            a.mainImageId = img.id;
        }
        return img.id;
    }

    private JsonElement postAd(Params p) {
        User u = caller(p);
        failIf(u.adsRemaining <= 0, AD_LIMIT, "You have reached your maximum number of ads (" + u.adLimit + ")");
        Catalog.Category c = cat.byId.get(p.lng("category_id", 0));
        failIf(c == null, INVALID_PARAM, "Please choose a category");
        failIf(p.text("title").isEmpty(), INVALID_PARAM, "Please enter a title");
        String image = p.str("image");
        byte[] bytes = image == null || image.isBlank() ? null : decodeImage(image);
        long now = now();
        Ad a = new Ad();
        a.id = db.nextAdId++;
        a.userId = u.id;
        a.categoryId = c.id;
        applyAdFields(a, p);
        a.description = p.text("description");
        a.year = p.integer("year", 0);
        a.makeId = p.integer("make_id", 0);
        a.modelId = p.integer("model_id", 0);
        a.submodelId = p.integer("submodel_id", 0);
        int weeks = p.integer("duration", 12);
        a.postedDate = now;
        a.expirationDate = now + (weeks > 0 ? weeks : 12) * WEEK;
        if (bytes != null) {
            addImage(a, bytes);
        }
        db.ads.put(a.id, a);
        u.adsRemaining--;
        return obj("ad_id", a.id);
    }

    private JsonElement editAd(Params p) {
        Ad a = ownAd(caller(p), p.lng("ad_id", 0));
        if (p.has("delete_image")) {
            int id = p.integer("delete_image", 0);
            failIf(!a.imageIds.remove((Integer) id), NOT_FOUND, "Image " + id + " is not part of this ad");
            db.images.remove(id);
            if (a.mainImageId == id) {
                a.mainImageId = a.imageIds.isEmpty() ? 0 : a.imageIds.get(0);
            }
        } else if (p.json.has("image")) {
            // {data, default: "true"|"false"}; {} when the photo was already uploaded.
            JsonObject img = p.obj("image");
            String data = img != null ? Params.elemStr(img.get("data")) : p.str("image");
            if (data != null && !data.isBlank()) {
                int id = addImage(a, decodeImage(data));
                if (img != null && new Params(img).bool("default", false)) {
                    a.mainImageId = id;
                }
            }
        } else {
            applyAdFields(a, p);
            // Here "description" is the text to add: kept as a dated edit above the original.
            String added = p.text("description");
            if (!added.isEmpty() && !added.equals(a.description)) {
                Store.DescriptionEdit d = new Store.DescriptionEdit();
                d.text = added;
                d.time = now();
                a.descriptionEdits.add(0, d);
            }
            int main = p.integer("default_image", 0);
            if (a.imageIds.contains(main)) {
                a.mainImageId = main;
            }
            if (p.json.has("video_embed")) {
                a.videoEmbed = p.text("video_embed");
            }
        }
        return adJson(a);
    }

    private JsonElement deleteAd(Params p) {
        User u = caller(p);
        Ad a = db.ads.get(p.lng("ad_id", 0));
        failIf(a == null || a.userId != u.id || "deleted".equals(a.type), CANNOT_DELETE_AD,
                "This ad cannot be deleted");
        a.type = "deleted";
        return ok();
    }

    private JsonElement listMyAds(Params p) {
        User u = caller(p);
        long now = now();
        Set<String> types = new TreeSet<>();
        p.list("type").forEach(e -> types.add(String.valueOf(Params.elemStr(e)).toLowerCase(Locale.ROOT)));
        List<Ad> mine = db.ads.values().stream()
                .filter(a -> a.userId == u.id)
                .filter(a -> types.isEmpty() ? !"deleted".equals(a.type) : types.contains(a.effectiveType(now)))
                .sorted(NEWEST).toList();
        return adsJson(page(mine, p));
    }

    private JsonElement countMyAds(Params p) {
        User u = caller(p);
        long now = now();
        return obj("ad_count", db.ads.values().stream().filter(a -> a.userId == u.id && a.isActive(now)).count());
    }

    private JsonElement searchAds(Params p) {
        SearchFilter f = SearchFilter.from(p);
        Set<Long> categories = f.categoryId > 0 ? cat.subtree(f.categoryId) : null;
        List<Ad> found = activeAds(0).stream().filter(a -> f.matches(a, categories))
                .sorted(f.order()).toList();
        return adsJson(page(found, p));
    }

    private JsonElement getFacebookAdInfo(Params p) {
        Ad a = db.ads.get(p.lng("ad_id", 0));
        failIf(a == null || "deleted".equals(a.type), NOT_FOUND, "Ad not found");
        return obj("url", server.baseUrl() + "/ads/" + a.id,
                "post_text", String.format(Locale.US, "%s - $%,.2f", a.title, a.price));
    }

    // ---------------------------------------------------------------- saved searches, favourites

    private List<SavedSearch> savedSearches(User u) {
        return db.savedSearches.values().stream().filter(s -> s.userId == u.id).toList();
    }

    private static JsonObject searchJson(SavedSearch s) {
        JsonObject o = obj("id", s.id, "name", s.name, "frequency", s.frequency,
                "gcm_device_id", s.gcmDeviceId > 0 ? s.gcmDeviceId : null);
        s.filter.writeTo(o);
        return o;
    }

    private static JsonArray searchesJson(List<SavedSearch> list) {
        return array(list.stream().map(Api::searchJson).toList());
    }

    private SavedSearch ownSearch(User u, long id) {
        SavedSearch s = db.savedSearches.get(id);
        failIf(s == null || s.userId != u.id, NOT_FOUND, "Saved search not found");
        return s;
    }

    private JsonElement createSavedSearch(Params p) {
        User u = caller(p);
        failIf(p.text("name").isEmpty(), INVALID_PARAM, "Please give the search a name");
        SavedSearch s = new SavedSearch();
        s.id = db.nextSavedSearchId++;
        s.userId = u.id;
        s.name = p.text("name");
        s.frequency = p.text("frequency").isEmpty() ? "weekly" : p.text("frequency");
        s.gcmDeviceId = p.integer("gcm_device_id", 0);
        s.filter = SearchFilter.from(p);
        db.savedSearches.put(s.id, s);
        return searchJson(s);
    }

    private JsonElement editSavedSearch(Params p) {
        SavedSearch s = ownSearch(caller(p), p.lng("saved_search_id", 0));
        if (!p.text("name").isEmpty()) {
            s.name = p.text("name");
        }
        if (!p.text("frequency").isEmpty()) {
            s.frequency = p.text("frequency");
        }
        if (p.integer("gcm_device_id", 0) > 0) {
            s.gcmDeviceId = p.integer("gcm_device_id", 0);
        }
        return searchJson(s);
    }

    private JsonElement deleteSavedSearch(Params p) {
        SavedSearch s = ownSearch(caller(p), p.lng("saved_search_id", 0));
        db.savedSearches.remove(s.id);
        return ok();
    }

    /** The caller's favourite ads that are still active, most recently added first. */
    private List<Ad> favoriteAds(User u) {
        long now = now();
        List<Ad> out = new ArrayList<>();
        for (long id : db.favoritesOf(u.id)) {
            Ad a = db.ads.get(id);
            if (a != null && a.isActive(now)) {
                out.add(0, a);
            }
        }
        return out;
    }

    private JsonElement addToFavorites(Params p) {
        User u = caller(p);
        long id = p.lng("ad_id", 0);
        Ad a = db.ads.get(id);
        failIf(a == null || !a.isActive(now()), AD_NOT_ACTIVE, "This ad is no longer active");
        boolean added = db.favoritesOf(u.id).add(id);
        failIf(!added, ALREADY_FAVORITE, "This ad is already in your favorites");
        return ok();
    }

    private JsonElement deleteFavoriteAd(Params p) {
        boolean removed = db.favoritesOf(caller(p).id).remove(p.lng("ad_id", 0));
        failIf(!removed, NOT_FAVORITE, "This ad is not in your favorites");
        return ok();
    }

    // ---------------------------------------------------------------- messages

    private String username(int userId) {
        User u = db.users.get(userId);
        return u == null ? "" : u.username;
    }

    private static int peer(Message m, int userId) {
        return m.fromUserId == userId ? m.toUserId : m.fromUserId;
    }

    /** The single-message shape (parseMessage). */
    private JsonObject messageJson(Message m) {
        return obj("id", m.id, "subject", m.subject, "body", m.body, "ad_id", m.adId,
                "from_user_id", m.fromUserId, "from_user_username", username(m.fromUserId),
                "to_user_id", m.toUserId, "to_user_username", username(m.toUserId),
                "has_to_user_read", m.read, "creation_date", date(m.created));
    }

    private Message visibleMessage(User u, long id) {
        Message m = db.messages.get(id);
        failIf(m == null || !m.visibleTo(u.id), NOT_FOUND, "Message not found");
        return m;
    }

    private JsonElement sendMessage(Params p) {
        User u = caller(p);
        User to = db.users.get(p.integer("to_user_id", 0));
        failIf(to == null, NOT_FOUND, "The recipient was not found");
        failIf(to == u, INVALID_PARAM, "You cannot send a message to yourself");
        failIf(p.text("body").isEmpty(), INVALID_PARAM, "Please write a message");
        Message m = new Message();
        m.id = db.nextMessageId++;
        m.fromUserId = u.id;
        m.toUserId = to.id;
        m.subject = p.text("subject");
        m.body = p.text("body");
        long adId = p.lng("ad_id", 0);
        m.adId = db.ads.containsKey(adId) ? adId : 0;
        m.created = now();
        db.messages.put(m.id, m);
        return messageJson(m);
    }

    /**
     * One entry per conversation (its latest message, with the other party as sender and
     * "unread" = the caller has unread messages in it), plus the caller's current system
     * messages, newest first.
     */
    private JsonElement listMessageThreads(Params p) {
        User u = caller(p);
        long now = now();
        Map<Integer, List<Message>> byPeer = new LinkedHashMap<>();
        db.messages.values().stream().filter(m -> m.visibleTo(u.id))
                .forEach(m -> byPeer.computeIfAbsent(peer(m, u.id), k -> new ArrayList<>()).add(m));
        List<Object[]> entries = new ArrayList<>();
        byPeer.forEach((peer, thread) -> {
            Message last = thread.get(thread.size() - 1);
            long adId = thread.stream().mapToLong(m -> m.adId).filter(id -> id > 0).reduce((x, y) -> y).orElse(0);
            boolean unread = thread.stream().anyMatch(m -> m.toUserId == u.id && !m.read);
            entries.add(new Object[] {last.created, last.id, obj("id", last.id, "from_user_id", peer,
                    "from_user_username", username(peer), "to_user_id", u.id, "to_user_username", u.username,
                    "subject", last.subject, "body", last.body, "creation_date", date(last.created),
                    "member_ad_id", adId > 0 ? adId : null, "unread", unread)});
        });
        for (Store.SystemMessage s : db.systemMessages.values()) {
            if (s.userId == u.id && s.startDate <= now && (s.endDate == 0 || s.endDate >= now)) {
                entries.add(new Object[] {s.startDate, s.id, obj("id", s.id, "system_message", true,
                        "system_message_id", s.id, "username", "System", "subject", s.subject,
                        "message", s.message, "has_html", s.hasHtml, "start_date", date(s.startDate),
                        "end_date", date(s.endDate), "creation_date", date(s.startDate), "unread", !s.read)});
            }
        }
        entries.sort(Comparator.comparingLong((Object[] e) -> (Long) e[0])
                .thenComparingLong(e -> (Long) e[1]).reversed());
        return array(page(entries, p).stream().map(e -> (JsonObject) e[2]).toList());
    }

    private JsonElement listMessageThreadByUser(Params p) {
        User u = caller(p);
        int peer = p.integer("user_id", 0);
        Comparator<Message> order = Comparator.comparingLong((Message m) -> m.created).thenComparingLong(m -> m.id);
        List<Message> thread = db.messages.values().stream()
                .filter(m -> m.visibleTo(u.id) && peer(m, u.id) == peer)
                .sorted(p.text("ordering").toLowerCase(Locale.ROOT).startsWith("desc") ? order.reversed() : order)
                .toList();
        return array(page(thread, p).stream().map(m -> obj("id", m.id, "from_user_id", m.fromUserId,
                "from_user_username", username(m.fromUserId), "to_user_id", m.toUserId,
                "to_user_username", username(m.toUserId), "subject", m.subject, "body", m.body,
                "creation_date", date(m.created), "member_ad_id", m.adId > 0 ? m.adId : null,
                "unread", m.toUserId == u.id && !m.read)).toList());
    }

    private JsonElement countMessages(Params p) {
        User u = caller(p);
        boolean sent = "sent".equalsIgnoreCase(p.text("folder"));
        boolean onlyUnread = p.bool("only_unread", false);
        long count = db.messages.values().stream()
                .filter(m -> sent ? m.fromUserId == u.id && !m.deletedBySender
                        : m.toUserId == u.id && !m.deletedByRecipient)
                .filter(m -> !onlyUnread || !m.read).count();
        return obj("message_count", count);
    }

    private JsonElement viewMessage(Params p) {
        User u = caller(p);
        Message m = visibleMessage(u, p.lng("message_id", 0));
        if (m.toUserId == u.id) {
            m.read = true;
        }
        return messageJson(m);
    }

    /** Marks the message and the earlier ones from the same peer to the caller as read. */
    private JsonElement markMessageRead(Params p) {
        User u = caller(p);
        Message target = visibleMessage(u, p.lng("message_id", 0));
        int peer = peer(target, u.id);
        db.messages.values().stream()
                .filter(m -> m.toUserId == u.id && m.fromUserId == peer && m.id <= target.id)
                .forEach(m -> m.read = true);
        return ok();
    }

    private JsonElement deleteMessage(Params p) {
        User u = caller(p);
        Message m = visibleMessage(u, p.lng("message_id", 0));
        if (m.fromUserId == u.id) {
            m.deletedBySender = true;
        }
        if (m.toUserId == u.id) {
            m.deletedByRecipient = true;
        }
        return ok();
    }

    private JsonElement markSystemMessageRead(Params p) {
        User u = caller(p);
        Store.SystemMessage s = db.systemMessages.get(p.lng("system_message_id", 0));
        failIf(s == null || s.userId != u.id, NOT_FOUND, "Message not found");
        s.read = true;
        return ok();
    }

    // ---------------------------------------------------------------- payments and upgrades

    private JsonElement getPaymentProfiles(Params p) {
        User u = caller(p);
        return array(db.paymentProfiles.values().stream().filter(pp -> pp.userId == u.id)
                .map(pp -> obj("payment_profile_id", pp.id, "last_four", pp.lastFour)).toList());
    }

    /** Checks the card fields (number: digits, 13-19 long, Luhn; expiry not past); returns the last four. */
    private static String checkCard(Params p) {
        String number = p.text("credit_card_number").replaceAll("[\\s-]", "");
        failIf(!number.matches("\\d{13,19}") || !luhn(number), INVALID_CARD,
                "The credit card number is not valid");
        YearMonth expiry = expiry(p.text("expiration_date"));
        failIf(expiry == null || expiry.isBefore(YearMonth.now()), INVALID_CARD,
                "The card's expiration date is not valid or has passed");
        return number.substring(number.length() - 4);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** "YYYY-MM" as the app sends it (year spinner + "-" + month spinner: a number or a name). */
    static YearMonth expiry(String s) {
        Matcher m = Pattern.compile("(\\d{4})\\s*-\\s*(\\w+)").matcher(s);
        if (!m.matches()) {
            return null;
        }
        String month = m.group(2).toUpperCase(Locale.ROOT);
        int mm = month.matches("\\d{1,2}") ? Integer.parseInt(month) : 0;
        for (Month candidate : Month.values()) {
            mm = month.length() >= 3 && candidate.name().startsWith(month) ? candidate.getValue() : mm;
        }
        return mm >= 1 && mm <= 12 ? YearMonth.of(Integer.parseInt(m.group(1)), mm) : null;
    }

    private JsonElement createPaymentProfile(Params p) {
        User u = caller(p);
        Store.PaymentProfile pp = new Store.PaymentProfile();
        pp.lastFour = checkCard(p);
        pp.id = db.nextPaymentProfileId++;
        pp.userId = u.id;
        pp.expirationDate = expiry(p.text("expiration_date")).toString();
        pp.firstName = p.text("first_name");
        pp.lastName = p.text("last_name");
        pp.address = p.text("address");
        pp.city = p.text("city");
        pp.state = p.text("state");
        pp.zipCode = p.text("zip_code");
        pp.country = p.text("country");
        pp.phone = p.text("phone");
        db.paymentProfiles.put(pp.id, pp);
        return obj("payment_profile_id", pp.id);
    }

    /**
     * Charges a saved profile (payment_profile_id) or the card fields through the Billing
     * stand-in, records the attempt, and answers 1091 when it is declined.
     */
    private void charge(User u, long adId, double amount, String description, Params p) {
        long profileId = p.lng("payment_profile_id", 0);
        if (profileId > 0) {
            Store.PaymentProfile pp = db.paymentProfiles.get(profileId);
            failIf(pp == null || pp.userId != u.id, NOT_FOUND, "The saved card was not found");
        } else {
            checkCard(p);
        }
        Store.Transaction t = new Store.Transaction();
        t.userId = u.id;
        t.adId = adId;
        t.amount = Math.round(amount * 100) / 100.0;
        t.description = description;
        t.time = now();
        t.paid = server.getBilling().charge(u.id, t.amount, description);
        db.transactions.add(t);
        failIf(!t.paid, PAYMENT_FAILED, "Error processing payment");
    }

    private JsonElement listMembershipProducts(Params p) {
        return array(cat.membershipProducts.stream().map(pr -> obj("id", pr.id, "price", pr.price, "sku", pr.sku,
                "description", pr.description, "type", pr.type)).toList());
    }

    private JsonElement upgradeAccountCc(Params p) {
        User u = caller(p);
        Catalog.Product pr = cat.membershipProduct(p.lng("product_id", 0));
        failIf(pr == null, NOT_FOUND, "Unknown membership product");
        charge(u, 0, pr.price, pr.description + " (" + pr.sku + ")", p);
        long from = Math.max(now(), u.membershipExpires);
        u.membershipExpires = Instant.ofEpochMilli(from).atZone(ZoneId.systemDefault())
                .plusMonths(Math.max(1, pr.months)).toInstant().toEpochMilli();
        u.membershipLevelType = pr.levelType == null ? "club" : pr.levelType;
        u.membershipLevelId = pr.levelId > 0 ? pr.levelId : 2;
        if (pr.adLimit > u.adLimit) {
            u.adsRemaining += pr.adLimit - u.adLimit;
            u.adLimit = pr.adLimit;
        }
        return ok();
    }

    private JsonElement listUpgradeAdProducts(Params p) {
        // The repost products only apply to an ad that exists already.
        boolean existing = db.ads.containsKey(p.lng("ad_id", 0));
        return array(cat.adProducts.stream().filter(pr -> existing || !pr.sku.matches("REPOST\\d+"))
                .map(pr -> obj("product_id", pr.id, "price", pr.price, "sku", pr.sku,
                        "description", pr.description, "type", pr.type)).toList());
    }

    private JsonElement upgradeAdCc(Params p) {
        User u = caller(p);
        Ad a = ownAd(u, p.lng("ad_id", 0));
        Map<Catalog.Product, Integer> items = new LinkedHashMap<>();
        for (JsonElement e : p.list("product_ids")) {
            Params item = new Params(e.isJsonObject() ? e.getAsJsonObject() : obj("id", e));
            long id = item.lng("id", item.lng("product_id", 0));
            Catalog.Product pr = cat.adProduct(id);
            failIf(pr == null, NOT_FOUND, "Unknown upgrade product " + id);
            items.merge(pr, Math.max(1, item.integer("quantity", 1)), Integer::sum);
        }
        failIf(items.isEmpty(), INVALID_PARAM, "No upgrade was chosen");
        double total = items.entrySet().stream().mapToDouble(e -> e.getKey().price * e.getValue()).sum();
        String skus = items.keySet().stream().map(pr -> pr.sku).collect(Collectors.joining(", "));
        charge(u, a.id, total, "Upgrades for ad #" + a.id + ": " + skus, p);
        long now = now();
        items.forEach((pr, qty) -> {
            switch (pr.sku) {
                case "CLAD-F" -> a.featuredUntil = Math.max(now, a.featuredUntil) + qty * WEEK;
                case "CLAD-P" -> a.premierUntil = Math.max(now, a.premierUntil) + qty * WEEK;
                case "CLAD-BIG" -> a.biggerUntil = Math.max(now, a.biggerUntil) + qty * WEEK;
                case "CLAD-G" -> a.hasGallery = true;
                case "CLAD-S" -> a.hasSuperSize = true;
                case "CLAD-M" -> a.hasMovie = true;
                case "CLAD-RTS" -> a.hasRts = true;
                case "NEWSLETTER" -> a.newsletter = true;
                case "CLAD-RE-D" -> addRepost(a, "daily", null, p.str("hour_of_day"), qty);
                case "CLAD-RE-W" -> addRepost(a, "weekly", p.str("day_of_week"), null, qty);
                default -> {
                    if (pr.sku.matches("REPOST\\d+")) {
                        addRepost(a, "repost", null, null, qty * Integer.parseInt(pr.sku.substring(6)));
                    }
                }
            }
        });
        return ok();
    }

    private static void addRepost(Ad a, String type, String dayOfWeek, String timeOfDay, int count) {
        Store.Repost r = new Store.Repost();
        r.type = type;
        r.dayOfWeek = dayOfWeek;
        r.timeOfDay = timeOfDay;
        r.remaining = count;
        a.reposts.add(r);
    }

    // ---------------------------------------------------------------- push devices

    private JsonElement createGcmDevice(Params p) {
        User u = caller(p);
        String token = p.text("registration_id");
        failIf(token.isEmpty(), INVALID_PARAM, "registration_id is required");
        Store.GcmDevice d = db.gcmDevices.values().stream()
                .filter(x -> x.registrationId.equals(token)).findFirst().orElse(null);
        if (d == null) {
            d = new Store.GcmDevice();
            d.id = db.nextGcmDeviceId++;
            d.registrationId = token;
            db.gcmDevices.put(d.id, d);
        }
        d.userId = u.id;
        return obj("gcm_device_id", d.id);
    }
}
