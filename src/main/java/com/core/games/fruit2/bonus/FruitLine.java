/*
 * Describes one line of fruits read from an XML element's attributes: a start coordinate, a
 * vertical flag, a reverse flag and the list of fruit indices, parsed with a length limit that
 * depends on the direction.
 */
package com.core.games.fruit2.bonus;

import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class FruitLine {
        public static final int HORIZONTAL_MAX = 8;
        public static final int VERTICAL_MAX = 5;

        private final boolean mVertical, mReverse;
        private final Coordinate mStartCoordinate;
        private final List<Integer> mIndices = new ArrayList<>();

        public FruitLine(final Attributes pAttributes) throws Exception {
            mStartCoordinate = new Coordinate(pAttributes, "startX", "startY");
            mReverse = SAXUtils.getBooleanAttribute(pAttributes, "reverse", false);
            // Vertical defaults to true when the attribute is absent, so the limit becomes
            // VERTICAL_MAX.
            mVertical = SAXUtils.getBooleanAttribute(pAttributes, "vertical", true);
            // Must come after mVertical is set, because getMax reads it to pick the limit: 5 for
            // vertical lines, 8 for horizontal.
            mIndices.addAll(StringUtil.getIntArrayAttribute(pAttributes, "fruits", getMax()));
        }

        public List<Integer> getIndices() {
            return mIndices;
        }

        public Coordinate getStartCoordinate() {
            return mStartCoordinate;
        }

        public boolean isVertical() {
            return mVertical;
        }

        public boolean isReverse() {
            return mReverse;
        }

        public int getMax() {
            return mVertical ? VERTICAL_MAX : HORIZONTAL_MAX;
        }
}
