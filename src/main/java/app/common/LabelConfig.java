package app.common;

import com.rensator.android.library.R;

/**
 * One shared instance holding the string resource ids of the labels that name threads; the
 * notification channels for threads take their names from here.
 */
public final class LabelConfig {
    public static LabelConfig instance;

    public int threadChannelName = R.string.thread_channel_name;
    public int silentThreadChannelName = R.string.silent_thread_channel_name;
    public int callThreadChannelName = R.string.call_thread_channel_name;

    public static synchronized LabelConfig getInstance() {
        if (instance == null) {
            instance = new LabelConfig();
        }
        return instance;
    }
}
