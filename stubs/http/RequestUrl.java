// Stands in for a library request whose URL R8 builds in app.text.TextUtil.getEndpointUrl: the address without and with its query part.
package http;

public interface RequestUrl {

    String getBase();

    /** The query without "?", or null when there is none. */
    String getQuery();
}
