/*
 * Holds app-wide string constants: the web service base address, a device type code, preference
 * file and key names, message content types, conversation labels and image upload states. All
 * fields are public static and not final, so any code can read them and could also change them.
 */
package com.braratro.securewindow.helper;

public class Constant {
    /**
     * Device type code kept as a string, for use wherever a text value is needed.
     */
    public static String CONST_DEVICE_TYPE = "1";
    /**
     * Base address ending in a slash, so endpoint paths can be added to it directly.
     */
    public static String MAIN_URL = "https://api.vendor.example/service/webservice/";
    /**
     * Prefs Name.
     */
    public static String PREFS_NAME = "SecureWindows_Preferences";
    /**
     * Keys for single values in the preference file named above. Each key must stay the same, or
     * values already saved under the old key can no longer be read.
     */
    public static String PREFS_REGISTERED_TYPE = "prefs_registered_type";
    public static String PREFS_DEVICE_TOKEN = "pref_user_token";
    public static String PREFS_FIRST_NAME = "pref_first_name";
    public static String PREFS_LAST_NAME = "pref_last_name";
    public static String PREFS_GENDER = "pref_gender";
    public static String PREFS_EMAIL = "pref_email";
    public static String PREFS_PASSWORD = "pref_password";
    public static String PREFS_MOBILE_NUMBER = "pref_mobile_number";
    public static String PREFS_DOB = "pref_dob";
    public static String PREFS_COUNTRY = "pref_conutry";
    public static String PREFS_STATE = "pref_state";
    public static String PREFS_CITY = "pref_city";
    public static String PREFS_ROLE_ID = "pref_role_id";
    public static String PREFS_AUTH_TOKEN = "pref_auth_token";
    public static String PREFS_USER_ID = "pref_user_id";
    public static String PREFS_USERNAME = "pref_username";
    public static String PREFS_IMAGE = "pref_image";
    public static String PREFS_ABOUT_ME = "prefs_about_me";
    public static String PREFS_BODY_TYPE = "prefs_body_type";
    public static String PREFS_HEIGHT = "prefs_height";
    public static String PREFS_WEIGHT = "prefs_weight";
    public static String PREFS_INSTA_ACCESS_TOKEN = "prefs_insta_access_token";
    public static String PREFS_INSTA_ID = "prefs_insta_id";
    public static String PREFS_Lat = "prefs_lat";
    public static String PREFS_Long = "prefs_long";
    public static String PREFS_PLATFORM = "prefs_platform";
    public static String PREFS_Training_Category = "prefs_training_category";

    /**
     * Lowercase tags that label a message's content kind.
     */
    public static String CONST_TYPE_TEXT = "text";
    public static String CONST_TYPE_VIDEO = "video";
    public static String CONST_TYPE_PICTURE = "picture";
    public static String CONST_TYPE_AUDIO = "audio";
    public static String CONST_TYPE_DOCUMENT = "document";

    /**
     * Labels whose value matches their field name.
     */
    public static String Message = "Message";
    public static String Conversations = "Conversations";
    /**
     * The four states an image upload can be in, stored as plain strings.
     */
    public static String IMAGE_NOT_UPLOADED="not_uploaded";
    public static String IMAGE_UPLOADED="uploaded";
    public static String IMAGE_UPLOADING ="uploading";
    public static String IMAGE_UPLOAD_ERROR="upload_error";
}
