/*
 * Holds the description of one slot. Most of its fields are read from XML nodes, while the minimum
 * app version and the download URL are set directly by callers. setGeneralInformation fills the
 * identity, size and flag fields from one node. setPreview and setFunPreview each fill a preview
 * size and tile grid from the node they are given. getHolder then uses the grid that matches the
 * mode to build a tiled texture holder from a cached preview file. The class is Serializable, so
 * the whole filled object can be written out and restored with its fields intact.
 */
package com.core.engine.services.slots;

import android.content.Context;

import com.core.engine.loader.GameManager;
import com.core.engine.utils.XmlUtil;
import com.core.engine.utils.holders.AssetTiledTextureHolder;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.primitives.Dimensions;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public class SlotInfo implements Serializable {
	private static final long serialVersionUID = 8720716073704066688L;
	
	private int mDescriptionVersion;
	private String mId;
	private String mName;
	private int mVersion;
	private int mMinAppVersion;
	private long mUncompressedSize;
	private int mMinLevel;
	private long mFileSize;
	private boolean mIsDebug;
	private boolean mComingSoon;
	private boolean mNewSlot;
	private String mUrl;
	private Dimensions mPreviewDimensions;
	private int mPreviewRows;
	private int mPreviewColumns;
	private Dimensions mFunPreviewDimensions;
	private int mFunPreviewRows;
	private int mFunPreviewColumns;
	private String mGameType;
	
	/**
	 * Every general attribute is read from this single node, so the id, name, sizes and flags must
	 * all sit on the same element.
	 */
	public void setGeneralInformation(Node slotNode) {
		mDescriptionVersion = XmlUtil.getAttributeIntValue(slotNode, "descVersion");
		mId = XmlUtil.getAttributeValue(slotNode, "id");
		mName = XmlUtil.getAttributeValue(slotNode, "name");
		mVersion = XmlUtil.getAttributeIntValue(slotNode, "version");
		mMinLevel = XmlUtil.getAttributeIntValue(slotNode, "minLevel");
		mFileSize = XmlUtil.getAttributeLongValue(slotNode, "fileSize");
		mUncompressedSize = XmlUtil.getAttributeLongValue(slotNode, "uncompressedSize");
		
		String isDebug = XmlUtil.getAttributeValue(slotNode, "isDebug");
		// A flag becomes true only for the exact, case-sensitive text true. A missing attribute,
		// or a value such as TRUE or 1, leaves it false, and the same rule applies to comingSoon
		// and newSlot below.
		mIsDebug = (isDebug != null) && isDebug.equals("true");
		
		String comingSoon = XmlUtil.getAttributeValue(slotNode, "comingSoon");
		mComingSoon = (comingSoon != null) && comingSoon.equals("true");

		String newSlot = XmlUtil.getAttributeValue(slotNode, "newSlot");
		mNewSlot = (newSlot != null) && newSlot.equals("true");

		mGameType = XmlUtil.getAttributeValue(slotNode, "gameType");
	}
	
	public void setMinAppVersion(int minAppVersion) {
		mMinAppVersion = minAppVersion;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * Reads width, height, rows and columns from the node passed in. setFunPreview reads the same
	 * attribute names, so the two previews must come from different nodes.
	 */
	public void setPreview(Node slotNode) {
		mPreviewDimensions = new Dimensions(XmlUtil.getAttributeFloatValue(slotNode, "width"), XmlUtil.getAttributeFloatValue(slotNode, "height"));
		
		mPreviewRows = XmlUtil.getAttributeIntValue(slotNode, "rows");
		mPreviewColumns = XmlUtil.getAttributeIntValue(slotNode, "columns");
	}

	public void setFunPreview(Node slotNode) {
		mFunPreviewDimensions = new Dimensions(XmlUtil.getAttributeFloatValue(slotNode, "width"), XmlUtil.getAttributeFloatValue(slotNode, "height"));
		
		mFunPreviewRows = XmlUtil.getAttributeIntValue(slotNode, "rows");
		mFunPreviewColumns = XmlUtil.getAttributeIntValue(slotNode, "columns");
	}
	
	public int getDescriptionVersion() {
		return mDescriptionVersion;
	}
	
	public String getId() {
		return mId;
	}
	
	public int getVersion() {
		return mVersion;
	}
	
	public int getMinAppVersion() {
		return mMinAppVersion;
	}
	
	public int getMinLevel() {
		return mMinLevel;
	}
	
	public String getName() {
		return mName;
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	public long getUncompressedSize() {
		return mUncompressedSize;
	}
	
	public boolean isDebug() {
		return mIsDebug;
	}
	
	public boolean isComingSoon() {
		return mComingSoon;
	}

	public boolean isNewSlot() {
		return mNewSlot;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public String getGameType() {
		return mGameType;
	}
	
	public TiledTextureHolder getHolder(Context context, boolean isFunMode) {
		// The preview file name comes from the GameManager singleton and depends on both the slot
		// id and the mode.
		String previewName = GameManager.getInstance().getPreviewName(mId, isFunMode);
		
		// With a slash separator and a preview name p.png, fileName becomes cache/p.png. This
		// relative path is given to the holder together with the app's AssetManager.
		String fileName = MessageFormat.format("cache{0}{1}", File.separator, previewName);

		AssetTiledTextureHolder holder;
		// Fun mode takes the fun preview size and grid, and any other mode takes the normal ones.
		// The matching set method must therefore have run before this call.
		if (isFunMode) {
			holder = new AssetTiledTextureHolder(fileName, mFunPreviewDimensions, mFunPreviewRows, mFunPreviewColumns);
		} else {
			holder = new AssetTiledTextureHolder(fileName, mPreviewDimensions, mPreviewRows, mPreviewColumns);
		}
		holder.setAssetManager(context.getAssets());
		return holder;
	}
}
