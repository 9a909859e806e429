/*
 * Describes a rectangle as a Coordinate for position plus a Dimensions for size, and forwards the
 * x, y, width and height getters and setters to those two objects. The setters that take floats
 * for a whole Coordinate or Dimensions replace the held object with a new one, while setX, setY,
 * setWidth and setHeight change the held object in place. Because the two-object constructor and
 * the object setters keep the caller's instances, later in-place changes are seen by anyone else
 * holding them.
 */
package com.core.engine.utils.primitives;

import org.xml.sax.Attributes;

public class Area {
    private Coordinate mCoordinate;
    private Dimensions mDimensions;

    public Area(final float pX, final float pY, final float pWidth, final float pHeight) {
        set(pX, pY, pWidth, pHeight);
    }

    /**
     * Stores the given instances without copying, so the Area and the caller share them.
     */
    public Area(final Coordinate pCoordinate, final Dimensions pDimensions) {
        this.mCoordinate = pCoordinate;
        this.mDimensions = pDimensions;
    }

    /**
     * Reads x and y, then width and height, from the same attribute set; any attribute that is
     * missing falls back to 0.
     */
    public Area(final Attributes pAttributes) {
        this.mCoordinate = new Coordinate(pAttributes);
        this.mDimensions = new Dimensions(pAttributes);
    }

    public void set(final float pX, final float pY, final float pWidth, final float pHeight) {
        setCoordinate(pX, pY);
        setDimensions(pWidth, pHeight);
    }

    public Coordinate getCoordinate() {
        return this.mCoordinate;
    }

    public void setCoordinate(final Coordinate pCoordinate) {
        this.mCoordinate = pCoordinate;
    }

    /**
     * Replaces the Coordinate rather than updating it, so a Coordinate returned earlier by
     * getCoordinate stops following this Area.
     */
    public void setCoordinate(final float pX, final float pY) {
        this.mCoordinate = new Coordinate(pX, pY);
    }

    public float getX() {
        return this.mCoordinate.getX();
    }

    public void setX(final float pX) {
        this.mCoordinate.setX(pX);
    }

    public float getY() {
        return this.mCoordinate.getY();
    }

    public void setY(final float pY) {
        this.mCoordinate.setY(pY);
    }

    public Dimensions getDimensions() {
        return this.mDimensions;
    }

    public void setDimensions(final Dimensions pDimensions) {
        this.mDimensions = pDimensions;
    }

    public void setDimensions(final float pWidth, final float pHeight) {
        this.mDimensions = new Dimensions(pWidth, pHeight);
    }

    public float getWidth() {
        return this.mDimensions.getWidth();
    }

    public void setWidth(float pWidth) {
        this.mDimensions.setWidth(pWidth);
    }

    public float getHeight() {
        return this.mDimensions.getHeight();
    }

    public void setHeight(float pHeight) {
        this.mDimensions.setHeight(pHeight);
    }
}
