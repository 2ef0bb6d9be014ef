package app.media;

import pipeline.Source;

/**
 * A producing node that hands the players after it the source they read from.
 */
public abstract class CallPreferences extends BaseActivity {

    public abstract Source getSource();
}
