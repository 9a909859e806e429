package com.core.engine.utils.primitives;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Width and height pair, stored exactly as given with no range check. It is mutable, and an Area
 * holding it resizes when these setters are called.
 */
public class Dimensions {
    private float mWidth;
    private float mHeight;

    /**
     * Initializes empty dimensions.
     */
    public Dimensions() {
        this(0, 0);
    }

    /**
     * Initializes dimensions.
     * 
     * @param pWidth - width.
     * @param pHeight - height.
     */
    public Dimensions(final float pWidth, final float pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }
    
    /**
     * Initializes dimensions taking values from {@link Attributes}.
     * 
     * @param pAttributes - {@link Attributes} object.
     */
    public Dimensions(final Attributes pAttributes) {
        // Missing width or height attributes default to 0.
        this(pAttributes, new Dimensions(), "width", "height");
    }
    
    /**
     * Initializes dimensions taking values from {@link Attributes}.
     * 
     * @param pAttributes - {@link Attributes} object.
     * @param pDefault - {@link Dimensions} default value.
     */
    public Dimensions(final Attributes pAttributes, final Dimensions pDefault) {
        this(pAttributes, pDefault, "width", "height");
    }
    
    /**
     * Initializes dimensions taking values from {@link Attributes}.
     * 
     * @param pAttributes - {@link Attributes} object.
     * @param pWidthAttributeName - width attribute name.
     * @param pHeightAttributeName - height attribute name.
     */
    public Dimensions(final Attributes pAttributes, final String pWidthAttributeName, final String pHeightAttributeName) {
        // Missing attributes default to 0, with custom attribute names.
        this(pAttributes, new Dimensions(), pWidthAttributeName, pHeightAttributeName);
    }
    
    /**
     * Initializes dimensions taking values from {@link Attributes}.
     * 
     * @param pAttributes - {@link Attributes} object.
     * @param pDefault - {@link Dimensions} default value.
     * @param pWidthAttributeName - width attribute name.
     * @param pHeightAttributeName - height attribute name.
     */
    public Dimensions(final Attributes pAttributes, final Dimensions pDefault, final String pWidthAttributeName, final String pHeightAttributeName) {
        this.mWidth = SAXUtils.getFloatAttribute(pAttributes, pWidthAttributeName, pDefault.getWidth());
        this.mHeight = SAXUtils.getFloatAttribute(pAttributes, pHeightAttributeName, pDefault.getHeight());
    }

    /**
     * @return - width.
     */
    public float getWidth() {
        return this.mWidth;
    }

    /**
     * Sets width.
     * 
     * @param pWidth - width to set.
     */
    public void setWidth(final float pWidth) {
        this.mWidth = pWidth;
    }

    /**
     * @return - height.
     */
    public float getHeight() {
        return this.mHeight;
    }

    /**
     * Sets height.
     * 
     * @param pHeight - height to set.
     */
    public void setHeight(final float pHeight) {
        this.mHeight = pHeight;
    }
}
