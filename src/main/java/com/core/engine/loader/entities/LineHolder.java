/*
 * Describes one pay line: its line texture, its colour, the winning element index for each roll,
 * and optional indicator, example and border textures. All of its texture holders use the same
 * mIndex within the TextureSequenceInfo passed to them, so one numbered file sequence serves every
 * line. LinesHolder creates it from a line element and later calls the load methods as matching
 * child elements arrive.
 */
package com.core.engine.loader.entities;

import com.core.engine.utils.StringUtil;
import com.core.engine.utils.holders.TextureHolder;

import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.SAXUtils;
import org.andengine.util.color.Color;
import org.andengine.util.color.ColorUtils;
import org.xml.sax.Attributes;

public class LineHolder
{
  private final int             mIndex;
  private final Integer[]       mWinningIndices;
  private final Color           mColor;
  private TextureHolder         mLineHolder;
  private TextureHolder         mIndicatorHolder;
  private TextureHolder         mExampleHolder;
  private TextureHolder         mBorderHolder;

  /**
   * Throws when the colour is not valid hex; LinesHolder catches this and leaves that line slot
   * empty.
   */
  public LineHolder(int index, int rollsCount, String path, Attributes attributes, TextureSequenceInfo info) throws Exception 
  {
    mIndex = index;
    mLineHolder = new TextureHolder(index, path, attributes, info);
    // Parsed as a long because a value such as FFFFFFFF does not fit in a signed int; intValue
    // then wraps it to the packed ARGB bits. The default gives opaque white.
    Long value = Long.parseLong(SAXUtils.getAttribute(attributes, "color", "FFFFFFFF"), 16);
    mColor = ColorUtils.convertARGBPackedIntToColor(value.intValue());
    List<Integer> rolls = StringUtil.getIntArrayAttribute(attributes, "rolls", rollsCount);
    // Copied into an array so LinesHolder.getWinningElement can index it directly by roll.
    mWinningIndices = new Integer[rolls.size()];
    rolls.toArray(mWinningIndices);
  }

  public void loadIndicatorsInfo(String path, Attributes attributes, TextureSequenceInfo info)
  {
    mIndicatorHolder = new TextureHolder(mIndex, path, attributes, info);
  }

  public void loadExamplesInfo(String path, Attributes attributes, TextureSequenceInfo info)
  {
    mExampleHolder = new TextureHolder(mIndex, path, attributes, info);
  }
  
  public void loadBorderInfo(String path, Attributes attributes, TextureSequenceInfo info)
  {
    mBorderHolder = new TextureHolder(mIndex, path, attributes, info);
  }
  
  /**
   * The indicator holder is used without a null check, so loadIndicatorsInfo must have run before
   * reload or unload; example and border are optional.
   */
  public void reload(TextureManager manager)
  {
    mLineHolder.reload(manager);
    mIndicatorHolder.reload(manager);
    if (mExampleHolder != null)
      mExampleHolder.reload(manager);
    if (mBorderHolder != null)
      mBorderHolder.reload(manager);
  }
  
  public void unload()
  {
    mLineHolder.unload();
    mIndicatorHolder.unload();
    if (mExampleHolder != null)
      mExampleHolder.unload();
    if (mBorderHolder != null)
      mBorderHolder.unload();
  }
  
  public Color getColor()
  {
    return mColor;
  }

  public Integer[] getWinningIndices()
  {
    return mWinningIndices;
  }
  
  public TextureHolder getLine()
  {
    return mLineHolder;
  }
  
  public TextureHolder getIndicator()
  {
    return mIndicatorHolder;
  }
  
  public TextureHolder getExample()
  {
    return mExampleHolder;
  }
  
  public TextureHolder getBorder()
  {
    return mBorderHolder;
  }
}
