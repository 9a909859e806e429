package com.core.engine.controls.entity;

import com.core.engine.utils.LineFactory;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

/**
 * Draws four lines along the edges of the rectangle as children, in the given color and width.
 */
public class BorderedEntity extends Rectangle{

    /**
     * Encapsulates a {@link BorderedEntity}
     * @param x The <b>x</b> position
     * @param y The <b>y</b> position
     * @param width The {@link BorderedEntity}'s width
     * @param height The {@link BorderedEntity}'s height
     * @param color The {@link BorderedEntity}'s border color
     * @param borderWidth The {@link BorderedEntity}'s border width
     * @param pVertexBufferObjectManager The {@link VertexBufferObjectManager}
     */
    public BorderedEntity(float x, float y, float width, float height, Color color, float borderWidth, VertexBufferObjectManager pVertexBufferObjectManager){
        // The size must be set before drawBorder, which reads getWidth and getHeight. Resizing
        // later does not move the lines.
        super(x, y, width, height, pVertexBufferObjectManager);
        drawBorder(borderWidth, color);
    }

    /**
     * Each line is offset by half the border width and shortened by a full border width. With
     * width 100 and border 4, the vertical lines sit at x 2 and 98 and the horizontal lines are 96
     * long.
     */
    private void drawBorder(float border, Color color){
        float minX = border / 2;
        float minY = border / 2;
        float maxX = getWidth() - (border / 2);
        float maxY = getHeight() - (border / 2);

        attachChild(LineFactory.horizontal(minX, minY, getWidth() - border, border, color, getVertexBufferObjectManager()));
        attachChild(LineFactory.vertical(maxX, minY, getHeight() - border, border, color, getVertexBufferObjectManager()));
        attachChild(LineFactory.horizontal(minX, maxY, getWidth() - border, border, color, getVertexBufferObjectManager()));
        attachChild(LineFactory.vertical(minX, minY, getHeight() - border, border, color, getVertexBufferObjectManager()));
    }

}
