package unnamed;

import com.google.android.gms.awareness.fence.AwarenessFence;

import java.util.Collection;
import java.util.StringTokenizer;

/**
 * An awareness fence request named by its key. The key prefix tells the type: "l:" for a
 * GeofenceRequest (a place), "a:" for a PlaceFenceType (a detected activity).
 */
public abstract class TypeMatcher {

    public abstract String getKey();

    public abstract AwarenessFence toFence();

    public static boolean matches(Class<? extends TypeMatcher> type, String id) {
        if (id == null) {
            return false;
        }
        if (GeofenceRequest.class.equals(type)) {
            return id.startsWith("l:");
        }
        return PlaceFenceType.class.equals(type) && id.startsWith("a:");
    }

    public static boolean matchesType(Class<? extends TypeMatcher> type, String id) {
        return matches(type, id);
    }

    public static boolean contains(Collection<String> ids, Class<? extends TypeMatcher> type) {
        if (ids != null) {
            for (String id : ids) {
                if (matches(type, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Parses a key made by GeofenceRequest.buildKey or PlaceFenceType.makeFilter. Null when the
     * key has another prefix or does not parse.
     */
    public static TypeMatcher fromId(String id) {
        try {
            if (matches(GeofenceRequest.class, id)) {
                final StringTokenizer tok = new StringTokenizer(id.substring(2), ":");
                final GeofenceRequest req = new GeofenceRequest(0);
                req.latitude = Double.parseDouble(tok.nextToken());
                req.longitude = Double.parseDouble(tok.nextToken());
                req.radius = Integer.parseInt(tok.nextToken());
                final String type = tok.hasMoreTokens() ? tok.nextToken() : "";
                req.transitionType = "i".equals(type) ? 1 : "o".equals(type) ? 2 : "d".equals(type) ? 3 : 0;
                return req;
            }
            if (matches(PlaceFenceType.class, id)) {
                final StringTokenizer tok = new StringTokenizer(id.substring(2), ":");
                final PlaceFenceType req = new PlaceFenceType();
                req.activityType = Integer.parseInt(tok.nextToken());
                req.transitionType = Integer.parseInt(tok.nextToken());
                return req;
            }
        } catch (RuntimeException e) {
            // NumberFormatException or NoSuchElementException: not a key of ours
        }
        return null;
    }
}
