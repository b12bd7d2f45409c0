/*
 * Part of the replacement for the app's backend server (for tests and the local start). Store is
 * its in-memory state: everything the server knows lives in these fields and is gone when it
 * stops. Tests may read them to check what the app stored, and change them to set up what no
 * RJApi call can make (e.g. addSystemMessage, an ad's latitude/longitude, a featured ad).
 * The server handles each call while holding this object's lock: synchronize on it when
 * touching the fields while the server may be serving.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    public static final class User {
        public int id;
        public String username = "", email = "", password = "";
        public String firstName = "", lastName = "", address = "", address2 = "", city = "", state = "";
        public String country = "", zipCode = "", phone = "";
        public boolean firstPartyEmails, thirdPartyEmails;
        public int membershipLevelId = 1;
        public String membershipLevelType = "basic";
        /** Epoch millis; 0 = none. */
        public long membershipExpires;
        public int adLimit, adsRemaining;
        /** The session key from signup_buyer / get_access_key. */
        public String accessKey;
    }

    public static final class Image {
        public int id;
        public long adId;
        public byte[] data;
        public String contentType;
    }

    public static final class DescriptionEdit {
        public String text;
        public long time;
    }

    public static final class Repost {
        /** "daily", "weekly" or "repost". */
        public String type;
        public String dayOfWeek, timeOfDay;
        public int remaining;
        public long lastPostDate;
    }

    public static final class Ad {
        public long id;
        public int userId;
        /** active, sold, deleted, expired, unfinished or lifetime; see effectiveType. */
        public String type = "active";
        public long categoryId;
        public String title = "", subtitle = "", description = "";
        public double price;
        public String address = "", city = "", state = "", zipcode = "", country = "", phone1 = "";
        public boolean isTrade, isNew;
        public String tradeText = "", notes = "", videoEmbed = "";
        public List<Integer> paymentMethods = new ArrayList<>();
        public int year, makeId, modelId, submodelId;
        /** Null when unknown (post_ad does not send a position; tests may set one). */
        public Double latitude, longitude;
        /** Epoch millis. */
        public long postedDate, expirationDate;
        /** Upgrade expiry dates (epoch millis); the flag is on while the date is in the future. */
        public long featuredUntil, premierUntil, biggerUntil;
        public boolean hasGallery, hasSuperSize, hasMovie, hasRts, newsletter;
        /** Image ids in gallery order; mainImageId is one of them or 0. */
        public List<Integer> imageIds = new ArrayList<>();
        public int mainImageId;
        /** Newest first. */
        public List<DescriptionEdit> descriptionEdits = new ArrayList<>();
        public List<Repost> reposts = new ArrayList<>();

        /** The stored type, except that an active ad past its expiration date is "expired". */
        public String effectiveType(long now) {
            if ("active".equals(type) && !hasRts && expirationDate > 0 && expirationDate < now) {
                return "expired";
            }
            return type;
        }

        public boolean isActive(long now) {
            String t = effectiveType(now);
            return "active".equals(t) || "lifetime".equals(t);
        }
    }

    public static final class Message {
        public long id;
        public int fromUserId, toUserId;
        public String subject = "", body = "";
        public long adId;
        public long created;
        public boolean read, deletedBySender, deletedByRecipient;

        public boolean visibleTo(int userId) {
            return (fromUserId == userId && !deletedBySender) || (toUserId == userId && !deletedByRecipient);
        }
    }

    public static final class SystemMessage {
        public long id;
        public int userId;
        public String subject = "", message = "";
        public boolean hasHtml, read;
        public long startDate;
        /** 0 = no end. */
        public long endDate;
    }

    public static final class SavedSearch {
        public long id;
        public int userId;
        public String name = "";
        /** "push" = alerts on, anything else (e.g. "weekly") = off. */
        public String frequency = "weekly";
        public int gcmDeviceId;
        public SearchFilter filter = new SearchFilter();
    }

    /** A stored card: only the last four digits are kept. */
    public static final class PaymentProfile {
        public long id;
        public int userId;
        public String lastFour, expirationDate;
        public String firstName = "", lastName = "", address = "", city = "", state = "", zipCode = "";
        public String country = "", phone = "";
    }

    public static final class GcmDevice {
        public int id;
        public int userId;
        public String registrationId;
        public boolean pushEnabled = true;
    }

    /** One charge attempt made through the Billing interface. */
    public static final class Transaction {
        public int userId;
        /** 0 for a membership purchase. */
        public long adId;
        public double amount;
        public String description;
        public boolean paid;
        public long time;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Long, Ad> ads = new LinkedHashMap<>();
    public final Map<Integer, Image> images = new LinkedHashMap<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final Map<Long, SystemMessage> systemMessages = new LinkedHashMap<>();
    public final Map<Long, SavedSearch> savedSearches = new LinkedHashMap<>();
    /** User id to favourite ad ids, in the order they were added. */
    public final Map<Integer, Set<Long>> favorites = new LinkedHashMap<>();
    public final Map<Long, PaymentProfile> paymentProfiles = new LinkedHashMap<>();
    public final Map<Integer, GcmDevice> gcmDevices = new LinkedHashMap<>();
    public final List<Transaction> transactions = new ArrayList<>();

    // Each kind of record counts from its own base, so ids of different kinds rarely coincide
    // and a test notices when the app mixes them up.
    int nextUserId = 1;
    long nextAdId = 1001;
    int nextImageId = 5001;
    long nextMessageId = 20001;
    long nextSavedSearchId = 301;
    long nextPaymentProfileId = 401;
    int nextGcmDeviceId = 601;

    public synchronized User userByName(String usernameOrEmail) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(usernameOrEmail) || u.email.equalsIgnoreCase(usernameOrEmail)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByKey(String accessKey) {
        if (accessKey == null) {
            return null;
        }
        for (User u : users.values()) {
            if (accessKey.equals(u.accessKey)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Set<Long> favoritesOf(int userId) {
        return favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Adds an unread system message for a user, shown from now on with no end date. */
    public synchronized SystemMessage addSystemMessage(int userId, String subject, String message, boolean hasHtml) {
        SystemMessage m = new SystemMessage();
        m.id = nextMessageId++;
        m.userId = userId;
        m.subject = subject;
        m.message = message;
        m.hasHtml = hasHtml;
        m.startDate = System.currentTimeMillis();
        systemMessages.put(m.id, m);
        return m;
    }
}
