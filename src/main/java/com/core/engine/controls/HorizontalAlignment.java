/*
 * Horizontal placement choices passed to PositionUtil.alignWithParent.
 */
package com.core.engine.controls;

public enum HorizontalAlignment
{
	None,
	Left,
	Center,
	Right
}
