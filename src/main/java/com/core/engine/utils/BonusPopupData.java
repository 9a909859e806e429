/*
 * Holds a mutable string set; callers change it through the returned reference.
 */
package com.core.engine.utils;

import java.util.HashSet;
import java.util.Set;

public final class BonusPopupData
{
	private Set<String> mShowedBonuses = new HashSet<String>();

	public Set<String> getShowedBonuses()
	{
		return mShowedBonuses;
	}
}
