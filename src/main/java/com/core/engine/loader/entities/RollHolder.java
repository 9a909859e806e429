/*
 * Holds the two sound names for one roll, each left empty when its attribute is missing.
 */
package com.core.engine.loader.entities;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class RollHolder
{
	private String mScatterSound;
	private String mTriggerSound;

	public RollHolder(Attributes attributes)
	{
		mScatterSound = SAXUtils.getAttribute(attributes, "scatterSound", "");
		mTriggerSound = SAXUtils.getAttribute(attributes, "triggerSound", "");
	}
	
	public String getScatterSound()
	{
		return mScatterSound;
	}
	
	public String getTriggerSound()
	{
		return mTriggerSound;
	}
}
