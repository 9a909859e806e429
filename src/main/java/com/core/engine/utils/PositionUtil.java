package com.core.engine.utils;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.RectangularShape;

/**
 * Static helpers that place a RectangularShape by its x/y, which act as the top-left corner here,
 * with y growing downward (Top uses the margin directly, Bottom subtracts the height).
 */
public class PositionUtil {
	/**
	 * Finds the offset for an item to be centered within a frame
	 * 
	 * @param size Size of the frame to be centered in
	 * @param centeredSize Size of the item being centered
	 * @return Position to draw item
	 */
	public static float getCenterOffset(float size, float centeredSize) {
		// This is negative when the item is larger than the frame, so the item overhangs both
		// sides equally. For example, size 100 and centeredSize 40 give 30.
		final float xSpace = size - centeredSize;
		return xSpace / 2;
	}

	/**
	 * Gets the center pixel of x for the given shape
	 * 
	 * @param shape Shape to find center x for
	 * @return X pixel for center of shape
	 */
	public static float getShapeCenterX(RectangularShape shape) {
		// Uses the unscaled width, unlike the align methods, which use getWidthScaled. For a
		// scaled shape this is the centre of its unscaled box.
		return shape.getX() + shape.getWidth() / 2;
	}

	/**
	 * Gets the center pixel of y for the given shape
	 * 
	 * @param shape Shape to find center y for
	 * @return Y pixel for center of shape
	 */
	public static float getShapeCenterY(RectangularShape shape) {
		return shape.getY() + shape.getHeight() / 2;
	}

	/**
	 * Sets the x value for the given shape to the passed value. Shape must have
	 * its width initialized already.
	 * 
	 * @param shape Shape to set x for
	 * @param x Center x to set shape to
	 */
	public static void setCenterX(RectangularShape shape, float x) {
		// For example, width 40 and x 100 give setX(60). If the width changes afterwards, the
		// centre moves with it.
		final float newX = x - shape.getWidth() / 2;
		shape.setX(newX);
	}

	/**
	 * Sets the y value for the given shape to the passed value. Shape must have
	 * its height initialized already.
	 * 
	 * @param shape Shape to set y for
	 * @param y Center y to set shape to
	 */
	public static void setCenterY(RectangularShape shape, float y) {
		final float newY = y - shape.getHeight() / 2;
		shape.setY(newY);
	}

	/**
	 * Sets the (x,y) center point of shape to the passed values. Shape must have
	 * its width and height initalized already.
	 * 
	 * @param shape Shape to set center of
	 * @param x New center x to set shape to
	 * @param y New center y to set shape to
	 */
	public static void setCenter(RectangularShape shape, float x, float y) {
		// The two axes are independent, so the order of these calls does not matter.
		setCenterX(shape, x);
		setCenterY(shape, y);
	}

	/**
	 * Aligns a rectangle's position inside a container of the specified width
	 * 
	 * @param rect Rectangle to align
	 * @param width Width of containter to align rectangle inside
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignInsideWidth(RectangularShape rect, float width, HorizontalAlignment horizontalAlignment, float margin) {
		// None leaves x untouched and ignores the margin.
		if (horizontalAlignment == HorizontalAlignment.None) {
			return;
		}
		// Starting from the current x keeps the shape in place for any constant the switch does
		// not list.
		float newX = rect.getX();
		switch (horizontalAlignment) {
		case Left:
			newX = margin;
			break;
		case Center:
			// The margin shifts a centred item right rather than shrinking the space. For example,
			// width 100, scaled width 40 and margin 5 give 35.
			newX = getCenterOffset(width, rect.getWidthScaled()) + margin;
			break;
		case Right:
			// The margin is measured in from the right edge: 100 - 40 - 5 = 55.
			newX = width - rect.getWidthScaled() - margin;
			break;
		}
		rect.setX(newX);
	}

	/**
	 * Aligns a rectangle's position inside a container of the specified width
	 * without any margin
	 * 
	 * @param rect Rectangle to align
	 * @param width Width of containter to align rectangle inside
	 * @param horizontalAlignment Horizontal alignment to use
	 */
	public static void alignInsideWidth(RectangularShape rect, float width, HorizontalAlignment horizontalAlignment) {
		alignInsideWidth(rect, width, horizontalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle's position inside a container of the specified height
	 * 
	 * @param rect Rectangle to align
	 * @param height Height of containter to align rectangle inside
	 * @param verticalAlignment Vertical alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignInsideHeight(RectangularShape rect, float height, VerticalAlignment verticalAlignment, float margin) {
		if (verticalAlignment == VerticalAlignment.None) {
			return;
		}
		float newY = rect.getY();
		switch (verticalAlignment) {
		case Top:
			newY = margin;
			break;
		case Middle:
			// The margin pushes a middled item down. For example, height 80, scaled height 20 and
			// margin 4 give 34.
			newY = getCenterOffset(height, rect.getHeightScaled()) + margin;
			break;
		case Bottom:
			// The margin is measured up from the bottom edge: 80 - 20 - 4 = 56.
			newY = height - rect.getHeightScaled() - margin;
			break;
		}
		rect.setY(newY);
	}

	/**
	 * Aligns a rectangle's position inside a container of the specified height
	 * without a margin
	 * 
	 * @param rect Rectangle to align
	 * @param height Height of containter to align rectangle inside
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignInsideHeight(RectangularShape rect, float height, VerticalAlignment verticalAlignment) {
		alignInsideHeight(rect, height, verticalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle inside another rectangle's x coordinates
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align inside of (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignInsideHorizontal(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment, float margin) {
		if (horizontalAlignment == HorizontalAlignment.None) {
			return;
		}
		float newX = rect.getX();
		switch (horizontalAlignment) {
		case Left:
			// alignee.getX() is added directly, so rect and alignee must be in the same coordinate
			// space for the result to line up.
			newX = alignee.getX() + margin;
			break;
		case Center:
			newX = alignee.getX() + getCenterOffset(alignee.getWidthScaled(), rect.getWidthScaled()) + margin;
			break;
		case Right:
			// For example, alignee x 10 and width 100, rect width 40 and margin 5 give 65, leaving
			// rect's right edge 5 inside alignee's right edge.
			newX = alignee.getX() + alignee.getWidthScaled() - margin - rect.getWidthScaled();
			break;
		}
		rect.setX(newX);
	}

	/**
	 * Aligns a rectangle inside another rectangles x coordinates without a
	 * margin
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align inside of (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 */
	public static void alignInsideHorizontal(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment) {
		alignInsideHorizontal(rect, alignee, horizontalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle inside another rectangle's y coordinates
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align inside of (will not be adjusted)
	 * @param verticalAlignment Vertical alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignInsideVertical(RectangularShape rect, RectangularShape alignee, VerticalAlignment verticalAlignment, float margin) {
		if (verticalAlignment == VerticalAlignment.None) {
			return;
		}
		float newY = rect.getY();
		switch (verticalAlignment) {
		case Top:
			newY = alignee.getY() + margin;
			break;
		case Middle:
			newY = alignee.getY() + getCenterOffset(alignee.getHeightScaled(), rect.getHeightScaled()) + margin;
			break;
		case Bottom:
			newY = alignee.getY() + alignee.getHeightScaled() - margin - rect.getHeightScaled();
			break;
		}
		rect.setY(newY);
	}

	/**
	 * Aligns a rectangle inside another rectangles y coordinates without a
	 * margin
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align inside of (will not be adjusted)
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignInsideVertical(RectangularShape rect, RectangularShape alignee, VerticalAlignment verticalAlignment) {
		alignInsideVertical(rect, alignee, verticalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle's X position around an alignment
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align around (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignOutsideHorizontal(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment, float margin) {
		if (horizontalAlignment == HorizontalAlignment.None) {
			return;
		}
		float newX = rect.getX();
		switch (horizontalAlignment) {
		case Left:
			// Places rect wholly to the left of alignee with a gap of margin. For example, alignee
			// x 50, rect width 20 and margin 5 give 25, so rect's right edge is at 45.
			newX = alignee.getX() - rect.getWidthScaled() - margin;
			break;
		case Center:
			// Same result as the inside centre, so rect overlaps alignee here rather than sitting
			// outside it.
			newX = alignee.getX() + getCenterOffset(alignee.getWidthScaled(), rect.getWidthScaled()) + margin;
			break;
		case Right:
			// rect starts margin past alignee's right edge.
			newX = alignee.getX() + alignee.getWidthScaled() + margin;
			break;
		}
		rect.setX(newX);
	}

	/**
	 * Aligns a rectangle's X position around an alignment without a margin
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align around (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 */
	public static void alignOutsideHorizontal(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment) {
		alignOutsideHorizontal(rect, alignee, horizontalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle's Y position around an alignment
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align around (will not be adjusted)
	 * @param verticalAlignment Vertical alignment to use
	 * @param margin Margin to apply to the alignment
	 */
	public static void alignOutsideVertical(RectangularShape rect, RectangularShape alignee, VerticalAlignment verticalAlignment, float margin) {
		if (verticalAlignment == VerticalAlignment.None) {
			return;
		}
		float newY = rect.getY();
		switch (verticalAlignment) {
		case Top:
			// Places rect wholly above alignee with a gap of margin.
			newY = alignee.getY() - rect.getHeightScaled() - margin;
			break;
		case Middle:
			newY = alignee.getY() + getCenterOffset(alignee.getHeightScaled(), rect.getHeightScaled()) + margin;
			break;
		case Bottom:
			// rect starts margin below alignee's bottom edge.
			newY = alignee.getY() + alignee.getHeightScaled() + margin;
			break;
		}
		rect.setY(newY);
	}

	/**
	 * Aligns a rectangle's Y position around an alignment without a margin
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align around (will not be adjusted)
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignOutsideVertical(RectangularShape rect, RectangularShape alignee, VerticalAlignment verticalAlignment) {
		alignOutsideVertical(rect, alignee, verticalAlignment, 0f);
	}

	/**
	 * Aligns a rectangle around an alignment without a margin
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Rectangle to align around (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignOutside(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment,
			VerticalAlignment verticalAlignment) {
		// Margin-free overloads pass 0, so each axis sits flush against alignee.
		alignOutsideHorizontal(rect, alignee, horizontalAlignment);
		alignOutsideVertical(rect, alignee, verticalAlignment);
	}

	/**
	 * Aligns a rectangle inside another rectangle
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Alignment to align inside of (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignInside(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment,
			VerticalAlignment verticalAlignment) {
		alignInsideHorizontal(rect, alignee, horizontalAlignment);
		alignInsideVertical(rect, alignee, verticalAlignment);
	}

	/**
	 * Aligns a rectangle around an alignment with the specified margins
	 * 
	 * @param rect Rectangle to align
	 * @param alignee Rectangle to align around (will not be adjusted)
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param marginX X margin to apply to the alignment
	 * @param verticalAlignment Vertical alignment to use
	 * @param marginY Y margin to apply to the alignment
	 */
	public static void alignOutside(RectangularShape rect, RectangularShape alignee, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		alignOutsideHorizontal(rect, alignee, horizontalAlignment, marginX);
		alignOutsideVertical(rect, alignee, verticalAlignment, marginY);
	}

	/**
	 * Aligns a rectangle with its parent with the specified margins
	 * 
	 * @param rect Rectangle to align
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param marginX X margin to apply to the alignment
	 * @param verticalAlignment Vertical alignment to use
	 * @param marginY Y margin to apply to the alignment
	 */
	public static void alignWithParent(RectangularShape rect, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		// A detached shape is left where it is.
		if (!rect.hasParent()) {
			return;
		}
		// A parent that is not a RectangularShape has no width or height to align against, so rect
		// is not moved.
		if (RectangularShape.class.isInstance(rect.getParent())) {
			// Only the parent's scaled size is used, not its position, because the child's
			// coordinates are relative to the parent's origin.
			final RectangularShape parent = (RectangularShape) rect.getParent();
			// Align inside the parent
			alignInsideWidth(rect, parent.getWidthScaled(), horizontalAlignment, marginX);
			alignInsideHeight(rect, parent.getHeightScaled(), verticalAlignment, marginY);
		}
	}

	/**
	 * Aligns a rectangle with its parent without a margin
	 * 
	 * @param rect Rectangle to align
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param verticalAlignment Vertical alignment to use
	 */
	public static void alignWithParent(RectangularShape rect, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
		alignWithParent(rect, horizontalAlignment, 0, verticalAlignment, 0);
	}

	/**
	 * Aligns a rectangle inside the camera's visible area with the specified
	 * margins
	 * 
	 * @param rect Rectangle to align
	 * @param camera Camera whose width and height are used
	 * @param horizontalAlignment Horizontal alignment to use
	 * @param marginX X margin to apply to the alignment
	 * @param verticalAlignment Vertical alignment to use
	 * @param marginY Y margin to apply to the alignment
	 */
	public static void alignWithCamera(RectangularShape rect, Camera camera, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		// The camera's position is not added. The container is the camera's width and height
		// measured from 0,0.
		alignInsideWidth(rect, camera.getWidth(), horizontalAlignment, marginX);
		alignInsideHeight(rect, camera.getHeight(), verticalAlignment, marginY);
	}
}
