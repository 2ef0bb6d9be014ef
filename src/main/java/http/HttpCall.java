package http;

/**
 * An HTTP call made with OkHttp, as a long-polling transport hands it on; the app makes none of
 * its own and reads nothing from it.
 */
public final class HttpCall {
}
