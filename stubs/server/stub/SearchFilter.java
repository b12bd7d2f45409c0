/*
 * Part of the replacement for the app's backend server (for tests and the local start; it keeps
 * everything in memory). SearchFilter is the set of search_ads filters, also stored in saved
 * searches: it selects and orders the active ads that match.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SearchFilter {
    public String keywords, excludeKeywords;
    public boolean searchBody, photoOnly, galleryOnly;
    /** 0 = any; else the category and its subcategories. */
    public long categoryId;
    /** The app's lower-cased spinner texts, e.g. "new"/"used", "trades accepted". */
    public String condition, forTrade;
    /** 0 = unset. */
    public double minPrice, maxPrice;
    public String zipCode;
    /** Miles; with latitude/longitude (0 = unset), only for ads with a stored position. */
    public int distance;
    public double latitude, longitude;
    public List<String> states = new ArrayList<>();
    public String country;
    /** e.g. "price", "title", "distance", anything else = posted date; ordering "asc"/"desc"... */
    public String sortBy, ordering;

    static SearchFilter from(Params p) {
        SearchFilter f = new SearchFilter();
        f.keywords = p.str("keywords");
        f.excludeKeywords = p.str("exclude_keywords");
        f.searchBody = p.bool("search_body", false);
        f.photoOnly = p.bool("photo_only", false);
        f.galleryOnly = p.bool("gallery_only", false);
        f.categoryId = p.lng("category_id", 0);
        f.condition = p.str("condition");
        f.forTrade = p.str("for_trade");
        f.minPrice = p.dbl("min_price", 0);
        f.maxPrice = p.dbl("max_price", 0);
        f.zipCode = p.str("zip_code");
        f.distance = p.integer("distance", 0);
        f.latitude = p.dbl("latitude", 0);
        f.longitude = p.dbl("longitude", 0);
        for (JsonElement e : p.list("states")) {
            String s = Params.elemStr(e);
            if (s != null && !s.isBlank()) {
                f.states.add(s.trim());
            }
        }
        f.country = p.str("country");
        f.sortBy = p.str("sort_by");
        f.ordering = p.str("ordering");
        return f;
    }

    /** Writes the filter keys as parseSearchQuery reads them. */
    void writeTo(JsonObject o) {
        Api.put(o, "keywords", keywords);
        Api.put(o, "exclude_keywords", excludeKeywords);
        o.addProperty("search_body", searchBody);
        o.addProperty("photo_only", photoOnly);
        o.addProperty("gallery_only", galleryOnly);
        o.addProperty("category_id", categoryId);
        Api.put(o, "condition", condition);
        Api.put(o, "for_trade", forTrade);
        o.addProperty("min_price", minPrice);
        o.addProperty("max_price", maxPrice);
        Api.put(o, "zip_code", zipCode);
        o.addProperty("distance", distance);
        if (!states.isEmpty()) {
            JsonArray a = new JsonArray();
            states.forEach(a::add);
            o.add("states", a);
        }
        Api.put(o, "country", country);
        Api.put(o, "sort_by", sortBy);
        Api.put(o, "ordering", ordering);
    }

    boolean matches(Store.Ad ad, Set<Long> categories) {
        String text = (ad.title + " " + ad.subtitle).toLowerCase(Locale.ROOT);
        if (searchBody) {
            StringBuilder sb = new StringBuilder(text).append(' ').append(ad.description.toLowerCase(Locale.ROOT));
            ad.descriptionEdits.forEach(d -> sb.append(' ').append(d.text.toLowerCase(Locale.ROOT)));
            text = sb.toString();
        }
        for (String w : words(keywords)) {
            if (!text.contains(w)) {
                return false;
            }
        }
        for (String w : words(excludeKeywords)) {
            if (text.contains(w)) {
                return false;
            }
        }
        if ((photoOnly && ad.imageIds.isEmpty()) || (galleryOnly && !ad.hasGallery)) {
            return false;
        }
        if (categories != null && !categories.contains(ad.categoryId)) {
            return false;
        }
        String cond = lower(condition);
        if ((cond.contains("new") && !ad.isNew) || (cond.contains("used") && ad.isNew)) {
            return false;
        }
        Boolean trade = wantsTrade();
        if (trade != null && trade != ad.isTrade) {
            return false;
        }
        if ((minPrice > 0 && ad.price < minPrice) || (maxPrice > 0 && ad.price > maxPrice)) {
            return false;
        }
        if (!states.isEmpty() && states.stream().noneMatch(s -> s.equalsIgnoreCase(ad.state))) {
            return false;
        }
        if (!lower(country).isEmpty() && !lower(country).equalsIgnoreCase(ad.country)) {
            return false;
        }
        // No geocoding here: with a point and a radius, ads with a stored position are measured
        // and ads without one are kept; otherwise a zip code must match exactly.
        if (distance > 0 && hasPoint() && ad.latitude != null && ad.longitude != null) {
            return miles(ad) <= distance;
        }
        return lower(zipCode).isEmpty() || zipCode.trim().equalsIgnoreCase(ad.zipcode.trim());
    }

    /** null = either; from the lower-cased spinner text. */
    private Boolean wantsTrade() {
        String t = lower(forTrade);
        if (t.isEmpty() || t.contains(" or ") || t.equals("any") || t.equals("all")) {
            return null;
        }
        if (t.equals("false") || t.contains("cash") || t.matches(".*\\b(no|not|without)\\b.*")) {
            return Boolean.FALSE;
        }
        return t.contains("trade") || t.equals("true") || t.equals("yes") ? Boolean.TRUE : null;
    }

    Comparator<Store.Ad> order() {
        String by = lower(sortBy);
        String ord = lower(ordering);
        Comparator<Store.Ad> c;
        boolean ascDefault = true;
        if (by.contains("price")) {
            c = Comparator.comparingDouble(a -> a.price);
        } else if (by.contains("title") || by.contains("name")) {
            c = Comparator.comparing(a -> a.title.toLowerCase(Locale.ROOT));
        } else if (by.contains("distance") && hasPoint()) {
            c = Comparator.comparingDouble(a -> a.latitude == null ? Double.MAX_VALUE : miles(a));
        } else {
            c = Comparator.comparingLong(a -> a.postedDate);
            ascDefault = false;
        }
        boolean asc = ord.startsWith("asc") || (!ord.startsWith("desc") && ascDefault);
        c = asc ? c : c.reversed();
        return c.thenComparing(Comparator.comparingLong((Store.Ad a) -> a.id).reversed());
    }

    private boolean hasPoint() {
        return latitude != 0 || longitude != 0;
    }

    private double miles(Store.Ad ad) {
        double la1 = Math.toRadians(latitude), la2 = Math.toRadians(ad.latitude);
        double dLa = la2 - la1, dLo = Math.toRadians(ad.longitude - longitude);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static List<String> words(String s) {
        List<String> out = new ArrayList<>();
        for (String w : lower(s).split("[\\s,]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }
}
