package store;

/**
 * Collects, from a store, the newest entry of each wanted key.
 */
public interface ByKeyCollector {
    Object collectLatestByKey();
}
