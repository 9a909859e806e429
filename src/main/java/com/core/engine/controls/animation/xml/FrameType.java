package com.core.engine.controls.animation.xml;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * One frame element: the image file, named relative to the animation XML's folder.
 */
public class FrameType {

    private final String mFilename;

    public FrameType(Attributes pAttributes) {
        mFilename = SAXUtils.getAttribute(pAttributes, "filename", "");
    }

    public String getFilename() {
        return mFilename;
    }

}
