/*
 * Holds the XML tag name for a level and the names of its uid, name, width and height attributes.
 */
package com.core.engine.utils.level.constants;

public interface LevelConstants {
    static final String TAG_LEVEL = "level";

    static final String TAG_LEVEL_ATTRIBUTE_UID = "uid";
    static final String TAG_LEVEL_ATTRIBUTE_NAME = "name";
    static final String TAG_LEVEL_ATTRIBUTE_WIDTH = "width";
    static final String TAG_LEVEL_ATTRIBUTE_HEIGHT = "height";

}
