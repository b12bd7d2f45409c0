/*
 * Part of the replacement for the app's backend server (for tests and the local start; it keeps
 * everything in memory). Params reads the named JSON-RPC params tolerantly: numbers may come as
 * strings ("12", "null"), booleans as strings or numbers, arrays as single scalars.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Params {
    final JsonObject json;

    Params(JsonObject json) {
        this.json = json == null ? new JsonObject() : json;
    }

    /** True when the key is present with a value other than null or the string "null". */
    boolean has(String key) {
        return str(key) != null || json.get(key) instanceof JsonObject || json.get(key) instanceof JsonArray;
    }

    /** The value as a string; null when missing, JSON null or the string "null". */
    String str(String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return "null".equals(s) ? null : s;
    }

    /** Like str, but "" instead of null, trimmed. */
    String text(String key) {
        String s = str(key);
        return s == null ? "" : s.trim();
    }

    double dbl(String key, double def) {
        String s = str(key);
        if (s == null || s.isBlank()) {
            return def;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long lng(String key, long def) {
        double d = dbl(key, Double.NaN);
        return Double.isNaN(d) ? def : (long) d;
    }

    int integer(String key, int def) {
        return (int) lng(key, def);
    }

    boolean bool(String key, boolean def) {
        String s = str(key);
        if (s == null || s.isBlank()) {
            return def;
        }
        s = s.trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("on")) {
            return true;
        }
        if (s.equals("false") || s.equals("no") || s.equals("off")) {
            return false;
        }
        try {
            return Double.parseDouble(s) != 0;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The value as an array: a scalar becomes a one-element array, null an empty one. */
    JsonArray list(String key) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull() || (e.isJsonPrimitive() && "null".equals(e.getAsString()))) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    JsonObject obj(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** An array element (or any element) as a Params-style string, null for JSON null. */
    static String elemStr(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e instanceof JsonPrimitive ? e.getAsString() : e.toString();
    }
}
