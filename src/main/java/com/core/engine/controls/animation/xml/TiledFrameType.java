/*
 * Holds one tiled_frame entry of a frame set: a file name, a tile count, an orientation and a
 * reverse flag. Each attribute has a fixed fallback for when it is absent.
 */
package com.core.engine.controls.animation.xml;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class TiledFrameType {

    // ===========================================================
    // Constants
    // ===========================================================
    public static final String HORIZONTAL = "H";
    /**
     * Orientation code for vertical tiling, alongside the horizontal code used as the default.
     */
    public static final String VERTICAL = "V";

    // ===========================================================
    // Fields
    // ===========================================================
    private String mFileName;
    private String mOrientation;
    /**
     * Boxed Integer, but always set from an int, so it is never null after construction.
     */
    private Integer mTileCount;
    private boolean mReverse;


    // ===========================================================
    // Constructors
    // ===========================================================
    public TiledFrameType(Attributes pAttributes) {
        mFileName = SAXUtils.getAttribute(pAttributes, "filename", "");
        // The tile count defaults to 0 and the file name to an empty string when absent.
        mTileCount = SAXUtils.getIntAttribute(pAttributes, "count", 0);
        // The orientation is stored as the raw attribute text, so values other than the two
        // constants are kept as well.
        mOrientation = SAXUtils.getAttribute(pAttributes, "orientation", HORIZONTAL);
        // False unless the attribute says otherwise.
        mReverse = SAXUtils.getBooleanAttribute(pAttributes, "reverse", false);
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public String getFileName() {
        return mFileName;
    }

    public Integer getTileCount() {
        return mTileCount;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public boolean isReverse() {
        return mReverse;
    }

}
