/*
 * Wraps one private SharedPreferences file, named after the app package, with typed getters and
 * setters, and upgrades its stored keys the first time an instance is built. Every accessor puts
 * the package name in front of the caller's key, so callers pass short keys such as ".v" while the
 * file holds the package name followed by ".v". The constructor sets the shared static prefix
 * before any read or write, runs each pending upgrade step in ascending order, and then records
 * version 9. Each write uses its own editor and apply(), so the next read sees the new value at
 * once while the disk write happens later.
 */
package app.emoji;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;

import app.store.DatabaseManager;

import app.config.AppConfig;

import enums.EnumUtils;

import errors.AccountException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppPreferences {
    /**
     * Created lazily by getInstance and null until the first call.
     */
    public static AppPreferences instance = null;
    /**
     * Set by the constructor and static, so it is shared by all instances; every key built here
     * starts with it.
     */
    public static String packagePrefix;

    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(packagePrefix = context.getPackageName(), Context.MODE_PRIVATE);

        // The upgrade version last written by this constructor. A missing key reads as 0, so a new
        // file runs every step below, and a file already at 9 skips them all.
        int addedVersion = getIntSetting(0, ".v");
        // The steps are cumulative. A file at version 4, for example, skips the blocks guarded by
        // < 1 and < 2 and runs the five that follow.
        if (addedVersion < 9) {
            if (addedVersion < 1) {
                // On a version-0 file this runs before the re-keying step, so that step finds no
                // old-style draft messages to move.
                removeSetting(".pin_code");
                removeSettingsWithPrefix(".draft_message_for_chat_id_");
            }

            if (addedVersion < 2) {
                // Re-key chat settings from the chat id to the chat and account jid
                try {
                    // Keys from getAll still carry the package prefix. It is stripped before
                    // matching because the accessors used below add it again. A
                    // NullPointerException anywhere in this step ends the step silently and leaves
                    // keys not yet moved under their old names.
                    Set<String> prefKeys = prefs.getAll().keySet();
                    ArrayList<String> keysToRemove = new ArrayList<>();

                    for (String key : prefKeys) {
                        key = key.replace(packagePrefix, "");
                        if (!key.startsWith(".mute_chat_id_") &&
                                !key.startsWith(".notifications_for_chat_id_") &&
                                !key.startsWith(".draft_message_for_chat_id_") &&
                                !key.startsWith(".draft_attachments_for_chat_id_") &&
                                !key.startsWith(".draft_latitude_for_chat_id_") &&
                                !key.startsWith(".draft_longitude_for_chat_id_") &&
                                !key.startsWith(".draft_lifespan_for_chat_id_"))
                            continue;

                        // Only the seven chat-id key families are collected here. The moves happen
                        // after the loop, so the file is not changed while its keys are being
                        // read.
                        keysToRemove.add(key);
                    }

                    if (!keysToRemove.isEmpty()) {
                        Map<Long, Chat> foundChats = null;
                        ApiClient storage = null;

                        for (String key : keysToRemove) {
                            // The key is split at the first "id_". For ".mute_chat_id_42" the
                            // prefix is ".mute_chat_" and the postfix is "id_42", which parses to
                            // chat id 42.
                            final int index = key.indexOf("id_");
                            if (index == -1)
                                continue;

                            final String prefix = key.substring(0, index);
                            final String postfix = key.substring(index);

                            Long chatId = null;
                            try {
                                chatId = Long.valueOf(postfix.replace("id_", ""));
                            } catch (NumberFormatException ignored) {
                            }

                            // Keys whose tail is not a whole number stay unchanged in the file.
                            if (chatId == null)
                                continue;

                            if (foundChats == null) {
                                foundChats = new HashMap<>();
                            }

                            // Found chats are cached by id, so several settings for one chat cost
                            // a single database lookup. A chat that is not found is not cached and
                            // is looked up again for its next key.
                            Chat chat = foundChats.get(chatId);

                            if (chat == null) {
                                if (storage == null)
                                    storage = ApiClient.getInstance(context);

                                chat = DatabaseManager.getInstance().getChat(chatId);
                                if (chat != null) {
                                    foundChats.put(chatId, chat);
                                }
                            }

                            // Settings of chats the database no longer has, or whose chat key is
                            // empty, keep their old keys.
                            if (chat == null)
                                continue;

                            // Get chat key to be used as postfix
                            String postFix = getChatKey(chat);
                            if (postFix.isEmpty())
                                continue;

                            // The new key keeps the old prefix, so ".mute_chat_id_42" becomes
                            // ".mute_chat_" followed by the chat jid, an underscore and the
                            // account jid.
                            postFix = prefix + postFix;

                            // Each family is read with the type it was stored as, because
                            // SharedPreferences throws ClassCastException on a type mismatch. The
                            // value is written under the new key before the old key is removed.
                            if (key.startsWith(".mute_chat_id_") || key.startsWith(".draft_lifespan_for_chat_id_")) {
                                long value = getLongSetting(-1L, key);
                                putLongSetting(value, postFix);
                                removeSetting(key);
                                continue;
                            }

                            if (key.startsWith(".notifications_for_chat_id_")) {
                                boolean value = getBooleanSetting(key, false);
                                putBooleanSetting(postFix, value);
                                removeSetting(key);
                                continue;
                            }

                            if (key.startsWith(".draft_message_for_chat_id_")) {
                                String value = getStringSetting(key, "");
                                putStringSetting(postFix, value);
                                removeSetting(key);
                                continue;
                            }

                            if (key.startsWith(".draft_latitude_for_chat_id_") || key.startsWith(".draft_longitude_for_chat_id_")) {
                                float value = getFloatSetting(key);
                                putFloatSetting(postFix, value);
                                removeSetting(key);
                                continue;
                            }

                            if (key.startsWith(".draft_attachments_for_chat_id_")) {
                                HashSet<String> value = getStringSetSetting(key, new HashSet<String>());
                                putStringSetSetting(postFix, value);
                                removeSetting(key);
                            }
                        }
                    }
                } catch (NullPointerException ignored) {
                }
            }

            if (addedVersion < 5) {
                // Both old switches default to true when never set, so a user who changed neither
                // gets the first priority value.
                boolean useMessageNotifications = getBooleanSetting(".use_message_notifications", true);
                boolean useHighPriorityNotifications = getBooleanSetting(".high_priority_message_notifications", true);

                final int messagePriority;
                // Both on gives EnumUtils.ordinal(1), and only message notifications on gives
                // ordinal(2). Message notifications off gives ordinal(3), whatever the priority
                // switch holds.
                if (useMessageNotifications && useHighPriorityNotifications) {
                    messagePriority = EnumUtils.ordinal(1);
                } else if (useMessageNotifications) {
                    messagePriority = EnumUtils.ordinal(2);
                } else {
                    messagePriority = EnumUtils.ordinal(3);
                }

                putIntSetting(messagePriority, ".message_notification_priority");
            }

            // Version 6 deletes the push token and several stored user details outright, with no
            // copy kept.
            if (addedVersion < 6) {
                // Push token
                removeSetting(".push_token");
                // Other personal data
                removeSetting(".last_picked_profile_photo");
                removeSetting(".user_id");
                removeSetting(".piwik_user_id");
                removeSetting(".email_last_used");
                removeSetting(".login_domain");
                removeSetting(".saml_domain_last_used");
                removeSetting(".saml_user_last_used");
            }

            if (addedVersion < 7) {
                // Each consent value is written under its ".report_" name before the old key is
                // removed. A missing value becomes false or 0 under the new name.
                boolean piwikAskedConsent = getBooleanSetting(".piwik_asked_consent", false);
                putBooleanSetting(".report_asked_consent", piwikAskedConsent);
                removeSetting(".piwik_asked_consent");

                int oldPiwikConsent = getIntSetting(0, ".piwik_consent");
                putIntSetting(oldPiwikConsent, ".report_consent");
                removeSetting(".piwik_consent");
            }

            if (addedVersion < 8) {
                removeSetting(".account_last_used");
            }

            if (addedVersion < 9) {
                // The database migration runs from inside this constructor, on whichever thread
                // first builds the instance.
                DatabaseManager.getInstance().runMigration();
            }

            // Written only after every step above has been issued; until it is stored, the steps
            // run again at the next construction.
            putIntSetting(9, ".v");
        }
    }

    /**
     * Returns the chat jid and the account jid joined by an underscore. It returns an empty string
     * when the chat is null or its account is null or throws AccountException, and the migration
     * skips a chat in that case.
     */
    public static String getChatKey(Chat chat) {
        if (chat == null)
            return "";

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }
        if (account == null)
            return "";

        return chat.getJid() + "_" + account.getJid();
    }

    /**
     * The first caller's context chooses the preferences file and triggers any upgrade. Later
     * calls return that instance and ignore their context.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * Ends with the app's version name, so a value stored under one version is not found once the
     * version name changes.
     */
    public static String getVersionSettingKey(String name, String feature) {
        return ".version_setting_" + name + "_" + feature + "_" + AppConfig.getInstance().versionName;
    }

    public final boolean getBooleanSetting(String setting, boolean defaultValue) {
        setting = packagePrefix + setting;
        return prefs.getBoolean(setting, defaultValue);
    }

    public final float getFloatSetting(String setting) {
        setting = packagePrefix + setting;
        // Takes no default from the caller; an absent key reads as Float.NEGATIVE_INFINITY, which
        // callers can test for.
        return prefs.getFloat(setting, Float.NEGATIVE_INFINITY);
    }

    /**
     * The default comes before the key here and in the long getter, the opposite of the boolean
     * and string getters.
     */
    public final int getIntSetting(int defaultValue, String setting) {
        setting = packagePrefix + setting;
        return prefs.getInt(setting, defaultValue);
    }

    public final long getLongSetting(long defaultValue, String setting) {
        setting = packagePrefix + setting;
        return prefs.getLong(setting, defaultValue);
    }

    public final String getStringSetting(String setting, String defaultValue) {
        setting = packagePrefix + setting;
        return prefs.getString(setting, defaultValue);
    }

    public final HashSet<String> getStringSetSetting(String setting, HashSet<String> defaultValue) {
        setting = packagePrefix + setting;
        // Callers must not change the set SharedPreferences returns, so a copy is returned
        // instead. A null default with no stored set makes this copy throw NullPointerException.
        Set<String> set = prefs.getStringSet(setting, defaultValue);
        return new HashSet<>(set);
    }

    public final boolean hasToken() {
        // True only when both the token and its secret are stored and non-empty.
        return !getStringSetting(".token", "").isEmpty() && !getStringSetting(".token_secret", "").isEmpty();
    }

    public final void removeSetting(String setting) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.remove(setting);
        editor.apply();
    }

    /**
     * Takes a prefix without the package name. Matching keys are gathered first and then removed
     * one at a time, each with its own apply.
     */
    public final void removeSettingsWithPrefix(String prefix) {
        ArrayList<String> keys = new ArrayList<>();

        try {
            Set<String> prefKeys = prefs.getAll().keySet();
            for (String key : prefKeys) {
                key = key.replace(packagePrefix, "");
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        } catch (NullPointerException ignored) {
        }

        for (String key : keys) {
            removeSetting(key);
        }
    }

    public final void putBooleanSetting(String setting, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putBoolean(setting, value);
        editor.apply();
    }

    public final void putFloatSetting(String setting, float value) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putFloat(setting, value);
        editor.apply();
    }

    public final void putIntSetting(int value, String setting) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putInt(setting, value);
        editor.apply();
    }

    public final void putLongSetting(long value, String setting) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putLong(setting, value);
        editor.apply();
    }

    public final void putStringSetting(String setting, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putString(setting, value);
        editor.apply();
    }

    public final void putStringSetSetting(String setting, HashSet<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        setting = packagePrefix + setting;
        editor.putStringSet(setting, value);
        editor.apply();
    }

    /*
     * Short forms of the getters and setters above, as most callers name them (same argument
     * order as their long forms).
     */
    public final boolean getBoolean(String setting, boolean defaultValue) {
        return getBooleanSetting(setting, defaultValue);
    }

    public final float getFloat(String setting) {
        return getFloatSetting(setting);
    }

    public final int getInt(int defaultValue, String setting) {
        return getIntSetting(defaultValue, setting);
    }

    public final long getLong(long defaultValue, String setting) {
        return getLongSetting(defaultValue, setting);
    }

    public final String getString(String setting, String defaultValue) {
        return getStringSetting(setting, defaultValue);
    }

    public final HashSet<String> getStringSet(String setting, HashSet<String> defaultValue) {
        return getStringSetSetting(setting, defaultValue);
    }

    public final void remove(String setting) {
        removeSetting(setting);
    }

    public final void putBoolean(String setting, boolean value) {
        putBooleanSetting(setting, value);
    }

    public final void putFloat(String setting, float value) {
        putFloatSetting(setting, value);
    }

    public final void putInt(int value, String setting) {
        putIntSetting(value, setting);
    }

    public final void putLong(long value, String setting) {
        putLongSetting(value, setting);
    }

    public final void putString(String setting, String value) {
        putStringSetting(setting, value);
    }

    public final void putStringSet(String setting, HashSet<String> value) {
        putStringSetSetting(setting, value);
    }
}
