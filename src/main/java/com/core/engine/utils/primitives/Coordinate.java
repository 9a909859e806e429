package com.core.engine.utils.primitives;

import java.text.MessageFormat;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Defines coordinate.
 */
public class Coordinate {
    /**
     * Mutable fields. An Area holding this instance moves when these setters are called.
     */
    private float mX;
    private float mY;
    
    /**
     * Initializes empty coordinate.
     */
    public Coordinate() {
        this(0, 0);
    }
    
    /**
     * Initializes coordinate taking values from another Coordinate.
     * 
     * @param pCoordinate - another Coordinate.
     */
    public Coordinate(final Coordinate pCoordinate) {
        this.mX = pCoordinate.getX();
        this.mY = pCoordinate.getY();
    }

    /**
     * Initializes coordinate.
     * 
     * @param pX - x coordinate value.
     * @param pY - y coordinate value.
     */
    public Coordinate(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    /**
     * Initializes coordinate taking values from {@link Attributes} object.
     * 
     * @param pAttributes - Attributes to read values from.
     */
    public Coordinate(final Attributes pAttributes) {
        // Missing x or y attributes default to 0.
        this(pAttributes, new Coordinate(), "x", "y");
    }
    
    /**
     * Initializes coordinate taking values from {@link Attributes} object.
     * 
     * @param pAttributes - Attributes to read values from.
     * @param pDefault - {@link Coordinate} default value.
     */
    public Coordinate(final Attributes pAttributes, final Coordinate pDefault) {
        this(pAttributes, pDefault, "x", "y");
    }
    
    /**
     * Initializes coordinate taking values from {@link Attributes} object.
     * 
     * @param pAttributes - Attributes to read values from.
     * @param pXAttributeName - <code>X</code> attribute name.
     * @param pYAttributeName - <code>Y</code> attribute name.
     */
    public Coordinate(final Attributes pAttributes, final String pXAttributeName, final String pYAttributeName) {
        // Missing attributes default to 0. This lets other attribute pairs, such as offsets, be
        // read the same way.
        this(pAttributes, new Coordinate(), pXAttributeName, pYAttributeName);
    }
    
    /**
     * Initializes coordinate taking values from {@link Attributes} object.
     * 
     * @param pAttributes - Attributes to read values from.
     * @param pDefault - {@link Coordinate} default value.
     * @param pXAttributeName - <code>X</code> attribute name.
     * @param pYAttributeName - <code>Y</code> attribute name.
     */
    public Coordinate(final Attributes pAttributes, final Coordinate pDefault, final String pXAttributeName, final String pYAttributeName) {
        this.mX = SAXUtils.getFloatAttribute(pAttributes, pXAttributeName, pDefault.getX());
        this.mY = SAXUtils.getFloatAttribute(pAttributes, pYAttributeName, pDefault.getY());
    }

    /**
     * @return - x coordinate value.
     */
    public float getX() {
        return this.mX;
    }

    /**
     * Set x coordinate value.
     * @param pX - x coordinate value to set.
     */
    public void setX(final float pX) {
        this.mX = pX;
    }

    /**
     * @return - y coordinate value.
     */
    public float getY() {
        return this.mY;
    }

    /**
     * Set y coordinate value.
     * @param pY - y coordinate value to set.
     */
    public void setY(final float pY) {
        this.mY = pY;
    }
    
    @Override
    public String toString() {
        // MessageFormat uses locale number formatting. For example, 1234.5 prints as [1,234.5, 0]
        // in an English locale, so the output is for display only and should not be parsed back.
        return MessageFormat.format("[{0}, {1}]", this.mX, this.mY);
    }
}
