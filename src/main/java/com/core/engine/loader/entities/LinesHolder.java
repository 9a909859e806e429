/*
 * Collects every pay line definition and the shared display settings read from a lines element and
 * its children. The constructor fills mLines with mCount nulls so that addLine can set slots in
 * any order by index. Each child group (indicators, examples, borders) first loads its own
 * TextureSequenceInfo, and entries that follow use the info current at that moment, so a group's
 * info element must come before its entries. reload reports progress through a callback, dividing
 * the given step budget across the lines.
 */
package com.core.engine.loader.entities;

import com.core.engine.activities.LoadingActivity;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureHolder;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class LinesHolder
{
	private final int              mCount;
	private final int              mStep;
	private final boolean          mShowWinningLinesTogether;
	private final boolean          mShowBorderForWinningElements;
	private final float            mBlinkTimerRate;
	private float                  mTimerRate;
	
	private TextureSequenceInfo    mExampleSequenceInfo;
	/**
	 * Only when this is true does getExample return a texture.
	 */
	private boolean                mUseExamples;
	private TextureSequenceInfo    mLineSequenceInfo;
	private TextureSequenceInfo    mIndicatorSequenceInfo;
	private TextureSequenceInfo    mBorderSequenceInfo;
	
	private final List<LineHolder> mLines = new ArrayList<LineHolder>();

	public LinesHolder(Attributes attributes)
	{
		mLineSequenceInfo = new TextureSequenceInfo(attributes);
		mCount = SAXUtils.getIntAttribute(attributes, "count", 9);
		mStep = SAXUtils.getIntAttribute(attributes, "step", 2);
		mShowWinningLinesTogether = SAXUtils.getBooleanAttribute(attributes, "showTogether", false);
		mShowBorderForWinningElements = SAXUtils.getBooleanAttribute(attributes, "showWinningBorder", true);
		mTimerRate = SAXUtils.getFloatAttribute(attributes, "timerRate", 1f);
		// Defaults to the timer rate read just above; a later setTimerRate does not change it.
		mBlinkTimerRate = SAXUtils.getFloatAttribute(attributes, "blinkRate", mTimerRate);
		// With mCount 0 the list stays empty and every index lookup below falls outside it.
		mLines.clear();
		for (int i = 0; i < mCount; i++)
			mLines.add(null);
	}
	
	public void loadIndicatorsInfo(Attributes attributes)
	{
	  mIndicatorSequenceInfo = new TextureSequenceInfo(attributes);
	}

	public void loadExamplesInfo(Attributes attributes)
	{
	  mExampleSequenceInfo = new TextureSequenceInfo(attributes);
		mUseExamples = SAXUtils.getBooleanAttribute(attributes, "useSpecific", false);
	}
	
	public void loadBordersInfo(String path, Attributes attributes)
	{
	  mBorderSequenceInfo = new TextureSequenceInfo(attributes);
	  int count = SAXUtils.getIntAttribute(attributes, "count", 0);
	  for (int i = 0; i < count; i++)
	    getLine(i).loadBorderInfo(path, attributes, mBorderSequenceInfo);
	}

	public void addLine(String path, int rollsCount, Attributes attributes)
	{
		// A line without an index defaults to -1 and is dropped, as is any index at or above
		// mCount.
		int index = SAXUtils.getIntAttribute(attributes, "index", -1);
		if (index >= 0 && index < mCount)
		{
			try
			{
				LineHolder lineHolder = new LineHolder(index, rollsCount, path, attributes, mLineSequenceInfo);
				mLines.set(index, lineHolder);
			} catch (Exception e)
			{
				LogUtil.e(this, "Error reading line information", e);
			}
		}
	}
	
	public void addIndicator(String path, Attributes attributes)
	{
	  int index = SAXUtils.getIntAttribute(attributes, "index", -1);
    if (index >= 0 && index < mCount && mLines.get(index) != null)
    {
      mLines.get(index).loadIndicatorsInfo(path, attributes, mIndicatorSequenceInfo);
    }
	}

	public void addExample(String path, Attributes attributes)
	{
		// Unlike addLine and addIndicator, a missing index defaults to 0, so the example goes to
		// the first line.
		int index = SAXUtils.getIntAttribute(attributes, "index", 0);
		if (index >= 0 && index < mCount && mLines.get(index) != null)
			mLines.get(index).loadExamplesInfo(path, attributes, mExampleSequenceInfo);
	}

	/**
	 * With step 20 and 9 lines, each line reports 2, 18 in total, and the remaining 2 are reported
	 * once at the end. When mCount exceeds step, stepsPerLine is 0 and the whole budget goes to
	 * that final call.
	 */
	public void reload(TextureManager manager, LoadingActivity.IProgressCallback callback, int step)
	{
		int remainingSteps = step;
		if (mCount > 0)
		{
			int stepsPerLine = step / mCount;
			for (int i = 0; i < mCount; i++)
			{
				mLines.get(i).reload(manager);
				callback.onStep(stepsPerLine, "Reloaded line " + i);
				remainingSteps -= stepsPerLine;
			}
		}
		if (remainingSteps > 0)
		{
			callback.onStep(remainingSteps, "Compensations after reloading lines");
		}
	}

	public void unload()
	{
		for (int i = 0; i < mCount; i++)
			mLines.get(i).unload();
	}

	public int getCount()
	{
		return mCount;
	}

	public int getStep()
	{
		return mStep;
	}

	public boolean isShowWinningLinesTogether()
	{
		return mShowWinningLinesTogether;
	}

	public boolean isShowBorderForWinningElements()
	{
		return mShowBorderForWinningElements;
	}

	public float getTimerRate()
	{
		return mTimerRate;
	}
	
	public void setTimerRate(float timerRate)
	{
		this.mTimerRate = timerRate;
	}

	public float getBlinkTimerRate()
	{
		return mBlinkTimerRate;
	}
	
	public TextureHolder getExample(int index)
	{
		return mUseExamples ? mLines.get(index - 1).getExample() : null;
	}
	
	public int getWinningElement(int lineIndex, int rollIndex)
	{
	  return getLine(lineIndex).getWinningIndices()[rollIndex];
	}
	
	public LineHolder getLine(int lineIndex)
	{
	  return mLines.get(lineIndex);
	}

}
