/*
 * Vertical placement choices passed to PositionUtil.alignWithParent.
 */
package com.core.engine.controls;

public enum VerticalAlignment
{
	None,
	Top,
	Middle,
	Bottom
}
