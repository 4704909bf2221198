/*
 * Builds lookup tables of Android intent actions, categories and flags, each kept as a group of
 * parallel lists in which one index describes one entry. The static initializer fills every table
 * once, when the class is first initialized, by calling addAction, addCategory and addFlag in a
 * fixed order, so an entry's position in that sequence becomes its index. Each add method appends
 * exactly one element to every list of its group, which keeps a group's lists the same length as
 * long as entries go in only through these methods. The lists are public, raw and mutable, and
 * their numeric columns hold boxed Integer objects.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Holds only static state, split into three groups by field prefix. To rebuild one entry, a reader
 * takes element i from each list of a single group: for example, index 2 of the action lists
 * yields ACTION_ACCESSIBILITY_SETTINGS, android.settings.ACCESSIBILITY_SETTINGS, 5 and
 * Integer.MAX_VALUE.
 */
public final class IntentConstants {
    /**
     * Constant-style label of each action. The first two entries are "none" and "custom" rather
     * than ACTION_ names. Because the list type is raw, get returns Object and callers must cast
     * to String.
     */
    public static final ArrayList actionNames = new ArrayList<>();
    /**
     * Intent action string at the same index as its label in actionNames. The two leading entries
     * are added with an empty value, and every later entry has a dotted action string.
     */
    public static final ArrayList actionValues = new ArrayList<>();
    /**
     * Lowest SDK level for each action, stored as Integer through autoboxing. In this data the
     * values run from 1 up to 34.
     */
    public static final ArrayList actionMinSdks = new ArrayList<>();
    /**
     * Only the action group has an upper-bound list; categories and flags record a minimum SDK
     * only. For every shown entry, index i here holds 2147483647.
     */
    public static final ArrayList actionMaxSdks = new ArrayList<>();
    /**
     * Category labels, filled only by addCategory. They line up index by index with categoryValues
     * and categoryMinSdks.
     */
    public static final ArrayList categoryNames = new ArrayList<>();
    public static final ArrayList categoryValues = new ArrayList<>();
    /**
     * Minimum SDK per category, boxed. For example, CATEGORY_APP_FILES is stored with 29 and
     * CATEGORY_DEFAULT with 1.
     */
    public static final ArrayList categoryMinSdks = new ArrayList<>();
    /**
     * Flag labels, filled only by addFlag. They line up with flagValues, flagMinSdks and
     * flagComponentTypes.
     */
    public static final ArrayList flagNames = new ArrayList<>();
    /**
     * Integer bit masks, one per flag. A value does not identify a flag on its own: 268435456 is
     * stored for both FLAG_ACTIVITY_NEW_TASK and FLAG_RECEIVER_FOREGROUND. Even value plus
     * component type can match two names, since 524288 with type 1 appears for
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET and FLAG_ACTIVITY_NEW_DOCUMENT. Look entries up by index
     * or name.
     */
    public static final ArrayList flagValues = new ArrayList<>();
    /**
     * Minimum SDK per flag, boxed, at the same index as the flag's name and value.
     */
    public static final ArrayList flagMinSdks = new ArrayList<>();
    /**
     * Small integer code per flag, 1, 2 or 3 in this data. In the shown entries, FLAG_ACTIVITY_
     * names carry 1, FLAG_RECEIVER_ names carry 2, and the rest carry 3.
     */
    public static final ArrayList flagComponentTypes = new ArrayList<>();

    static {
        // The static block runs after the field initializers above because it comes later in the
        // source. If it were moved above them, the lists would still be null and the first add
        // call would throw, leaving the class unusable. The call order here fixes every index.
        // Within each group, inserting, removing or reordering a call shifts the index of every
        // later entry.
        addAction("none", "", 1);
        addAction("custom", "", 1);
        // The two leading entries occupy indices 0 and 1, so the first dotted action string sits
        // at index 2 of actionValues.
        addAction("ACTION_ACCESSIBILITY_SETTINGS", "android.settings.ACCESSIBILITY_SETTINGS", 5);
        addAction("ACTION_ADD_ACCOUNT", "android.settings.ADD_ACCOUNT_SETTINGS", 8);
        addAction("ACTION_ADVANCED_MEMORY_PROTECTION_SETTINGS", "android.settings.ADVANCED_MEMORY_PROTECTION_SETTINGS", 34);
        addAction("ACTION_AIRPLANE_MODE_SETTINGS", "android.settings.AIRPLANE_MODE_SETTINGS", 3);
        addAction("ACTION_ALL_APPS", "android.intent.action.ALL_APPS", 1);
        addAction("ACTION_ALL_APPS_NOTIFICATION_SETTINGS", "android.settings.ALL_APPS_NOTIFICATION_SETTINGS", 33);
        addAction("ACTION_ANSWER", "android.intent.action.ANSWER", 1);
        addAction("ACTION_APN_SETTINGS", "android.settings.APN_SETTINGS", 1);
        addAction("ACTION_APPLICATION_DETAILS_SETTINGS", "android.settings.APPLICATION_DETAILS_SETTINGS", 9);
        addAction("ACTION_APPLICATION_DEVELOPMENT_SETTINGS", "android.settings.APPLICATION_DEVELOPMENT_SETTINGS", 3);
        addAction("ACTION_APPLICATION_PREFERENCES", "android.intent.action.APPLICATION_PREFERENCES", 24);
        addAction("ACTION_APPLICATION_SETTINGS", "android.settings.APPLICATION_SETTINGS", 1);
        addAction("ACTION_APP_ERROR", "android.intent.action.APP_ERROR", 14);
        addAction("ACTION_APP_LOCALE_SETTINGS", "android.settings.APP_LOCALE_SETTINGS", 33);
        addAction("ACTION_APP_NOTIFICATION_BUBBLE_SETTINGS", "android.settings.APP_NOTIFICATION_BUBBLE_SETTINGS", 29);
        addAction("ACTION_APP_NOTIFICATION_SETTINGS", "android.settings.APP_NOTIFICATION_SETTINGS", 26);
        addAction("ACTION_APP_OPEN_BY_DEFAULT_SETTINGS", "android.settings.APP_OPEN_BY_DEFAULT_SETTINGS", 31);
        addAction("ACTION_APP_SEARCH_SETTINGS", "android.settings.APP_SEARCH_SETTINGS", 29);
        addAction("ACTION_APP_USAGE_SETTINGS", "android.settings.action.APP_USAGE_SETTINGS", 29);
        addAction("ACTION_ASSIST", "android.intent.action.ASSIST", 16);
        addAction("ACTION_AUTO_ROTATE_SETTINGS", "android.settings.AUTO_ROTATE_SETTINGS", 31);
        addAction("ACTION_ATTACH_DATA", "android.intent.action.ATTACH_DATA", 1);
        addAction("ACTION_BATTERY_SAVER_SETTINGS", "android.settings.BATTERY_SAVER_SETTINGS", 22);
        addAction("ACTION_BIOMETRIC_ENROLL", "android.settings.BIOMETRIC_ENROLL", 30);
        addAction("ACTION_BLUETOOTH_SETTINGS", "android.settings.BLUETOOTH_SETTINGS", 1);
        addAction("ACTION_BUG_REPORT", "android.intent.action.BUG_REPORT", 1);
        addAction("ACTION_CALL", "android.intent.action.CALL", 1);
        addAction("ACTION_CALL_BUTTON", "android.intent.action.CALL_BUTTON", 1);
        addAction("ACTION_CAPTIONING_SETTINGS", "android.settings.CAPTIONING_SETTINGS", 19);
        addAction("ACTION_CARRIER_SETUP", "android.intent.action.CARRIER_SETUP", 26);
        addAction("ACTION_CAST_SETTINGS", "android.settings.CAST_SETTINGS", 21);
        addAction("ACTION_CHANNEL_NOTIFICATION_SETTINGS", "android.settings.CHANNEL_NOTIFICATION_SETTINGS", 26);
        addAction("ACTION_CHOOSER", "android.intent.action.CHOOSER", 1);
        addAction("ACTION_CONDITION_PROVIDER_SETTINGS", "android.settings.ACTION_CONDITION_PROVIDER_SETTINGS", 30);
        addAction("ACTION_CREATE_DOCUMENT", "android.intent.action.CREATE_DOCUMENT", 19);
        // Like a few other entries, this one uses an action string outside the android. prefixes
        // and is recorded with minimum SDK 1.
        addAction("ACTION_CREATE_NOTE", "com.google.android.gms.actions.CREATE_NOTE", 1);
        addAction("ACTION_DATA_ROAMING_SETTINGS", "android.settings.DATA_ROAMING_SETTINGS", 3);
        addAction("ACTION_DATA_USAGE_SETTINGS", "android.settings.DATA_USAGE_SETTINGS", 28);
        addAction("ACTION_DATE_SETTINGS", "android.settings.DATE_SETTINGS", 1);
        addAction("ACTION_DELETE", "android.intent.action.DELETE", 1);
        addAction("ACTION_DELETE_NOTE", "com.google.android.gms.actions.DELETE_NOTE", 1);
        addAction("ACTION_DEVICE_INFO_SETTINGS", "android.settings.DEVICE_INFO_SETTINGS", 8);
        addAction("ACTION_DIAL", "android.intent.action.DIAL", 1);
        addAction("ACTION_DISMISS_ALARM", "android.intent.action.DISMISS_ALARM", 23);
        addAction("ACTION_DISMISS_TIMER", "android.intent.action.DISMISS_TIMER", 28);
        addAction("ACTION_DISPLAY_SETTINGS", "android.settings.DISPLAY_SETTINGS", 1);
        addAction("ACTION_DREAM_SETTINGS", "android.settings.DREAM_SETTINGS", 18);
        addAction("ACTION_EDIT", "android.intent.action.EDIT", 1);
        addAction("ACTION_FACTORY_TEST", "android.intent.action.FACTORY_TEST", 1);
        addAction("ACTION_FINGERPRINT_ENROLL", "android.settings.FINGERPRINT_ENROLL", 28);
        addAction("ACTION_GET_CONTENT", "android.intent.action.GET_CONTENT", 1);
        addAction("ACTION_HARD_KEYBOARD_SETTINGS", "android.settings.HARD_KEYBOARD_SETTINGS", 24);
        addAction("ACTION_HOME_SETTINGS", "android.settings.HOME_SETTINGS", 21);
        addAction("ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", "android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", 24);
        addAction("ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS", "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", 23);
        addAction("ACTION_INPUT_METHOD_SETTINGS", "android.settings.INPUT_METHOD_SETTINGS", 3);
        addAction("ACTION_INPUT_METHOD_SUBTYPE_SETTINGS", "android.settings.INPUT_METHOD_SUBTYPE_SETTINGS", 9);
        addAction("ACTION_INSERT", "android.intent.action.INSERT", 1);
        addAction("ACTION_INSERT_OR_EDIT", "android.intent.action.INSERT_OR_EDIT", 1);
        addAction("ACTION_INSTALL_PACKAGE", "android.intent.action.INSTALL_PACKAGE", 14);
        addAction("ACTION_INTERNAL_STORAGE_SETTINGS", "android.settings.INTERNAL_STORAGE_SETTINGS", 3);
        // Some action strings contain a panel or action segment, or use the android.media or
        // android.provider prefixes. Values must be copied exactly, since the prefix is part of
        // the string.
        addAction("ACTION_INTERNET_CONNECTIVITY", "android.settings.panel.action.INTERNET_CONNECTIVITY", 29);
        addAction("ACTION_IMAGE_CAPTURE", "android.media.action.IMAGE_CAPTURE", 3);
        addAction("ACTION_LOCALE_SETTINGS", "android.settings.LOCALE_SETTINGS", 1);
        addAction("ACTION_LOCATION_SOURCE_SETTINGS", "android.settings.LOCATION_SOURCE_SETTINGS", 1);
        addAction("ACTION_MAIN", "android.intent.action.MAIN", 1);
        addAction("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS", "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS", 9);
        addAction("ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION", "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", 30);
        addAction("ACTION_MANAGE_ALL_SIM_PROFILES_SETTINGS", "android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS", 31);
        addAction("ACTION_MANAGE_APPLICATIONS_SETTINGS", "android.settings.MANAGE_APPLICATIONS_SETTINGS", 3);
        addAction("ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", 30);
        addAction("ACTION_MANAGE_DEFAULT_APPS_SETTINGS", "android.settings.MANAGE_DEFAULT_APPS_SETTINGS", 24);
        addAction("ACTION_MANAGE_NETWORK_USAGE", "android.intent.action.MANAGE_NETWORK_USAGE", 14);
        addAction("ACTION_MANAGE_OVERLAY_PERMISSION", "android.settings.action.MANAGE_OVERLAY_PERMISSION", 23);
        addAction("ACTION_MANAGE_UNKNOWN_APP_SOURCES", "android.settings.MANAGE_UNKNOWN_APP_SOURCES", 26);
        addAction("ACTION_MANAGE_UNUSED_APPS", "android.intent.action.MANAGE_UNUSED_APPS", 31);
        addAction("ACTION_MANAGE_WRITE_SETTINGS", "android.settings.action.MANAGE_WRITE_SETTINGS", 23);
        addAction("ACTION_MEMORY_CARD_SETTINGS", "android.settings.MEMORY_CARD_SETTINGS", 3);
        addAction("ACTION_NETWORK_OPERATOR_SETTINGS", "android.settings.NETWORK_OPERATOR_SETTINGS", 3);
        addAction("ACTION_NFC", "android.settings.panel.action.NFC", 29);
        addAction("ACTION_NFCSHARING_SETTINGS", "android.settings.NFCSHARING_SETTINGS", 14);
        addAction("ACTION_NFC_PAYMENT_SETTINGS", "android.settings.NFC_PAYMENT_SETTINGS", 19);
        addAction("ACTION_NFC_SETTINGS", "android.settings.NFC_SETTINGS", 16);
        addAction("ACTION_NIGHT_DISPLAY_SETTINGS", "android.settings.NIGHT_DISPLAY_SETTINGS", 26);
        addAction("ACTION_NOTIFICATION_ASSISTANT_SETTINGS", "android.settings.NOTIFICATION_ASSISTANT_SETTINGS", 29);
        addAction("ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS", "android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS", 30);
        addAction("ACTION_NOTIFICATION_LISTENER_SETTINGS", "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", 22);
        addAction("ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS", "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", 23);
        addAction("ACTION_OPEN_DOCUMENT", "android.intent.action.OPEN_DOCUMENT", 19);
        addAction("ACTION_OPEN_DOCUMENT_TREE", "android.intent.action.OPEN_DOCUMENT_TREE", 21);
        addAction("ACTION_PASTE", "android.intent.action.PASTE", 11);
        addAction("ACTION_PICK", "android.intent.action.PICK", 1);
        addAction("ACTION_PICK_ACTIVITY", "android.intent.action.PICK_ACTIVITY", 1);
        addAction("ACTION_POWER_USAGE_SUMMARY", "android.intent.action.POWER_USAGE_SUMMARY", 4);
        addAction("ACTION_PRINT_SETTINGS", "android.settings.ACTION_PRINT_SETTINGS", 19);
        addAction("ACTION_PRIVACY_SETTINGS", "android.settings.PRIVACY_SETTINGS", 5);
        addAction("ACTION_PROCESS_TEXT", "android.intent.action.PROCESS_TEXT", 23);
        addAction("ACTION_PROCESS_WIFI_EASY_CONNECT_URI", "android.settings.PROCESS_WIFI_EASY_CONNECT_URI", 29);
        addAction("ACTION_QUICK_ACCESS_WALLET_SETTINGS", "android.settings.QUICK_ACCESS_WALLET_SETTINGS", 30);
        addAction("ACTION_QUICK_CLOCK", "android.intent.action.QUICK_CLOCK", 17);
        addAction("ACTION_QUICK_LAUNCH_SETTINGS", "android.settings.QUICK_LAUNCH_SETTINGS", 3);
        addAction("ACTION_QUICK_VIEW", "android.intent.action.QUICK_VIEW", 24);
        addAction("ACTION_REGIONAL_PREFERENCES_SETTINGS", "android.settings.REGIONAL_PREFERENCES_SETTINGS", 34);
        addAction("ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", 23);
        addAction("ACTION_REQUEST_SET_AUTOFILL_SERVICE", "android.settings.REQUEST_SET_AUTOFILL_SERVICE", 26);
        addAction("ACTION_RESERVE_TAXI_RESERVATION", "com.google.android.gms.actions.RESERVE_TAXI_RESERVATION", 1);
        addAction("ACTION_REVIEW", "android.provider.action.REVIEW", 29);
        addAction("ACTION_RUN", "android.intent.action.RUN", 1);
        addAction("ACTION_SAFETY_CENTER", "android.intent.action.SAFETY_CENTER", 33);
        addAction("ACTION_SEARCH", "android.intent.action.SEARCH", 1);
        addAction("ACTION_SEARCH_LONG_PRESS", "android.intent.action.SEARCH_LONG_PRESS", 3);
        addAction("ACTION_SEARCH_SETTINGS", "android.search.action.SEARCH_SETTINGS", 8);
        addAction("ACTION_SECURITY_SETTINGS", "android.settings.SECURITY_SETTINGS", 1);
        addAction("ACTION_SEND", "android.intent.action.SEND", 1);
        addAction("ACTION_SENDTO", "android.intent.action.SENDTO", 1);
        addAction("ACTION_SEND_MULTIPLE", "android.intent.action.SEND_MULTIPLE", 4);
        addAction("ACTION_SETTINGS", "android.settings.SETTINGS", 1);
        addAction("ACTION_SET_ALARM", "android.intent.action.SET_ALARM", 9);
        addAction("ACTION_SET_TIMER", "android.intent.action.SET_TIMER", 19);
        addAction("ACTION_SET_WALLPAPER", "android.intent.action.SET_WALLPAPER", 1);
        addAction("ACTION_SHOW_ALARMS", "android.intent.action.SHOW_ALARMS", 19);
        addAction("ACTION_SHOW_APP_INFO", "android.intent.action.SHOW_APP_INFO", 24);
        addAction("ACTION_SHOW_REGULATORY_INFO", "android.settings.SHOW_REGULATORY_INFO", 21);
        addAction("ACTION_SHOW_TIMERS", "android.intent.action.SHOW_TIMERS", 26);
        addAction("ACTION_SHOW_WORK_APPS", "android.intent.action.SHOW_WORK_APPS", 33);
        addAction("ACTION_SHOW_WORK_POLICY_INFO", "android.settings.SHOW_WORK_POLICY_INFO", 30);
        addAction("ACTION_SNOOZE_ALARM", "android.intent.action.SNOOZE_ALARM", 23);
        addAction("ACTION_SOUND_SETTINGS", "android.settings.SOUND_SETTINGS", 1);
        addAction("ACTION_SYNC", "android.intent.action.SYNC", 1);
        addAction("ACTION_SYNC_SETTINGS", "android.settings.SYNC_SETTINGS", 3);
        addAction("ACTION_SYSTEM_TUTORIAL", "android.intent.action.SYSTEM_TUTORIAL", 3);
        addAction("ACTION_UNINSTALL_PACKAGE", "android.intent.action.UNINSTALL_PACKAGE", 14);
        addAction("ACTION_USAGE_ACCESS_SETTINGS", "android.settings.USAGE_ACCESS_SETTINGS", 21);
        addAction("ACTION_USER_DICTIONARY_SETTINGS", "android.settings.USER_DICTIONARY_SETTINGS", 3);
        addAction("ACTION_VIDEO_CAPTURE", "android.media.action.VIDEO_CAPTURE", 3);
        addAction("ACTION_VIEW", "android.intent.action.VIEW", 1);
        addAction("ACTION_VOICE_COMMAND", "android.intent.action.VOICE_COMMAND", 1);
        addAction("ACTION_VOICE_INPUT_SETTINGS", "android.settings.VOICE_INPUT_SETTINGS", 21);
        addAction("ACTION_VOLUME", "android.settings.panel.action.VOLUME", 29);
        addAction("ACTION_VPN_SETTINGS", "android.settings.VPN_SETTINGS", 24);
        addAction("ACTION_VR_LISTENER_SETTINGS", "android.settings.VR_LISTENER_SETTINGS", 24);
        addAction("ACTION_WEBVIEW_SETTINGS", "android.settings.WEBVIEW_SETTINGS", 24);
        addAction("ACTION_WEB_SEARCH", "android.intent.action.WEB_SEARCH", 1);
        addAction("ACTION_WIFI", "android.settings.panel.action.WIFI", 29);
        addAction("ACTION_WIFI_IP_SETTINGS", "android.settings.WIFI_IP_SETTINGS", 3);
        addAction("ACTION_WIFI_SETTINGS", "android.settings.WIFI_SETTINGS", 1);
        addAction("ACTION_WIRELESS_SETTINGS", "android.settings.WIRELESS_SETTINGS", 1);
        addAction("ACTION_ZEN_MODE_PRIORITY_SETTINGS", "android.settings.ZEN_MODE_PRIORITY_SETTINGS", 26);
        addAction("INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH", "android.media.action.MEDIA_PLAY_FROM_SEARCH", 9);
        addAction("SEARCH_ACTION", "com.google.android.gms.actions.SEARCH_ACTION", 1);
        // Categories begin here. addCategory takes minSdk first and then name and value, the
        // reverse of addAction's order. Swapping the two String arguments would still compile and
        // would silently store the label as the value.
        addCategory(30, "CATEGORY_ACCESSIBILITY_SHORTCUT_TARGET", "android.intent.category.ACCESSIBILITY_SHORTCUT_TARGET");
        addCategory(1, "CATEGORY_ALTERNATIVE", "android.intent.category.ALTERNATIVE");
        addCategory(15, "CATEGORY_APP_BROWSER", "android.intent.category.APP_BROWSER");
        addCategory(15, "CATEGORY_APP_CALCULATOR", "android.intent.category.APP_CALCULATOR");
        addCategory(15, "CATEGORY_APP_CALENDAR", "android.intent.category.APP_CALENDAR");
        addCategory(15, "CATEGORY_APP_CONTACTS", "android.intent.category.APP_CONTACTS");
        addCategory(15, "CATEGORY_APP_EMAIL", "android.intent.category.APP_EMAIL");
        addCategory(29, "CATEGORY_APP_FILES", "android.intent.category.APP_FILES");
        addCategory(15, "CATEGORY_APP_GALLERY", "android.intent.category.APP_GALLERY");
        addCategory(15, "CATEGORY_APP_MAPS", "android.intent.category.APP_MAPS");
        addCategory(11, "CATEGORY_APP_MARKET", "android.intent.category.APP_MARKET");
        addCategory(15, "CATEGORY_APP_MESSAGING", "android.intent.category.APP_MESSAGING");
        addCategory(15, "CATEGORY_APP_MUSIC", "android.intent.category.APP_MUSIC");
        addCategory(5, "CATEGORY_BROWSABLE", "android.intent.category.BROWSABLE");
        addCategory(1, "CATEGORY_CAR_DOCK", "android.intent.category.CAR_DOCK");
        addCategory(8, "CATEGORY_CAR_MODE", "android.intent.category.CAR_MODE");
        addCategory(1, "CATEGORY_DEFAULT", "android.intent.category.DEFAULT");
        addCategory(5, "CATEGORY_DESK_DOCK", "android.intent.category.DESK_DOCK");
        addCategory(1, "CATEGORY_DEVELOPMENT_PREFERENCE", "android.intent.category.DEVELOPMENT_PREFERENCE");
        addCategory(1, "CATEGORY_EMBED", "android.intent.category.EMBED");
        addCategory(1, "CATEGORY_FRAMEWORK_INSTRUMENTATION_TEST", "android.intent.category.FRAMEWORK_INSTRUMENTATION_TEST");
        addCategory(11, "CATEGORY_HE_DESK_DOCK", "android.intent.category.HE_DESK_DOCK");
        addCategory(1, "CATEGORY_HOME", "android.intent.category.HOME");
        addCategory(3, "CATEGORY_INFO", "android.intent.category.INFO");
        addCategory(1, "CATEGORY_LAUNCHER", "android.intent.category.LAUNCHER");
        addCategory(21, "CATEGORY_LEANBACK_LAUNCHER", "android.intent.category.LEANBACK_LAUNCHER");
        addCategory(11, "CATEGORY_LE_DESK_DOCK", "android.intent.category.LE_DESK_DOCK");
        addCategory(1, "CATEGORY_MONKEY", "android.intent.category.MONKEY");
        addCategory(1, "CATEGORY_OPENABLE", "android.intent.category.OPENABLE");
        addCategory(1, "CATEGORY_PREFERENCE", "android.intent.category.PREFERENCE");
        addCategory(1, "CATEGORY_SAMPLE_CODE", "android.intent.category.SAMPLE_CODE");
        addCategory(29, "CATEGORY_SECONDARY_HOME", "android.intent.category.SECONDARY_HOME");
        addCategory(1, "CATEGORY_SELECTED_ALTERNATIVE", "android.intent.category.SELECTED_ALTERNATIVE");
        addCategory(1, "CATEGORY_TAB", "android.intent.category.TAB");
        addCategory(1, "CATEGORY_TEST", "android.intent.category.TEST");
        addCategory(26, "CATEGORY_TYPED_OPENABLE", "android.intent.category.TYPED_OPENABLE");
        addCategory(1, "CATEGORY_UNIT_TEST", "android.intent.category.UNIT_TEST");
        addCategory(23, "CATEGORY_VOICE", "android.intent.category.VOICE");
        addCategory(26, "CATEGORY_VR_HOME", "android.intent.category.VR_HOME");
        // addFlag takes value, minSdk, componentType, name, so three ints come in a row. In this
        // line, 32768 is the mask, 11 the minimum SDK and 1 the component type. Swapping any two
        // of them compiles without error.
        addFlag(4194304, 1, 1, "FLAG_ACTIVITY_BROUGHT_TO_FRONT");
        addFlag(32768, 11, 1, "FLAG_ACTIVITY_CLEAR_TASK");
        addFlag(67108864, 1, 1, "FLAG_ACTIVITY_CLEAR_TOP");
        addFlag(524288, 3, 1, "FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET");
        addFlag(8388608, 1, 1, "FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS");
        addFlag(33554432, 1, 1, "FLAG_ACTIVITY_FORWARD_RESULT");
        addFlag(1048576, 1, 1, "FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY");
        addFlag(4096, 24, 1, "FLAG_ACTIVITY_LAUNCH_ADJACENT");
        addFlag(2048, 28, 1, "FLAG_ACTIVITY_MATCH_EXTERNAL");
        addFlag(134217728, 1, 1, "FLAG_ACTIVITY_MULTIPLE_TASK");
        addFlag(524288, 21, 1, "FLAG_ACTIVITY_NEW_DOCUMENT");
        addFlag(268435456, 1, 1, "FLAG_ACTIVITY_NEW_TASK");
        addFlag(65536, 5, 1, "FLAG_ACTIVITY_NO_ANIMATION");
        addFlag(1073741824, 1, 1, "FLAG_ACTIVITY_NO_HISTORY");
        addFlag(262144, 3, 1, "FLAG_ACTIVITY_NO_USER_ACTION");
        addFlag(16777216, 1, 1, "FLAG_ACTIVITY_PREVIOUS_IS_TOP");
        addFlag(131072, 3, 1, "FLAG_ACTIVITY_REORDER_TO_FRONT");
        addFlag(512, 30, 1, "FLAG_ACTIVITY_REQUIRE_DEFAULT");
        addFlag(1024, 30, 1, "FLAG_ACTIVITY_REQUIRE_NON_BROWSER");
        addFlag(2097152, 1, 1, "FLAG_ACTIVITY_RESET_TASK_IF_NEEDED");
        addFlag(8192, 21, 1, "FLAG_ACTIVITY_RETAIN_IN_RECENTS");
        addFlag(536870912, 1, 1, "FLAG_ACTIVITY_SINGLE_TOP");
        addFlag(16384, 11, 1, "FLAG_ACTIVITY_TASK_ON_HOME");
        // Entries with component type 3 start here. Their masks are small powers of two, from 1 up
        // to 256.
        addFlag(8, 1, 3, "FLAG_DEBUG_LOG_RESOLUTION");
        addFlag(256, 29, 3, "FLAG_DIRECT_BOOT_AUTO");
        addFlag(16, 12, 3, "FLAG_EXCLUDE_STOPPED_PACKAGES");
        addFlag(4, 1, 3, "FLAG_FROM_BACKGROUND");
        addFlag(64, 19, 3, "FLAG_GRANT_PERSISTABLE_URI_PERMISSION");
        addFlag(128, 21, 3, "FLAG_GRANT_PREFIX_URI_PERMISSION");
        addFlag(1, 1, 3, "FLAG_GRANT_READ_URI_PERMISSION");
        addFlag(2, 1, 3, "FLAG_GRANT_WRITE_URI_PERMISSION");
        addFlag(32, 12, 3, "FLAG_INCLUDE_STOPPED_PACKAGES");
        // Entries with component type 2 start here. Each of their masks also appears on an earlier
        // type-1 entry; for example, 134217728 is shared with FLAG_ACTIVITY_MULTIPLE_TASK.
        addFlag(268435456, 16, 2, "FLAG_RECEIVER_FOREGROUND");
        addFlag(134217728, 19, 2, "FLAG_RECEIVER_NO_ABORT");
        addFlag(1073741824, 1, 2, "FLAG_RECEIVER_REGISTERED_ONLY");
        addFlag(536870912, 8, 2, "FLAG_RECEIVER_REPLACE_PENDING");
        addFlag(2097152, 26, 2, "FLAG_RECEIVER_VISIBLE_TO_INSTANT_APPS");
    }

    /**
     * Appends one category by adding name, value and minSdk to the three category lists. The new
     * entry's index is the previous size of those lists. The method has no duplicate check, so
     * adding an existing name creates a second entry with a higher index. It is public, so calls
     * after class initialization append past the entries added at class initialization. Nothing
     * synchronizes these appends.
     */
    public static final void addCategory(int minSdk, String name, String value) {
        IntentConstants.categoryNames.add(name);
        IntentConstants.categoryValues.add(value);
        // The int argument is autoboxed here, so readers get an Integer back and must unbox or
        // cast it from the raw list.
        IntentConstants.categoryMinSdks.add(minSdk);
    }

    /**
     * Appends one flag across the four flag lists, giving it index equal to their previous common
     * size. As with categories, nothing rejects a repeated name or mask.
     */
    public static final void addFlag(int value, int minSdk, int componentType, String name) {
        IntentConstants.flagNames.add(name);
        IntentConstants.flagValues.add(value);
        IntentConstants.flagMinSdks.add(minSdk);
        // The component type is stored last but at the same index as the other three columns,
        // which keeps value and type readable as a pair for any index.
        IntentConstants.flagComponentTypes.add(componentType);
    }

    /**
     * Appends one action across all four action lists. The lists must have equal sizes before the
     * call for the new entry's index to match in each. The order of the four adds inside does not
     * affect alignment, only that each list grows by exactly one.
     */
    public static void addAction(String name, String value, int minSdk) {
        // Name, value and minimum SDK are taken in the order they appear in the initializer calls,
        // for example "ACTION_CALL", "android.intent.action.CALL" and 1, which end up together at
        // one index.
        actionNames.add(name);
        actionValues.add(value);
        actionMinSdks.add(minSdk);
        // Actions carry no upper SDK bound
        actionMaxSdks.add(Integer.MAX_VALUE);
    }
}
