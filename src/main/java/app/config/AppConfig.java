package app.config;

import io.zaurus.messenger.R;

/**
 * Process-wide configuration. RensatorApplication fills the build values at start; the server
 * the app talks to (backend URL, XMPP host, port and domain, consumer key) comes from the Java
 * system properties below, so a run or a test points the app at the machine it runs on.
 */
public final class AppConfig {

    /** Backend base URL, ending in "msrv/", e.g. https://localhost:8443/msrv/ */
    public static final String SERVER_URL_PROPERTY = "messenger.server.url";
    /** XMPP server host name or address */
    public static final String XMPP_HOST_PROPERTY = "messenger.xmpp.host";
    /** XMPP client port */
    public static final String XMPP_PORT_PROPERTY = "messenger.xmpp.port";
    /** XMPP service domain, the part after "@" in every jid */
    public static final String XMPP_DOMAIN_PROPERTY = "messenger.xmpp.domain";
    /** Consumer key sent with login calls */
    public static final String CONSUMER_KEY_PROPERTY = "messenger.consumer.key";

    public static AppConfig instance = null;

    // Server, from the system properties
    public String serverUrl;
    public String host;
    public int xmppPort;
    public String xmppDomain;
    public String consumerKey;

    // Build values, set by RensatorApplication
    public int clientId;
    public String signature;
    public String secret;
    public String baseUrl;
    public String apiPrefix;
    public String storagePath;
    public String cachePath;
    public String tag;
    public int port;
    public int connectTimeout;
    public int readTimeout;
    public boolean enableLogging;
    public boolean enableCrashReports;
    public boolean enableAnalytics;
    public boolean enablePush;
    public String updateUrl;
    public boolean enableSync;
    public boolean enableChat;
    public boolean enableDemo;
    public boolean allowGuests;
    public boolean allowFiles;
    public boolean allowVoice;
    public boolean allowVideo;
    public boolean legacyMode;
    public boolean testMode;
    public String packageName;
    public String serverHost;
    public String clientSecret;
    public String applicationId;
    public String loginUrl;
    public String apiKey;
    public String platform;
    public String authority;
    public String apiSuffix;
    public String sslPin;
    public String fingerprint;
    public int colorPrimary;
    public int colorPrimaryDark;
    public int colorSecondary;
    public int colorTertiary;
    public int colorBackground;
    public int colorSurface;
    public int colorError;
    public int colorWarning;
    public int colorSuccess;
    public int colorAccent;
    public String defaultLanguage;
    public String versionName;
    public int versionCode;
    public String helpUrl;

    // Salts of the local encryption: fixed, so values stored by one run are read by the next
    public String appName = "messenger";
    public String keySalt = "local-key";
    public String attachmentIvSalt = "attachment-iv-";
    public String defaultIvSalt = "default-iv";
    public String pinIvSalt = "pin-iv";
    public String tokenIvSalt = "token-iv";

    // Features of this build
    public boolean registrationEnabled = true;
    public boolean emailRegistration = true;
    public boolean samlEnabled = true;
    public boolean reportingEnabled = true;
    public boolean sentryEnabled = false;
    public boolean pinEnabled = true;
    public boolean coworkersEnabled = true;
    public boolean contactsEnabled = true;
    public boolean conferenceEnabled = true;
    public boolean inviteUsersEnabled = true;
    public boolean allowInvites = true;
    public boolean showUserVerification = true;
    public boolean showCompanyVerification = true;
    public boolean showUnverifiedUserAlert = true;
    public boolean showUnverifiedCompanyAlert = true;
    /** Conference (OWT) connections use the pinned SSL context of sslCertificate's domain */
    public boolean customSslEnabled = false;
    public String sslCertificate;

    // Texts of this build (string resources)
    public int appLabel = R.string.config_app_label;
    public int subjectLabel = R.string.config_subject_label;
    public int coworkersLabel = R.string.config_coworkers_label;
    public int contactsLabel = R.string.config_contacts_label;
    public int privateLabel = R.string.config_private_label;
    public int createLabel = R.string.config_create_label;
    public int privateUserLabel = R.string.config_private_user_label;
    public int privateChatDescription = R.string.config_private_chat_description;
    public int fullOptionsHint = R.string.config_full_options_hint;
    public int defaultOptionsHint = R.string.config_default_options_hint;
    public int allowCoworkersText = R.string.config_allow_coworkers_text;
    public int allowContactsText = R.string.config_allow_contacts_text;
    public int allowPrivateText = R.string.config_allow_private_text;
    public int videoStartEverybodyText = R.string.config_video_start_everybody_text;
    public int chatClosedText = R.string.config_chat_closed_text;
    public int leaveChatTitle = R.string.config_leave_chat_title;
    public int leaveChatSubtitle = R.string.config_leave_chat_subtitle;
    public int closeChatTitle = R.string.config_close_chat_title;
    public int closeChatSubtitle = R.string.config_close_chat_subtitle;
    public int removeThreadTitle = R.string.config_remove_thread_title;
    public int removeThreadSubtitle = R.string.config_remove_thread_subtitle;
    public int leftChatLabel = R.string.config_left_chat_label;
    public int addedConjunction = R.string.config_added_conjunction;
    public int removedConjunction = R.string.config_removed_conjunction;
    public int changedSubjectLabel = R.string.config_changed_subject_label;
    public int closedChatLabel = R.string.config_closed_chat_label;
    public int changedGroupCodeLabel = R.string.config_changed_group_code_label;

    // Labels, titles and icons of the lists, menus and screens
    public int privateLabelId = R.string.config_private_label_id;
    public int contactLabelId = R.string.config_contact_label_id;
    public int coworkerLabelId = R.string.config_coworker_label_id;
    public int threadLabelId = R.string.config_thread_label_id;
    public int coworkerLabel = R.string.config_coworker_label;
    public int contactLabel = R.string.config_contact_label;
    public int groupLabel = R.string.config_group_label;
    public int privateDetails = R.string.config_private_details;
    public int privateAccountLabel = R.string.config_private_account_label;
    public int businessAccountLabel = R.string.config_business_account_label;
    public int registrationDescription = R.string.config_registration_description;
    public int privateRegistrationDescription = R.string.config_private_registration_description;
    public int requiredFieldMessage = R.string.config_required_field_message;
    public int infoMessageId = R.string.config_info_message_id;
    public int dialogTheme = R.string.config_dialog_theme;
    public int leaveText = R.string.config_leave_text;
    public int leaveDialogTitle = R.string.config_leave_dialog_title;
    public int editTitle = R.string.config_edit_title;
    public int deleteTitle = R.string.config_delete_title;
    public int subjectNoticeLabel = R.string.config_subject_notice_label;
    public int subjectNoticePrefix = R.string.config_subject_notice_prefix;
    public int subjectChangedLabel = R.string.config_subject_changed_label;
    public int settingsTab1TitleRes = R.string.config_settings_tab1_title_res;
    public int settingsTab3TitleRes = R.string.config_settings_tab3_title_res;
    public int threadsHeader = R.string.config_threads_header;
    public int privateHeader = R.string.config_private_header;
    public int contactsHeader = R.string.config_contacts_header;
    public int coworkersHeader = R.string.config_coworkers_header;
    public int confirmMemberActionText = R.string.config_confirm_member_action_text;
    public int confirmAccountActionText = R.string.config_confirm_account_action_text;
    public int confirmChatActionText = R.string.config_confirm_chat_action_text;
    public int guestAccessResetText = R.string.config_guest_access_reset_text;
    public int guestAccessCodeLabel = R.string.config_guest_access_code_label;
    public int chatActionTitle = R.string.config_chat_action_title;
    public int chatActionMessage = R.string.config_chat_action_message;
    public int allChatsTitle = R.string.config_all_chats_title;
    public int privatesTitle = R.string.config_privates_title;
    public int contactsTitle = R.string.config_contacts_title;
    public int coworkersTitle = R.string.config_coworkers_title;
    public int groupsTitle = R.string.config_groups_title;
    public int privatesPlaceholderText = R.string.config_privates_placeholder_text;
    public int privatesPlaceholderButton = R.string.config_privates_placeholder_button;
    public int contactsPlaceholderText = R.string.config_contacts_placeholder_text;
    public int contactsPlaceholderButton = R.string.config_contacts_placeholder_button;
    public int coworkersPlaceholderText = R.string.config_coworkers_placeholder_text;
    public int coworkersPlaceholderButton = R.string.config_coworkers_placeholder_button;
    public int groupsPlaceholderText = R.string.config_groups_placeholder_text;
    public int groupsPlaceholderButton = R.string.config_groups_placeholder_button;
    public int groupRingtoneTitle = R.string.config_group_ringtone_title;
    public int inviteChatTitle = R.string.config_invite_chat_title;
    public int inviteGroupTitle = R.string.config_invite_group_title;
    public int inviteChannelTitle = R.string.config_invite_channel_title;
    public int chatsTitle = R.string.config_chats_title;
    public int groupSettingsTitle = R.string.config_group_settings_title;
    public int cameraIcon = R.drawable.icon_camera_mask;
    public int contactsIcon = R.drawable.icon_address_book_dark;
    public int newsIcon = R.drawable.icon_balloon_mask;
    public int tasksIcon = R.drawable.icon_check_gray;
    public int groupAvatarResId = R.drawable.icon_balloon_mask;
    public int coworkerIcon = R.drawable.icon_user_dark;
    public int contactIcon = R.drawable.icon_address_book_dark;
    public int privateIcon = R.drawable.icon_user_dark;
    public int groupIcon = R.drawable.icon_balloon_mask;
    public int privatesPlaceholderImage = R.drawable.placeholder_conversation;
    public int contactsPlaceholderImage = R.drawable.placeholder_search;
    public int coworkersPlaceholderImage = R.drawable.placeholder_search;
    public int groupsPlaceholderImage = R.drawable.placeholder_conversation;

    public AppConfig() {
        serverUrl = System.getProperty(SERVER_URL_PROPERTY, "https://localhost:8443/msrv/");
        host = System.getProperty(XMPP_HOST_PROPERTY, "localhost");
        xmppPort = Integer.parseInt(System.getProperty(XMPP_PORT_PROPERTY, "5222"));
        xmppDomain = System.getProperty(XMPP_DOMAIN_PROPERTY, "localhost");
        consumerKey = System.getProperty(CONSUMER_KEY_PROPERTY, "android");
        sslCertificate = host;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static AppConfig getConfig() {
        return getInstance();
    }

    public static AppConfig get() {
        return getInstance();
    }

    public static AppConfig instance() {
        return getInstance();
    }

    // Decodes nothing (obscured values stay obscured): returns a one-way hash token, so numeric reads still parse.
    public static String decodeConfig(String encoded) {
        return String.valueOf(encoded.hashCode());
    }
}
