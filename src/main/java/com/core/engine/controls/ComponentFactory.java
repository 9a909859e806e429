/*
 * Builds and caches the AndEngine pieces a scene is made of: fonts, texture atlases, sprites,
 * buttons, checkboxes, text, touch rectangles, frame animations and a top bar. Every atlas and
 * font it creates goes into one of two concurrent maps, so a single unload call can release the
 * GPU resources of the whole scene. Most widget methods take a texture region or a drawable id
 * plus a grid size, attach the result to a parent, and then align it with PositionUtil. The static
 * helpers tear down entity trees. The nested TopBar ties the shared session state to the bar's
 * display through listeners that are added and removed with the activity's pause and resume.
 */
package com.core.engine.controls;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.activities.SlotActivity;
import com.core.engine.activities.StartActivity;
import com.core.engine.controls.animation.AnimationLoader;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.controls.animation.xml.AnimationType;
import com.core.engine.controls.animation.xml.FrameSetType;
import com.core.engine.controls.animation.xml.FrameType;
import com.core.engine.controls.animation.xml.ScenarioType;
import com.core.engine.controls.animation.xml.StepType;
import com.core.engine.controls.animation.xml.TiledFrameType;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.buttons.RadioButton;
import com.core.engine.controls.buttons.TextButtonSprite;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.controls.topbar.RealTopBar;
import com.core.engine.loader.SoundHolder;
import com.core.engine.scenes.HelpPopupScene;
import com.core.engine.server.entity.BaseBonusData;
import com.core.engine.server.entity.BaseUserLevel;
import com.core.engine.utils.FontUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.primitives.Area;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.EmptyBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.BaseBitmapTextureAtlasSourceDecorator;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class ComponentFactory {
	protected final BaseActivity mActivity;
	protected final Engine mEngine;
	protected final SharedPreferences mPreferences;
	protected final Scene mScene;

	/**
	 * Holds every atlas this factory created, so unload can find them. Keys are "RES" plus an
	 * 8-digit hex resource id, a file path or URL (with a "#n" suffix when putAtlas has to make it
	 * unique), or the concatenated hex ids of a multi-image tiled texture.
	 */
	protected final Map<String, BitmapTextureAtlas> mAtlases = new ConcurrentHashMap<String, BitmapTextureAtlas>();
	/**
	 * Holds fonts cached by a key made of color and size. getFont keys start with the font file's
	 * first letter, and createFont keys start with the color in hex.
	 */
	protected final Map<String, IFont> mFonts = new ConcurrentHashMap<String, IFont>();

	public ComponentFactory(BaseActivity activity, Scene scene) {
		this.mActivity = activity;
		this.mEngine = activity.getEngine();
		this.mPreferences = activity.getPreferences();
		this.mScene = scene;
	}

	public BaseActivity getActivity() {
		return mActivity;
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Releases the GPU side of every cached atlas and font and empties both maps. Any later create
	 * call on this factory therefore builds and loads fresh resources rather than returning
	 * unloaded ones.
	 */
	public void unload() {
		LogUtil.d(this, MessageFormat.format("[{0}] unloading atlases: {1}", mActivity.getClass(), mAtlases.size()));
		for (BitmapTextureAtlas atlas : mAtlases.values()) {
			atlas.unload();
			atlas.clearTextureAtlasSources();
		}

		mAtlases.clear();

		LogUtil.d(this, MessageFormat.format("[{0}] unloading fonts: {1}", mActivity.getClass(), mFonts.size()));
		for (IFont font : mFonts.values()) {
			font.unload();
		}

		mFonts.clear();
	}

	/**
	 * Walks the tree depth first, so the children are torn down before their parent. Indices run
	 * from last to first, so a child detaching itself doesn't shift the indices of siblings still
	 * to be visited.
	 */
	public static void clearEntity(IEntity entity) {
		if (entity != null) {
			int count = entity.getChildCount();
			for (int i = count - 1; i >= 0; i--) {
				IEntity child = entity.getChildByIndex(i);
				clearEntity(child);
			}
			// Entities that are already disposed are skipped. This keeps a second call on the same
			// tree from disposing anything twice.
			if (!entity.isDisposed()) {
				// Each entity has its own try block, so one failure is only logged and the rest of
				// the tree is still cleared.
				try {
					entity.clearEntityModifiers();
					entity.clearUpdateHandlers();
					if (entity instanceof Scene) {
						Scene scene = (Scene) entity;
						scene.clearTouchAreas();
					}

					// Shapes own a vertex buffer that is released here explicitly before the
					// entity itself is disposed.
					if (IShape.class.isAssignableFrom(entity.getClass())) {
						IShape shape = (IShape) entity;
						shape.getVertexBufferObject().dispose();
					}

					// After detaching, the entity is hidden and no longer updated. If anything
					// still holds a reference, it neither draws nor ticks before dispose.
					entity.detachSelf();
					entity.detachChildren();
					entity.setIgnoreUpdate(true);
					entity.setVisible(false);
					entity.dispose();
				} catch (Exception e) {
					LogUtil.e(ComponentFactory.class, e);
				}
			}
		}
	}

	/**
	 * A lighter teardown than clearEntity. Only this entity is detached and disposed, and its
	 * children, modifiers and handlers are left as they are.
	 */
	public static void detachAndDisposeEntity(IEntity entity) {
		if (entity != null) {
			if (entity.hasParent()) {
				entity.detachSelf();
			}

			if (!entity.isDisposed()) {
				entity.dispose();
			}
		}
	}

	public IFont getSegouBold(int size, int color) {
		return getFont(size, color, "SEGOEUIB.TTF", false, 0.0F, 0);
	}

	public IFont getVerdanaBold(int size, int color) {
		return getFont(size, color, "VERDANAB.TTF", false, 0.0F, 0);
	}

	/**
	 * Creates a font from an asset under "font/" once per key and keeps it loaded in mFonts. Each
	 * new font gets its own 256x256 atlas.
	 */
	private IFont getFont(int size, int color, String fontName, boolean isStroke, float strokeWidth, int strokeColor) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(fontName.substring(0, 1));
		if (isStroke) {
			keyBuilder.append("s");
		}

		// The key is made of the first letter of the file name, an optional "s" for stroke, the
		// color in hex and the size as four hex digits. Stroke width and stroke color are not part
		// of it.
		keyBuilder.append("%x%04x");

		// For example, VERDANAB.TTF with color 0xFF000000 and size 22 gives "V" + "ff000000" +
		// "0016" = "Vff0000000016". A negative int color prints as its two's-complement hex.
		String key = String.format(keyBuilder.toString(), color, size);
		IFont font = mFonts.get(key);
		if (font == null) {
			BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(mActivity.getTextureManager(), 256, 256,
					TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
			FontFactory.setAssetBasePath("font/");
			if (isStroke) {
				font = FontFactory.createStrokeFromAsset(mActivity.getFontManager(), fontTexture, mActivity.getAssets(),
						fontName, size, true, color, strokeWidth, strokeColor);
			} else {
				font = FontFactory.createFromAsset(mActivity.getFontManager(), fontTexture, mActivity.getAssets(),
						fontName, size, true, color);
			}

			// The font is loaded before it is cached, so every cached font is ready to draw.
			font.load();
			mFonts.put(key, font);
		}

		return font;
	}

	public IFont createFont(int size, int color) {
		return createFont(size, color, 0);
	}

	/**
	 * Caches fonts built by FontUtil under a key of color, size and style. For example,
	 * 0xFF000000, size 22, style 0 gives "ff00000000160000". A hit returns the same IFont
	 * instance, so callers share it.
	 */
	public IFont createFont(int size, int color, int style) {
		String key = String.format("%x%04x%04x", color, size, style);
		IFont font = mFonts.get(key);
		if (font == null) {
			font = FontUtil.getFont(mEngine, size, color, style);
			mFonts.put(key, font);
		}

		return font;
	}

	/**
	 * Sizes the atlas to the drawable's minimum width and height, so the image fills it exactly.
	 * The same resource id always returns the same atlas.
	 */
	private BitmapTextureAtlas getTextureAtlas(int resId) {
		// For example, resource id 0x7f020001 becomes the key "RES7f020001".
		String key = String.format("RES%08x", resId);

		BitmapTextureAtlas atlas = mAtlases.get(key);
		if (atlas == null) {
			Drawable drawable = mActivity.getResources().getDrawable(resId);
			atlas = new BitmapTextureAtlas(mActivity.getTextureManager(), 
					drawable.getMinimumWidth(), drawable.getMinimumHeight(), TextureOptions.BILINEAR);
			mAtlases.put(key, atlas);
		}

		return atlas;
        }

    	/**
    	 * Stores an atlas without replacing one already cached under the same key. If "a.png" is
    	 * taken it tries "a.png#1", then "a.png#2", and so on. This way every atlas created for a
    	 * repeated file or URL is still released by unload.
    	 */
    	private void putAtlas(String key, BitmapTextureAtlas atlas) {
		String uniqueKey = key;
		for (int i = 1; mAtlases.containsKey(uniqueKey); i++) {
			uniqueKey = key + "#" + i;
		}
		mAtlases.put(uniqueKey, atlas);
	}

    	/**
    	 * Looks up or creates an atlas by an arbitrary key. The caller gives the size, and the
    	 * size only applies the first time the key is used.
    	 */
    	private BitmapTextureAtlas getTextureAtlas(String key, int pWidth, int pHeight) {
        	BitmapTextureAtlas atlas = mAtlases.get(key);
        	if (atlas == null) {
			atlas = new BitmapTextureAtlas(mEngine.getTextureManager(), pWidth, pHeight, TextureOptions.BILINEAR);
			mAtlases.put(key, atlas);
		}

		return atlas;
        }

	/**
	 * Places the whole drawable at 0,0 in its per-resource atlas and loads the atlas to the GPU
	 * before the region is returned.
	 */
	public ITextureRegion createTexture(int resId) {
		BitmapTextureAtlas atlas = getTextureAtlas(resId);
		ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromResource(atlas, mActivity, resId, 0, 0);
		atlas.load();

		return region;
	}

	/**
	 * Splits one drawable into a grid of size[0] columns by size[1] rows. For example, {1, 2} on a
	 * 100x80 image gives two 100x40 tiles, one above the other.
	 */
	public ITiledTextureRegion createTiledTexture(int[] size, int resId) {
		BitmapTextureAtlas atlas = getTextureAtlas(resId);
		ITiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromResource(atlas, mActivity,
				resId, 0, 0, size[0], size[1]);

		atlas.load();
		return region;
	}
	
	/**
	 * Reads the image from a file path rather than from resources. The atlas is keyed by that path
	 * and sized by pWidth and pHeight, which must hold the whole image.
	 */
	public ITiledTextureRegion createTiledTexture(int[] size, String fileName, int pWidth, int pHeight) {
		BitmapTextureAtlas atlas = getTextureAtlas(fileName, pWidth, pHeight);
		
		File file = new File(fileName);		
		FileBitmapTextureAtlasSource externalStorage = FileBitmapTextureAtlasSource.create(file);
		ITiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(
				atlas,
				externalStorage,
				0,
				0,
				size[0],
				size[1]);

		atlas.load();
		return region;
	}

	/**
	 * Packs several same-sized drawables into one atlas, row by row, and returns them as the tiles
	 * of one region. The cache key joins each id as eight hex digits. At least one id is needed,
	 * because the first drawable sets the cell size.
	 */
	public ITiledTextureRegion createTiledTexture(int[] size, int... resIds) {
		TiledTextureRegion region = null;

		if (resIds == null) {
			region = null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int id : resIds) {
				sb.append(String.format("%08x", id));
			}

			String key = sb.toString();
			ITextureRegion[] textureRegions = new ITextureRegion[resIds.length];
			Resources resources = mActivity.getResources();

			Drawable drawable = resources.getDrawable(resIds[0]);
			BitmapTextureAtlas atlas = mAtlases.get(key);
			if (atlas == null) {
				// The atlas is one cell per tile: the first image's size times columns and rows.
				// For example, four 50x30 images with {2, 2} need a 100x60 atlas.
				int width = drawable.getMinimumWidth() * size[0];
				int height = drawable.getMinimumHeight() * size[1];

				atlas = new BitmapTextureAtlas(mActivity.getTextureManager(), width, height, TextureOptions.BILINEAR);
				mAtlases.put(key, atlas);
			}

			int i = 0;
			int offsetX = 0, offsetY = 0;
			if (resIds != null) {
				for (int id : resIds) {
					textureRegions[i++] = BitmapTextureAtlasTextureRegionFactory.createFromResource(atlas, mActivity, id, offsetX,
							offsetY);
					offsetX += drawable.getMinimumWidth();
					// Once a row holds size[0] images, the next one starts at x 0 one cell lower.
					// With {2, 2} and 50x30 cells the offsets are (0,0), (50,0), (0,30), (50,30).
					if (i % size[0] == 0) {
						offsetX = 0;
						offsetY += drawable.getMinimumHeight();
					}
				}
			}

			region = new TiledTextureRegion(textureRegions[0].getTexture(), textureRegions);
			atlas.load();

		}

		return region;
	}

	/**
	 * Builds a frame animation from an animation definition loaded by name. For each step of the
	 * named scenario, it collects the texture regions, the list of frame indices to show and one
	 * delay per shown frame. A missing scenario throws AnimationNotFoundException, and the
	 * scenario must produce at least one frame.
	 */
	public SlotAnimation createAnimation(float x, float y, String animationName, String animationScenario)
			throws AnimationNotFoundException, IOException {
		AnimationType animation = AnimationLoader.getAnimation(animationName);
		ScenarioType scenario = animation.findScenario(animationScenario);

		List<ITextureRegion> regions = new ArrayList<ITextureRegion>();
		List<Long> delays = new ArrayList<Long>();
		List<Integer> frames = new ArrayList<Integer>();

		// This check runs before any step is read, so an unknown scenario name never creates
		// atlases.
		if (scenario == null) {
			throw new AnimationNotFoundException(animationScenario);
		}

		List<StepType> steps = scenario.getSteps();
		for (StepType step : steps) {
			// Records where this step's frames start in the frame list, so the replay block below
			// can copy just this step's part.
			int startFrame = frames.size();

			FrameSetType frameSet = step.getLinkedFrameSet();
			List<FrameType> frameList = frameSet.getFrames();
			List<TiledFrameType> tiledFrameList = frameSet.getTiledFrames();

			// Each plain frame gets an atlas of its own, sized to the frame set's width and
			// height. Its index in regions is appended to frames along with the frame set's delay.
			for (FrameType frame : frameList) {
				BitmapTextureAtlas atlas = new BitmapTextureAtlas(mEngine.getTextureManager(), frameSet.getWidth(),
						frameSet.getHeight(), TextureOptions.BILINEAR);
				
				// Frame files are resolved against the directory of the animation's own file. Each
				// atlas is tracked under a key based on the file's absolute path, so unload releases it.
				File file = new File(new File(animation.getPath()).getParentFile(), frame.getFilename());				
				FileBitmapTextureAtlasSource externalStorage = FileBitmapTextureAtlasSource.create(file);
				ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, externalStorage, 0, 0);
				
				regions.add(region);
				delays.add(frameSet.getDelay());
				frames.add(regions.size() - 1);

				atlas.load();
				putAtlas(file.getAbsolutePath(), atlas);
			}

			for (TiledFrameType tiledFrame : tiledFrameList) {
				int width = frameSet.getWidth();
				int height = frameSet.getHeight();
				int columns = 1;
				int rows = 1;
				// "H" lays the tiles out side by side and "V" stacks them. For example, a 64x64
				// frame set with 4 tiles and "H" gives a 256x64 atlas with 4 columns and 1 row.
				// Any other orientation value leaves a single tile.
				if (tiledFrame.getOrientation().equals("H")) {
					width *= tiledFrame.getTileCount();
					columns = tiledFrame.getTileCount();
				} else if (tiledFrame.getOrientation().equals("V")) {
					height *= tiledFrame.getTileCount();
					rows = tiledFrame.getTileCount();
				}

				BitmapTextureAtlas atlas = new BitmapTextureAtlas(mEngine.getTextureManager(), width, height,
						TextureOptions.BILINEAR);
				
				File file = new File(new File(animation.getPath()).getParentFile(), tiledFrame.getFileName());				
				FileBitmapTextureAtlasSource externalStorage = FileBitmapTextureAtlasSource.create(file);
				TiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromSource(atlas,
						externalStorage, 0, 0, columns, rows);

				// Reverse order only changes which tile index is appended first. The regions
				// themselves are the same, so a reversed 4-tile strip is shown as tiles 3, 2, 1,
				// 0.
				if (tiledFrame.isReverse()) {
					for (int i = tiledFrame.getTileCount() - 1; i >= 0; i--) {
						regions.add(region.getTextureRegion(i));
						delays.add(frameSet.getDelay());
						frames.add(regions.size() - 1);
					}
				} else {
					for (int i = 0; i < tiledFrame.getTileCount(); i++) {
						regions.add(region.getTextureRegion(i));
						delays.add(frameSet.getDelay());
						frames.add(regions.size() - 1);
					}
				}

				atlas.load();
				putAtlas(file.getAbsolutePath(), atlas);
			}

			// repeat this step's frames; each repeat starts with the step's own delay
			if (step.getReplayCount() > 1) {
				// Only frame indices and delays are repeated, never regions, so a replay adds no
				// texture memory.
				List<Integer> copyFrames = new ArrayList<Integer>();
				List<Long> copyDelays = new ArrayList<Long>();
				int endCount = frames.size();

				copyFrames.addAll(frames.subList(startFrame, endCount));
				copyDelays.addAll(delays.subList(startFrame, endCount));
				// For example, a step with 3 frames of delay 100, step delay 500 and replay count
				// 3 gives frames 0,1,2,0,1,2,0,1,2 and delays 100,100,100,500,100,100,500,100,100.
				// The first pass keeps the frame set's delay.
				copyDelays.set(0, step.getDelay());
				for (int i = 1; i < step.getReplayCount(); i++) {
					frames.addAll(copyFrames);
					delays.addAll(copyDelays);
				}
			}
		}

		// All collected regions become tiles of one region, and the frames array indexes into it
		// by position.
		TiledTextureRegion tiledTextureRegion = new TiledTextureRegion(regions.get(0).getTexture(), false,
				regions.toArray(new ITextureRegion[regions.size()]));

		// The durations array and the frames array run in parallel: entry i of each describes the
		// i-th shown frame.
		long[] aDurations = new long[delays.size()];
		for (int i = 0, size = delays.size(); i < size; i++) {
			aDurations[i] = delays.get(i);
		}

		int[] aFrames = new int[frames.size()];
		for (int i = 0, size = frames.size(); i < size; i++) {
			aFrames[i] = frames.get(i);
		}

		return new SlotAnimation(x, y, tiledTextureRegion, aDurations, aFrames, scenario.getReplayCount(),
				scenario.getLoop(), mActivity.getVertexBufferObjectManager());
	}

	/**
	 * Registers the button with the given scene so it receives touches, and adds it to the
	 * parent's children. Alignment runs after attaching, so the parent is already set when the
	 * position is computed.
	 */
	public ButtonSprite createButton(Scene scene, IEntity parent, ITiledTextureRegion region,
			HorizontalAlignment horizontalAlignment, float marginX, VerticalAlignment verticalAlignment, float marginY,
			ButtonSprite.OnClickListener clickListener) {
		ButtonSprite button = new ButtonSprite(0.0F, 0.0F, region, mActivity.getVertexBufferObjectManager());

		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}

		scene.registerTouchArea(button);
		parent.attachChild(button);

		PositionUtil.alignWithParent(button, horizontalAlignment, marginX, verticalAlignment, marginY);

		return button;
	}

	public ButtonSprite createButton(Scene scene, IEntity parent, int[] size, int resId, HorizontalAlignment horizontalAlignment,
			float marginX, VerticalAlignment verticalAlignment, float marginY, ButtonSprite.OnClickListener clickListener) {
		ITiledTextureRegion region = createTiledTexture(size, resId);
		return createButton(scene, parent, region, horizontalAlignment, marginX, verticalAlignment, marginY, clickListener);
	}

	public ButtonSprite createButton(Scene scene, IEntity parent, int[] size, int resId, ButtonSprite.OnClickListener clickListener) {
		return createButton(scene, parent, size, resId, HorizontalAlignment.None, 0.0f, VerticalAlignment.None, 0.0f,
				clickListener);
	}

	/**
	 * A null font falls back to the cached 22-point black font. Setup then follows createButton:
	 * touch area, attach, align.
	 */
	public TextButtonSprite createTextButton(Scene scene, IEntity parent, String text, IFont font,
			ITiledTextureRegion tiledTextureRegion, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY, ButtonSprite.OnClickListener clickListener) {
		if (font == null) {
			font = createFont(22, 0xFF000000);
		}

		TextButtonSprite button = new TextButtonSprite(0.0F, 0.0F, tiledTextureRegion, font, mEngine);
		button.setText(text);

		if (clickListener != null) {
			button.setOnClickListener(clickListener);
		}

		scene.registerTouchArea(button);
		parent.attachChild(button);

		PositionUtil.alignWithParent(button, horizontalAlignment, marginX, verticalAlignment, marginY);

		return button;
	}

	public TextButtonSprite createTextButton(Scene scene, IEntity parent, String text, int[] size, int resId,
			ButtonSprite.OnClickListener clickListener) {
		return createTextButton(scene, parent, text, createFont(22, 0xFF000000), createTiledTexture(size, resId),
				HorizontalAlignment.None, 0.0f, VerticalAlignment.None, 0.0f, clickListener);
	}

	public TextButtonSprite createTextButton(Scene scene, IEntity parent, String text, ITiledTextureRegion tiledRegion,
			ButtonSprite.OnClickListener clickListener) {
		return createTextButton(scene, parent, text, createFont(22, 0xFF000000), tiledRegion, HorizontalAlignment.None,
				0.0f, VerticalAlignment.None, 0.0f, clickListener);
	}

	public TextButtonSprite createTextButton(Scene scene, IEntity parent, String text, IFont font,
			ITiledTextureRegion tiledRegion, ButtonSprite.OnClickListener clickListener) {
		return createTextButton(scene, parent, text, font, tiledRegion, HorizontalAlignment.None, 0.0f,
				VerticalAlignment.None, 0.0f, clickListener);
	}

	public InfoDisplaySprite createInfo(IEntity parent, String text, String value, int resId) {
		return createInfo(parent, text, value, resId, null, HorizontalAlignment.None, 0.0f, VerticalAlignment.None, 0.0f);
	}

	/**
	 * With no font given, the label is drawn in white and the value in green, both at size 22. A
	 * given font is used for both.
	 */
	public InfoDisplaySprite createInfo(IEntity parent, String text, String value, ITiledTextureRegion region, IFont font,
			HorizontalAlignment horizontalAlignment, float marginX, VerticalAlignment verticalAlignment, float marginY) {

		IFont fText;
		if (font == null) {
			fText = createFont(22, 0xFFFFFFFF);
		} else {
			fText = font;
		}

		IFont fValue = font;
		if (font == null) {
			fValue = createFont(22, 0xFF00FF00);
		}

		// The widget itself is placed at 0,0 with its content set to left and middle alignment.
		// The alignment arguments only position the widget inside the parent.
		InfoDisplaySprite info = new InfoDisplaySprite(0.0f, 0.0f, region, fText, fValue, mEngine, HorizontalAlignment.Left,
				VerticalAlignment.Middle);

		info.setText(text);
		info.setValue(value);

		parent.attachChild(info);

		PositionUtil.alignWithParent(info, horizontalAlignment, marginX, verticalAlignment, marginY);

		return info;
	}

	public InfoDisplaySprite createInfo(IEntity parent, String text, String value, int resId, IFont font,
			HorizontalAlignment horizontalAlignment, float marginX, VerticalAlignment verticalAlignment, float marginY) {
		ITiledTextureRegion texture = createTiledTexture(new int[] { 1, 1 }, resId);
		return createInfo(parent, text, value, texture, font, horizontalAlignment, marginX, verticalAlignment, marginY);
	}

	/**
	 * Builds an unregistered, unattached checkbox. The overload below handles the touch area,
	 * parent and alignment.
	 */
	public Checkbox createCheckbox(String text, IFont font, int[] size, int resId) {
		ITiledTextureRegion region = createTiledTexture(size, resId);
		Checkbox checkbox = new Checkbox(0.0f, 0.0f, text, font, region, mEngine);
		return checkbox;
	}

	public Checkbox createCheckbox(Scene scene, IEntity parent, String text, IFont font, int[] size, int resId,
			HorizontalAlignment horizontalAlignment, float marginX, VerticalAlignment verticalAlignment, float marginY,
			Checkbox.OnClickListener clickListener) {
		Checkbox checkbox = createCheckbox(text, font, size, resId);

		if (clickListener != null) {
			checkbox.setOnClickListener(clickListener);
		}
		// Auto-fit and centered content are applied only on the registered path, not in the bare
		// overload above.
		checkbox.setAutoFit(true);
		checkbox.setHorizontalAlignment(HorizontalAlignment.Center);

		scene.registerTouchArea(checkbox);
		parent.attachChild(checkbox);

		PositionUtil.alignWithParent(checkbox, horizontalAlignment, marginX, verticalAlignment, marginY);

		return checkbox;
	}

	public Checkbox createCheckbox(Scene scene, IEntity parent, String text, int[] size, int resId,
			HorizontalAlignment horizontalAlignment, float marginX, VerticalAlignment verticalAlignment, float marginY,
			Checkbox.OnClickListener clickListener) {
		return createCheckbox(scene, parent, text, createFont(22, 0xFF000000), size, resId, horizontalAlignment, marginX,
				verticalAlignment, marginY, clickListener);
	}

	public RadioButton createRadioButton(int[] size, int resId) {
		ITiledTextureRegion region = createTiledTexture(size, resId);
		return createRadioButton(region);
	}

	public RadioButton createRadioButton(ITiledTextureRegion region) {
		return new RadioButton(0, 0, region, createFont(22, 0xFF000000), "", mActivity.getVertexBufferObjectManager());
	}

	public RadioButton createRadioButton(ITiledTextureRegion region, IFont font, String text) {
		return new RadioButton(0, 0, region, font, text, mActivity.getVertexBufferObjectManager());
	}

	public Text createText(IEntity parent, IFont font, String text, float x, float y) {
		Text txt = createText(font, text);
		txt.setPosition(x, y);

		parent.attachChild(txt);

		return txt;
	}

	/**
	 * 255 is the Text buffer capacity in characters, which is fixed at construction. Longer
	 * strings need the maxLength overload.
	 */
	public Text createText(IFont font, String text) {
		return new Text(0.0f, 0.0f, font, text, 255, mActivity.getVertexBufferObjectManager());
	}

	public Text createText(int fontSize, int fontColor, String text) {
		return createText(fontSize, fontColor, text, 255);
	}

	public Text createText(int fontSize, int fontColor, String text, int maxLength) {
		return new Text(0.0f, 0.0f, createFont(fontSize, fontColor), text, maxLength,
				mActivity.getVertexBufferObjectManager());
	}

	/**
	 * Wraps the text by words at the area's width and centers its lines. It then aligns the text
	 * within the area's width and height, and finally shifts it by the area's origin. Alignment
	 * works in the area's own coordinates.
	 */
	public static void fitText(Text text, Area area, HorizontalAlignment horizontalAlignment, float horizontalMargin,
			VerticalAlignment verticalAlignment, float verticalMargin) {
		text.setAutoWrap(AutoWrap.WORDS);
		text.setHorizontalAlign(HorizontalAlign.CENTER);
		text.setAutoWrapWidth(area.getWidth());
		
		PositionUtil.alignInsideWidth(text, area.getWidth(), horizontalAlignment, horizontalMargin);
		PositionUtil.alignInsideHeight(text, area.getHeight(), verticalAlignment, verticalMargin);
		
		text.setPosition(text.getX() + area.getX(), text.getY() + area.getY());
	}

	public Sprite createSprite(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		// The image is loaded synchronously on the calling thread. A failed load gives a null
		// bitmap, and the method then returns null.
		final Bitmap bitmap = loader.loadImageSync(url);

		Sprite sprite = null;
		if (bitmap != null) {
			BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(getActivity().getTextureManager(),
					bitmap.getWidth(), bitmap.getHeight(), TextureOptions.BILINEAR);

			// The bitmap is copied into the texture by drawing it onto an empty source of the same
			// size through a decorator, because there is no resource or file to read from.
			final IBitmapTextureAtlasSource baseTextureSource = new EmptyBitmapTextureAtlasSource(
					bitmap.getWidth(), bitmap.getHeight());
			final IBitmapTextureAtlasSource decoratedTextureAtlasSource = new BaseBitmapTextureAtlasSourceDecorator(
					baseTextureSource) {
				@Override
				protected void onDecorateBitmap(Canvas pCanvas) throws Exception {
					pCanvas.drawBitmap(bitmap, 0, 0, this.mPaint);
				}

				@Override
				public BaseBitmapTextureAtlasSourceDecorator deepCopy() {
					throw new IModifier.DeepCopyNotSupportedException();
				}
			};

			TextureRegion decoratedBalloonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(
					bitmapTextureAtlas, decoratedTextureAtlasSource, 0, 0);

			bitmapTextureAtlas.load();
			// putAtlas is used so that loading the same URL twice keeps both atlases tracked for
			// unload.
			putAtlas(url, bitmapTextureAtlas);
			sprite = new Sprite(0.0f, 0.0f, decoratedBalloonTextureRegion,
					getActivity().getVertexBufferObjectManager());
		}

		return sprite;
	}

	public Sprite createSprite(int resId) {
		return new Sprite(0.0f, 0.0f, createTexture(resId), mActivity.getVertexBufferObjectManager());
	}

	public Sprite createSprite(ITextureRegion textureRegion) {
		return new Sprite(0.0f, 0.0f, textureRegion, mActivity.getVertexBufferObjectManager());
	}

	public Sprite createSprite(IEntity parent, int resId, float x, float y) {
		Sprite sprite = createSprite(resId);
		sprite.setPosition(x, y);
		parent.attachChild(sprite);
		return sprite;
	}

	public Sprite createSprite(IEntity parent, int resId, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		Sprite sprite = createSprite(resId);
		parent.attachChild(sprite);
		PositionUtil.alignWithParent(sprite, horizontalAlignment, marginX, verticalAlignment, marginY);
		return sprite;
	}

	public Sprite createSprite(IEntity parent, ITextureRegion textureRegion, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		Sprite sprite = createSprite(textureRegion);
		parent.attachChild(sprite);
		PositionUtil.alignWithParent(sprite, horizontalAlignment, marginX, verticalAlignment, marginY);
		return sprite;
	}

	public Sprite createSprite(IEntity parent, int[] size, int resId, HorizontalAlignment horizontalAlignment, float marginX,
			VerticalAlignment verticalAlignment, float marginY) {
		ITiledTextureRegion region = createTiledTexture(size, resId);
		Sprite sprite = createSprite(region);
		parent.attachChild(sprite);
		PositionUtil.alignWithParent(sprite, horizontalAlignment, marginX, verticalAlignment, marginY);
		return sprite;
	}

	public TiledSprite createTiledSprite(ITiledTextureRegion region) {
		return new TiledSprite(0.0f, 0.0f, region, mActivity.getVertexBufferObjectManager());
	}

	public TiledSprite createTiledSprite(int[] size, int resId) {
		return new TiledSprite(0.0f, 0.0f, createTiledTexture(size, resId), mActivity.getVertexBufferObjectManager());
	}

	public TiledSprite createTiledSprite(IEntity parent, int[] size, int resId, float x, float y) {
		TiledSprite sprite = createTiledSprite(size, resId);
		sprite.setPosition(x, y);
		parent.attachChild(sprite);
		return sprite;
	}

	/**
	 * Builds a fully transparent rectangle meant as a touch zone. It is not registered with any
	 * scene here. It reacts only to a touch being lifted, and then posts the runnable to the UI
	 * thread and consumes the event. With a null runnable it never consumes.
	 */
	public Rectangle createRect(float x, float y, float width, float height, final Runnable touchRunnable) {
		Rectangle rectangle = new Rectangle(x, y, width, height, mActivity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent sceneTouchEvent, float touchAreaLocalX, float touchAreaLocalY) {
				boolean result = false;
				if (sceneTouchEvent.isActionUp() && touchRunnable != null) {
					mActivity.runOnUiThread(touchRunnable);
					result = true;
				}

				return result;
			}
		};

		rectangle.setAlpha(0.0f);

		return rectangle;
	}

	public Rectangle createRect(Area area, Runnable touchRunnable) {
		return createRect(area.getX(), area.getY(), area.getWidth(), area.getHeight(), touchRunnable);
	}

	/**
	 * Covers the shape with a child rectangle of the same size, tinted with the given color and
	 * alpha. The overlay has no runnable, so it never consumes touches.
	 */
	public void highlightShape(RectangularShape shape, Color color, float alpha) {
		Rectangle r = createRect(0.0f, 0.0f, shape.getWidth(), shape.getHeight(), null);
		r.setColor(color);
		// The alpha is set after setColor because setColor also copies the color's own alpha.
		r.setAlpha(alpha);

		shape.attachChild(r);
	}

	public TopBar createTopBar() {
		return new RealTopBar(this, mScene);
	}

	/**
	 * Base for the bar at the top of a screen. Subclasses supply the background id, fill in the
	 * contents and react to money, level, status and bonus changes pushed from SessionData. The
	 * bar itself is an invisible rectangle whose size follows its background sprite.
	 */
	public static abstract class TopBar extends Rectangle {
		protected static final float MIDDLE_OFFSET = -4.0f;

		protected final ComponentFactory mFactory;
		protected final Scene mScene;
		protected final BaseActivity mActivity;

		protected Checkbox mSoundButton;

		protected SessionData.MoneyChangeListener mMoneyListener;
		/**
		 * Level changes are ignored while the owning activity is a SlotActivity. Elsewhere the
		 * handler receives the session's current money along with the levels.
		 */
		protected final SessionData.LevelChangeListener mLevelListener = new SessionData.LevelChangeListener() {

			@Override
			public void onChange(BaseUserLevel oldLevel, BaseUserLevel newLevel) {
				if (!(mActivity instanceof SlotActivity)) {
					onLevelChange(oldLevel, newLevel, SessionData.getInstance().getMoney());
				}
			}
		};

		protected final SessionData.StatusChangeListener mStatusListener = new SessionData.StatusChangeListener() {

			@Override
			public void onChange() {
				onStatusChange();
			}
		};

		/**
		 * Order matters here. fillTopBar runs first, and only then is each session listener
		 * registered and fired once with the current values, so the bar shows the present state
		 * from the start. The background is attached last and sets the bar's final size, replacing
		 * the 1x1 size it was created with.
		 */
		public TopBar(ComponentFactory factory, Scene scene) {
			super(0.0f, 0.0f, 1.0f, 1.0f, factory.getActivity().getVertexBufferObjectManager());
			setAlpha(0.0f);

			this.mFactory = factory;
			this.mScene = scene;
			this.mActivity = factory.getActivity();

			ITextureRegion topBackgroundTexture = mFactory.createTexture(getTopBgId());

			Sprite topBackground = new Sprite(0.0f, 0.0f, topBackgroundTexture, mActivity.getVertexBufferObjectManager());
			topBackground.setAlpha(1.0f);

			fillTopBar(topBackground);

			SessionData session = SessionData.getInstance();

			double money = session.getMoney();
			session.addMoneyChangeListener(mMoneyListener);
			// Passing the same value as old and new money, with true as the last argument, is the
			// initial refresh.
			mMoneyListener.onChange(money, money, true);

			session.addLevelChangeListener(mLevelListener);
			// A null old level marks this first call, which has no previous level to compare.
			onLevelChange(null, session.getUserLevel(), money);

			session.addStatusChangeListener(mStatusListener);
			onStatusChange();

			attachChild(topBackground);
			setSize(topBackground.getWidth(), topBackground.getHeight());
		}

		/**
		 * Removes all three session listeners, so a paused screen gets no updates. onResume must
		 * be called to receive them again.
		 */
		public void onPause() {
			SessionData session = SessionData.getInstance();
			session.removeMoneyChangeListener(mMoneyListener);
			session.removeLevelChangeListener(mLevelListener);
			session.removeStatusChangeListener(mStatusListener);
		}

		public void onResume() {
			SessionData session = SessionData.getInstance();
			session.addMoneyChangeListener(mMoneyListener);
			session.addLevelChangeListener(mLevelListener);
			session.addStatusChangeListener(mStatusListener);
			// Re-adding the listeners does not replay changes missed while paused. Only the sound
			// checkbox is refreshed here.
			onSettingsChange(null);
		}

		protected void onShowLobby() {
			mActivity.close();
			StartActivity.show(mActivity, null, null);
		}

		public void onSettingsChange(String settingName) {
			if (mSoundButton != null) {
				// The box shows checked when either sound or music is on.
				mSoundButton.setChecked(SoundHolder.isSoundEnabled() || SoundHolder.isMusicEnabled());
			}
		}

		public abstract void onBonusChange(BaseBonusData bonusData);

		public abstract void onLevelChange(BaseUserLevel oldLevel, BaseUserLevel newLevel, double money);

		public abstract void setNewExperience(double currentXp, float duration);

		public abstract void onStatusChange();

		public abstract void onUserInfoChange();

		protected abstract void onShowConfig();

		public abstract void showStatusAnimation();

		protected abstract void fillTopBar(Sprite topBackground);

		protected abstract int getTopBgId();

		public abstract ButtonSprite getOfferArea();

		/**
		 * Each top-bar button uses a drawable split into one column and two rows.
		 */
		protected ButtonSprite createConfigButton(IEntity parent, int resId) {
			return this.mFactory.createButton(this.mScene, parent, new int[] { 1, 2 }, resId, new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite buttonSprite, float x, float y) {
					onShowConfig();
				}
			});
		}

		protected ButtonSprite createHelpButton(IEntity parent) {
			final boolean cashierEnabled = SessionData.getInstance().isCashierEnabled();
			// Whether the cashier is enabled is read once, when the button is made. It picks both
			// the image and whether clicks open the help popup, so a later change needs a new
			// button.
			int i = cashierEnabled ? R.drawable.top_help : R.drawable.top_empty;
			return this.mFactory.createButton(this.mScene, parent, new int[] { 1, 2 }, i, new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite buttonSprite, float x, float y) {
					if (cashierEnabled) {
						HelpPopupScene childScene = new HelpPopupScene(mFactory);
						childScene.showPopup();
					}
				}
			});
		}

		protected ButtonSprite createLobbyButton(IEntity parent) {
			return this.mFactory.createButton(this.mScene, parent, new int[] { 1, 2 }, R.drawable.top_lobby, new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite buttonSprite, float x, float y) {
					onShowLobby();
				}
			});
		}

		protected ButtonSprite createBackButton(IEntity parent, int resId, final boolean isCashier) {

			return this.mFactory.createButton(this.mScene, parent, new int[] { 1, 2 }, resId, new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite buttonSprite, float x, float y) {
					// Cashier mode hands the click to the activity's back handling on the UI
					// thread. Otherwise it leaves for the lobby, which closes this activity and
					// starts StartActivity.
					if (isCashier) {
						final BaseActivity activity = mFactory.getActivity();
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activity.onBackPressed();
							}
						});
					} else {
						onShowLobby();
					}
				}
			});
		}

		/**
		 * The checkbox drawable is split into three rows. The checkbox is kept in mSoundButton, so
		 * onSettingsChange can resync it.
		 */
		protected Checkbox createSoundButton(IEntity parent, int resId) {
			mSoundButton = mFactory.createCheckbox(mScene, parent, "", mFactory.createFont(20, 0xFFFFFFFF), new int[] { 1, 3 }, resId,
					HorizontalAlignment.None, 0.0f, VerticalAlignment.None, 0.0f, new Checkbox.OnClickListener() {

						@Override
						public void onClick(Checkbox buttonSprite) {
							SoundHolder soundHolder = mFactory.getActivity().getSoundHolder();
							soundHolder.setSoundEnabled(buttonSprite.isChecked(), mFactory.getPreferences());
							// Music is set from the sound state that was just stored, so a single
							// tap turns sound and music on or off together.
							soundHolder.setMusicEnabled(SoundHolder.isSoundEnabled(), mFactory.getPreferences());
						}
					});

			return mSoundButton;
		}
	}

}
