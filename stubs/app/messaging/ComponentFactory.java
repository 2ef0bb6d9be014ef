// Stands in for Firebase's LibraryVersionComponent.VersionExtractor: reads a library's version
// from the application context.
package app.messaging;

import android.content.Context;

public interface ComponentFactory {
    String extract(Context context);
}
