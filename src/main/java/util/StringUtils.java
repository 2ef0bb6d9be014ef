package util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.store.DatabaseManager;

import io.objectbox.exception.DbException;

/**
 * Small string, list and map helpers shared by the screens and the backend client.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The two values joined as text; null reads as "null", as with the + operator.
     */
    public static String concat(Object first, Object second) {
        return String.valueOf(first) + second;
    }

    public static String concat(Object first, Object second, Object third) {
        return String.valueOf(first) + second + third;
    }

    public static StringBuilder newBuilder(Object start) {
        return new StringBuilder(String.valueOf(start));
    }

    /**
     * Request parameters: the two keys with their values.
     */
    public static HashMap<String, Object> mapOf(String key1, Object value1, String key2, Object value2) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        return params;
    }

    /**
     * The same for a call made through a client; the client itself adds nothing.
     */
    public static HashMap<String, Object> mapOf(Object client, String key1, Object value1, String key2, Object value2) {
        return mapOf(key1, value1, key2, value2);
    }

    /**
     * A failed database read: the manager reports the error, and the caller goes on with an
     * empty list.
     */
    public static <T> ArrayList<T> emptyListOnError(DatabaseManager database, DbException e) {
        database.onDatabaseError(e);
        return new ArrayList<>();
    }

    /**
     * The backend's orderBy field for a sort code: 0 by name, anything else by date.
     */
    public static String sortOrder(int orderBy) {
        return orderBy == 0 ? "name" : "created";
    }

    public static int sum(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    public static void addThree(List list, Object first, Object second, Object third) {
        list.add(first);
        list.add(second);
        list.add(third);
    }

    public static void addFour(List list, Object first, Object second, Object third, Object fourth) {
        addThree(list, first, second, third);
        list.add(fourth);
    }

    /**
     * Stores list under key and returns a new list that starts with the two values.
     */
    public static ArrayList putAndNewList(Map map, Object key, List list, Object first, Object second) {
        map.put(key, list);
        ArrayList next = new ArrayList();
        next.add(first);
        next.add(second);
        return next;
    }

    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }

    public static void requireInstance(Object value) {
        Objects.requireNonNull(value);
    }
}
