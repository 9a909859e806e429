package com.core;

import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Folders, file names, server URLs and formats shared by the app. The server base comes from the
 * system property "slots.server", the same setting SlotsServerClient reads.
 */
public final class Constants {
    private static final String SERVER = System.getProperty("slots.server", "http://api.example");

    public static final String APP_SETTING_URL = SERVER + "/settings/app.properties";
    public static final String BONUS_INFO_URL = SERVER + "/settings/bonus_info.properties";
    public static final String BONUS_INFO_URL_RUB = SERVER + "/settings/bonus_info_rub.properties";

    /** The installed games' root; it ends with a separator, as game ids are appended to it. */
    public static final String PROJECT_FULL_FOLDER = new File(Environment.getExternalStorageDirectory(), "slots").getPath() + File.separator;
    public static final String PROJECT_TEMP_FOLDER = new File(Environment.getExternalStorageDirectory(), "slots_temp").getPath();
    public static final String PROJECT_ANIMATION_XML = "animation.xml";

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    private Constants() {
    }
}
