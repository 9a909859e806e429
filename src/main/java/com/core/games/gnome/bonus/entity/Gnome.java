/*
 * Stores a gnome's animation names read from XML attributes. Each getter returns either the base
 * name or the base name with the umbrella suffix appended. Nothing changes after construction, so
 * one instance can be asked for both variants at any time.
 */
package com.core.games.gnome.bonus.entity;

import java.io.Serializable;

import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Gnome implements Serializable {

	private static final long serialVersionUID = -1956953012058262987L;
	private final String mCrystalAnimation;
	private final String mSwillAnimation;
	private final String mLeverAnimation;
	private final String mCrownAnimation;
	private final String mEmptyAnimation;
	/**
	 * Appended by plain string concatenation. When the attribute is absent it is "", so the
	 * umbrella and plain variants of every animation come out identical.
	 */
	private final String mUmbrellaSuffix;
	private final String mChestWaitAnimation;

	public Gnome(final Attributes aAttributes) {
		mCrystalAnimation = SAXUtils.getAttribute(aAttributes, "crystalAnimation", "");
		mSwillAnimation = SAXUtils.getAttribute(aAttributes, "swillAnimation", "");
		mLeverAnimation = SAXUtils.getAttribute(aAttributes, "leverAnimation", "");
		mCrownAnimation = SAXUtils.getAttribute(aAttributes, "crownAnimation", "");
		mEmptyAnimation = SAXUtils.getAttribute(aAttributes, "emptyAnimation", "");
		mUmbrellaSuffix = SAXUtils.getAttribute(aAttributes, "umbrellaSuffix", "");
		mChestWaitAnimation = SAXUtils.getAttribute(aAttributes, "chestWaitAnimation", "");
	}

	public String getCrystalAnimation(final boolean aWithUmbrella) {
		// For example, with crystalAnimation "dig" and umbrellaSuffix "_u", passing true gives
		// "dig_u" and false gives "dig". Every getter below follows this same rule with its own
		// base name.
		return aWithUmbrella ? mCrystalAnimation + mUmbrellaSuffix : mCrystalAnimation;
	}

	public String getSwillAnimation(final boolean aWithUmbrella) {
		return aWithUmbrella ? mSwillAnimation + mUmbrellaSuffix : mSwillAnimation;
	}

	public String getLeverAnimation(final boolean aWithUmbrella) {
		return aWithUmbrella ? mLeverAnimation + mUmbrellaSuffix : mLeverAnimation;
	}

	public String getCrownAnimation(final boolean aWithUmbrella) {
		return aWithUmbrella ? mCrownAnimation + mUmbrellaSuffix : mCrownAnimation;
	}

	public String getEmptyAnimation(final boolean aWithUmbrella) {
		return aWithUmbrella ? mEmptyAnimation + mUmbrellaSuffix : mEmptyAnimation;
	}

	public String getChestWaitAnimation(final boolean aWithUmbrella) {
		return aWithUmbrella ? mChestWaitAnimation + mUmbrellaSuffix : mChestWaitAnimation;
	}
}
