/*
 * Part of the replacement for the app's backend server (for tests and the local start; it keeps
 * everything in memory). Catalog holds the read-only data the app only looks up: categories,
 * ACES vehicle data (years, makes, models, submodels per category) and the products for sale.
 * It is loaded from a JSON file (stubs/server/catalog.json by default).
 */
package stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Catalog {

    public static final class Category {
        public long id;
        public long parentId;
        public String name;
        public String adTitleType = "title";
        public int acesMakeId;
        public List<Category> children = new ArrayList<>();
    }

    /** One model of one make, sold in the years yearFrom..yearTo and listed in these categories. */
    public static final class Vehicle {
        public List<Long> categoryIds = new ArrayList<>();
        public int yearFrom;
        public int yearTo;
        public int makeId;
        public String makeName;
        public int modelId;
        public String modelName;
        public List<Submodel> submodels = new ArrayList<>();
    }

    public static final class Submodel {
        public int submodelId;
        public String submodelName;
    }

    /** A membership product (months, adLimit, levelId, levelType used) or an ad upgrade product. */
    public static final class Product {
        @SerializedName(value = "id", alternate = {"product_id"})
        public int id;
        public String sku;
        public double price;
        public String description;
        public String type;
        public int months;
        public int adLimit;
        public int levelId;
        public String levelType;
    }

    public int basicAdLimit = 5;
    public List<Category> categories = new ArrayList<>();
    public List<Vehicle> vehicles = new ArrayList<>();
    public List<Product> membershipProducts = new ArrayList<>();
    public List<Product> adProducts = new ArrayList<>();

    /** Every category by id, filled by load(). */
    public transient Map<Long, Category> byId = new LinkedHashMap<>();

    public static Catalog load(Path file) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Catalog c = gson.fromJson(Files.readString(file, StandardCharsets.UTF_8), Catalog.class);
        c.byId = new LinkedHashMap<>();
        c.index(c.categories, 0);
        return c;
    }

    private void index(List<Category> list, long parentId) {
        for (Category cat : list) {
            cat.parentId = parentId;
            byId.put(cat.id, cat);
            index(cat.children, cat.id);
        }
    }

    public List<Category> children(long parentId) {
        if (parentId <= 0) {
            return categories;
        }
        Category c = byId.get(parentId);
        return c == null ? List.of() : c.children;
    }

    /** The category and all its descendants. */
    public Set<Long> subtree(long id) {
        Set<Long> ids = new HashSet<>();
        Category c = byId.get(id);
        if (c != null) {
            collect(c, ids);
        }
        return ids;
    }

    private void collect(Category c, Set<Long> ids) {
        ids.add(c.id);
        for (Category child : c.children) {
            collect(child, ids);
        }
    }

    public Product membershipProduct(long id) {
        return membershipProducts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public Product adProduct(long id) {
        return adProducts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }
}
