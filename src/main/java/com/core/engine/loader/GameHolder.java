/*
 * Describes one slot game and loads its resources. An instance starts either from server data in
 * SlotInfo or from a local XML summary that LevelLoader parses through per-tag callbacks; the
 * summary only fills identity, icon and loading-screen fields. Once the state is Local, refresh()
 * lazily parses description.xml under the game folder to build reels, elements, lines, info scene,
 * bonuses and textures. It then reloads all textures through the activity's TextureManager and
 * rebuilds the win animations, reporting progress through the callback. checkLevel and setSlotInfo
 * move the state between Remote, Local and Locked, and copy() makes shallow copies that share most
 * sub-holders.
 */
package com.core.engine.loader;

import android.content.Context;

import com.core.engine.activities.BaseActivity;
import com.core.engine.activities.LoadingActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationLoader;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.entities.ElementHolder;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.loader.entities.InfoSceneHolder;
import com.core.engine.loader.entities.LinesHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.services.slots.SlotInfo;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.holders.AssetTiledTextureHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.level.LevelLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.interfaces.data.ISlotsDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

/**
 * Most fields stay null or zero until load() has parsed description.xml, so accessors for reels,
 * elements, lines and animations are only meaningful after refresh() has run.
 */
public class GameHolder {
	/**
	 * This class itself only assigns Remote, Local and Locked; the other values can only arrive
	 * through setState from outside.
	 */
	public enum State {
		Remote, Locked, Downloading, Downloaded, Installing, Local,
	}

	/**
	 * Starts as Remote; loadLocalData switches it to Local after a successful parse.
	 */
	private State mState = State.Remote;
	/**
	 * Set to true by setSlotInfo when the server reports a higher version than the one held, and
	 * cleared by loadLocalData.
	 */
	private boolean mIsUpdated = false;

	/**
	 * Filled in tag order from "loadingAnimation" tags; attachLoadingAnimations only uses the last
	 * entry.
	 */
	private final List<TiledTextureHolder> mLoadingAnimations = new ArrayList<TiledTextureHolder>();

	/**
	 * Becomes true only at the end of load(), after description.xml and the animation files have
	 * both been read without an IOException.
	 */
	private boolean mIsLoaded = false;
	// Описание игры
	private int mDescriptionVersion;
	/**
	 * Used to resolve mPath through GameManager and passed as the game key when animations are
	 * created.
	 */
	private String mId;
	private String mName;
	private int mVersion;
	private int mMinAppVersion;
	private int mMinLevel;
	private boolean mIsDebug;
	private boolean mComingSoon;
	private boolean mNewSlot;
	/**
	 * Compared against "fun", "real" and "both" by isForFun and isForReal; "both" satisfies both
	 * checks.
	 */
	private String mGameType;

	// Путь к данным игры
	private String mPath;

	// Данные о игре загруженные с сервера
	private SlotInfo mSlotInfo;

	// Иконка игры с текстурой
	private TiledTextureHolder mIconTexture;

	// Текстура для загрузчика
	private TextureHolder mLoadingTexture;

	// Координаты линий загрузки
	private Coordinate mLoadingLinesCoordinate;

	// Название класса источника данных для игры
	private String mDataSourceClassName;
	/**
	 * Never filled by parsing; only setDataSource assigns it, while the "datasource" tag only
	 * supplies the class name.
	 */
	private ISlotsDataSource mDataSource;

	// Размеры игрового поля
	private Dimensions mFieldDimensions;

	// Параметры вращения роликов
	private float mSpinSpeed;
	/**
	 * Defaults from load() when the "spin" tag omits them: speed 0.5, timer rate 0.05, no blur, no
	 * knockback, delay 0.
	 */
	private float mSpinTimerRate;
	private boolean mSpinBlur;
	private boolean mSpinKnockback;
	private int mSpinDelay;

	// Область роликов
	private RollsAreaHolder mRollsAreaHolder;

	// Элементы
	private ElementsHolder mElementsHolder;

	// Линии выигрыша
	private LinesHolder mLinesHolder;

	// Дополнительные текстуры
	private final List<TextureHolder> mTextures = new ArrayList<TextureHolder>();

	// Список разыгрываемых комбинаций может быть в обоих направлениях
	private boolean mHasReverseCombinations;

	// Файл с настройками дабла
	private String mDoubleSettingsFile;

	// Класс игры дабла
	private String mDoubleGameClass;

	// Дополнительные игры
	private final List<BonusHolder> mBonuses = new ArrayList<BonusHolder>();

	// Описание информационной сцены
	private InfoSceneHolder mInfoSceneHolder;

	// Список анимаций
	private Map<String, SlotAnimation> mSlotAnimationList = new HashMap<String, SlotAnimation>();

	/**
	 * Keyed by each customTexture's "name" attribute; a later tag with the same name replaces the
	 * earlier holder.
	 */
	private Map<String, TextureHolder> mCustomTextures = new HashMap<String, TextureHolder>();

	/**
	 * Builds a holder from server data only; the state keeps its Remote default until checkLevel
	 * or setState changes it.
	 */
	public GameHolder(Context context, SlotInfo slotInfo) {
		loadRemoteInfo(context, slotInfo);
	}

	/**
	 * Used only by copy(): scalar fields are copied and sub-holders are shared by reference.
	 * mTextures and mCustomTextures are not carried over, so a copy starts with them empty.
	 */
	private GameHolder(GameHolder gameHolder) {
		mDescriptionVersion = gameHolder.mDescriptionVersion;
		mId = gameHolder.mId;
		mName = gameHolder.mName;
		mVersion = gameHolder.mVersion;
		mMinAppVersion = gameHolder.mMinAppVersion;
		mMinLevel = gameHolder.mMinLevel;
		mIsDebug = gameHolder.mIsDebug;
		mComingSoon = gameHolder.mComingSoon;
		mNewSlot = gameHolder.mNewSlot;
		mGameType = gameHolder.mGameType;
		mPath = gameHolder.mPath;
		mState = gameHolder.mState;
		mSlotInfo = gameHolder.mSlotInfo;
		mIsUpdated = gameHolder.mIsUpdated;
		mIconTexture = gameHolder.mIconTexture;
		mLoadingTexture = gameHolder.mLoadingTexture;
		mLoadingLinesCoordinate = gameHolder.mLoadingLinesCoordinate;
		mIsLoaded = gameHolder.mIsLoaded;

		// Creates a new list but holds the same TiledTextureHolder objects as the source.
		mLoadingAnimations.addAll(gameHolder.mLoadingAnimations);

		mDataSourceClassName = gameHolder.mDataSourceClassName;
		mDataSource = gameHolder.mDataSource;

		mFieldDimensions = gameHolder.mFieldDimensions;
		mSpinSpeed = gameHolder.mSpinSpeed;
		mSpinTimerRate = gameHolder.mSpinTimerRate;
		mSpinBlur = gameHolder.mSpinBlur;
		mSpinKnockback = gameHolder.mSpinKnockback;
		mSpinDelay = gameHolder.mSpinDelay;

		mRollsAreaHolder = gameHolder.mRollsAreaHolder;
		mElementsHolder = gameHolder.mElementsHolder;
		mLinesHolder = gameHolder.mLinesHolder;

		mHasReverseCombinations = gameHolder.mHasReverseCombinations;

		mDoubleSettingsFile = gameHolder.mDoubleSettingsFile;
		mDoubleGameClass = gameHolder.mDoubleGameClass;

		// As with the loading animations, the list is new but the BonusHolder objects are shared.
		mBonuses.addAll(gameHolder.mBonuses);

		mInfoSceneHolder = gameHolder.mInfoSceneHolder;

		// The map itself is shared, so animations created or disposed through one holder are
		// visible to every copy.
		mSlotAnimationList = gameHolder.mSlotAnimationList;
	}

	/**
	 * Builds a holder from a local summary XML; IOException from parsing is passed on to the
	 * caller.
	 */
	public GameHolder(File xmlFile) throws IOException {
		loadLocalData(xmlFile);
	}

	/**
	 * Reads only the summary tags (game, fun-icon, loading, loadingAnimation); the full game
	 * description is read later by load().
	 */
	public void loadLocalData(File xmlFile) throws IOException {
		final LevelLoader levelLoader = new LevelLoader();

		levelLoader.registerEntityLoader("game", new IEntityLoader() {
			@Override
			public void onLoadEntity(final String entityName,
					final Attributes attributes) {
				// A missing descVersion defaults to 1, while version, minAppVersion and minLevel
				// default to 0.
				mDescriptionVersion = SAXUtils.getIntAttribute(attributes,
						"descVersion", 1);
				mId = SAXUtils.getAttribute(attributes, "id", "");
				mName = SAXUtils.getAttribute(attributes, "name", "");
				mVersion = SAXUtils.getIntAttribute(attributes, "version", 0);
				mMinAppVersion = SAXUtils.getIntAttribute(attributes,
						"minAppVersion", 0);
				mMinLevel = SAXUtils.getIntAttribute(attributes, "minLevel", 0);
				mIsDebug = SAXUtils.getBooleanAttribute(attributes, "isDebug",
						false);
				mComingSoon = SAXUtils.getBooleanAttribute(attributes,
						"comingSoon", false);
				mNewSlot = SAXUtils.getBooleanAttribute(attributes, "newSlot",
						false);
				mGameType = SAXUtils.getAttribute(attributes, "gameType", "");

				// mPath is derived from mId here, so the "game" tag must come before the loading
				// tags, whose handlers call getPath. Clearing mSlotInfo marks the holder as local,
				// which makes checkLevel pick Local rather than Remote.
				mPath = GameManager.getInstance().getGamePath(mId);
				mSlotInfo = null;
			}
		});

		// Registered with an array of tag names, so the handler checks entityName before assigning
		// the icon.
		levelLoader.registerEntityLoader(new String[] { "fun-icon" },
				new IEntityLoader() {
					@Override
					public void onLoadEntity(final String entityName,
							final Attributes attributes) {
						TiledTextureHolder textureHolder = new TiledTextureHolder(
								attributes, mPath,
								"name", true);

						if (entityName.equals("fun-icon")) {
							mIconTexture = textureHolder;
						}
					}
				});

		levelLoader.registerEntityLoader("loading", new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes attributes) {
				// getPath("loading") yields the game folder plus "loading" and a trailing
				// separator, and the background file is resolved there.
				String loaderPath = getPath("loading");
				mLoadingTexture = new TextureHolder(attributes, loaderPath,
						"background", true);
				mLoadingLinesCoordinate = new Coordinate(attributes, "lineX",
						"lineY");
			}
		});

		// Each "loadingAnimation" tag adds one holder; several tags build a list whose last entry
		// wins in attachLoadingAnimations.
		levelLoader.registerEntityLoader("loadingAnimation",
				new IEntityLoader() {
					@Override
					public void onLoadEntity(String entityName,
							Attributes attributes) {
						String loaderPath = getPath("loading");
						TiledTextureHolder textureHolder = new TiledTextureHolder(
								attributes, loaderPath, "file", true);
						mLoadingAnimations.add(textureHolder);
					}
				});

		// Swallows every tag without its own loader, so a summary file can contain the full
		// description tags as well.
		levelLoader.setDefaultEntityLoader(new IEntityLoader() {
			@Override
			public void onLoadEntity(String entityName, Attributes attributes) {
			}
		});

		levelLoader.loadLevelFromStream(new FileInputStream(xmlFile));
		// Reached only when parsing did not throw, so a failed parse leaves mState and mIsUpdated
		// as they were.
		mState = State.Local;
		mIsUpdated = false;
	}

	/**
	 * Posts the icon reload to the UI thread and returns true at once without waiting for it. The
	 * reload is skipped in the fun version or when there is no icon. On any exception the icon
	 * file is deleted from disk.
	 */
	public boolean preload(final BaseActivity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!SessionData.getInstance().isFunVersion()
							&& mIconTexture != null) {
						mIconTexture.reload(activity.getTextureManager());
					}
				} catch (Exception e) {
					LogUtil.w(
							this,
							MessageFormat.format(
									"Game: {0}, unable to reload real icon!",
									getId()), e);
					new File(mIconTexture.getFileName()).delete();
				}
			}
		});
		return true;
	}

	/**
	 * Synchronous version of preload. It returns null in the fun version, when there is no icon,
	 * or when the reload throws IllegalArgumentException, which also deletes the icon file. Other
	 * exceptions reach the caller.
	 */
	public ITiledTextureRegion forcePreload(BaseActivity activity) {
		ITiledTextureRegion texture = null;
		try {
			if (!SessionData.getInstance().isFunVersion()) {
				if (mIconTexture != null) {
					mIconTexture.reload(activity.getTextureManager());
					texture = mIconTexture.getTexture();
				}
			}
		} catch (IllegalArgumentException e) {
			texture = null;
			LogUtil.w(this, MessageFormat.format(
					"Game: {0}, unable to reload real icon!", getId()), e);
			new File(mIconTexture.getFileName()).delete();
		}
		return texture;
	}

	/**
	 * Requires the Local state. load() runs once and logs IOException instead of throwing, so the
	 * second isLoaded check turns a failed load into a RuntimeException before reload touches
	 * holders that would still be null.
	 */
	public void refresh(BaseActivity activity, LoadingActivity.IProgressCallback callback) {
		if (!getState().equals(State.Local)) {
			throw new RuntimeException(MessageFormat.format(
					"Wrong game holder state: [{0}]", getState()));
		}

		if (!isLoaded()) {
			load();
		}
		if (!isLoaded()) {
			throw new RuntimeException(MessageFormat.format(
					"Game description not loaded: [{0}]", mPath));
		}

		reload(activity, callback);
	}

	/**
	 * The handlers depend on tag order in description.xml. "rollsarea" must come before roll,
	 * elements and line; "elements" before element, animation and combination; "lines" before
	 * line, indicators, examples and borders; and "info" before pages, numbers, label and
	 * touchArea. Otherwise the referenced holder is still null.
	 */
	private void load() {
		try {
			final LevelLoader levelLoader = new LevelLoader();
			levelLoader.registerEntityLoader("field", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mFieldDimensions = new Dimensions(attributes);
				}
			});

			levelLoader.registerEntityLoader("spin", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mSpinBlur = SAXUtils.getBooleanAttribute(attributes,
							"blur", false);
					mSpinSpeed = SAXUtils.getFloatAttribute(attributes,
							"speed", 0.5f);
					mSpinTimerRate = SAXUtils.getFloatAttribute(attributes,
							"timerRate", 0.05f);
					mSpinKnockback = SAXUtils.getBooleanAttribute(attributes,
							"knockback", false);
					mSpinDelay = SAXUtils.getIntAttribute(attributes, "delay",
							0);
				}
			});

			levelLoader.registerEntityLoader("rollsarea", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mRollsAreaHolder = new RollsAreaHolder(attributes);
				}
			});

			levelLoader.registerEntityLoader("roll", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					// Adds a reel to the area created by the preceding "rollsarea" tag.
					mRollsAreaHolder.addRoll(attributes);
				}
			});

			levelLoader.registerEntityLoader("elements", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					// The elements holder receives the reel count so per-element data can be sized
					// to it, which is why "rollsarea" and its rolls must be read first.
					mElementsHolder = new ElementsHolder(getPath("elements"),
							attributes, mRollsAreaHolder.getRollsCount());
				}
			});
			levelLoader.registerEntityLoader("element", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mElementsHolder.addElement(attributes);
				}
			});
			// Registered as a no-op so that this container tag is explicitly ignored; its
			// "animation" children do the work.
			levelLoader.registerEntityLoader("animations", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
				}
			});

			levelLoader.registerEntityLoader("animation", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mElementsHolder.addAnimation(attributes);
				}
			});

			levelLoader.registerEntityLoader("lines", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					mLinesHolder = new LinesHolder(attributes);
				}
			});
			levelLoader.registerEntityLoader("line", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					// Each line gets the reel count and the "lines" subfolder of the game path.
					mLinesHolder.addLine(getPath("lines"),
							mRollsAreaHolder.getRollsCount(), attributes);
				}
			});

			levelLoader.registerEntityLoader("indicators", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mLinesHolder.loadIndicatorsInfo(attributes);
				}
			});
			levelLoader.registerEntityLoader("indicator", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mLinesHolder.addIndicator(getPath("lines/indicators"),
							attributes);
				}
			});
			levelLoader.registerEntityLoader("examples", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mLinesHolder.loadExamplesInfo(attributes);
				}
			});
			levelLoader.registerEntityLoader("example", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mLinesHolder.addExample(getPath("lines/examples"),
							attributes);
				}
			});
			levelLoader.registerEntityLoader("borders", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mLinesHolder.loadBordersInfo(getPath("lines/borders"),
							attributes);
				}
			});

			levelLoader.registerEntityLoader("texture", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					TextureHolder textureHolder = new TextureHolder(attributes,
							getPath(null), "file", true);
					mTextures.add(textureHolder);
				}
			});

			levelLoader.registerEntityLoader("datasource", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					// Defaults to null rather than "", so callers can tell that no datasource tag
					// was present.
					mDataSourceClassName = SAXUtils.getAttribute(attributes,
							"class", null);
				}
			});
			levelLoader.registerEntityLoader("combinations",
					new IEntityLoader() {
						@Override
						public void onLoadEntity(String entityName,
								Attributes attributes) {
							mHasReverseCombinations = SAXUtils
									.getBooleanAttribute(attributes,
											"hasReverse", false);
						}
					});
			levelLoader.registerEntityLoader("combination",
					new IEntityLoader() {
						@Override
						public void onLoadEntity(String entityName,
								Attributes attributes) {
							// A missing "element" attribute gives -1, so the tag is skipped, as is
							// any index beyond the element count. For example, with 8 elements
							// only indexes 0 to 7 are used. Parse errors for a single combination
							// are logged and the rest of the file continues.
							int elementIndex = SAXUtils.getIntAttribute(
									attributes, "element", -1);
							if (elementIndex >= 0
									&& elementIndex < mElementsHolder
											.getCount()) {
								try {
									mElementsHolder.getElement(elementIndex)
											.loadAdditionalInfo(
													mRollsAreaHolder
															.getRollsCount(),
													attributes);
								} catch (Exception e) {
									LogUtil.e(this,
											"Error reading additional element info",
											e);
								}
							}
						}
					});

			levelLoader.registerEntityLoader("double", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mDoubleSettingsFile = SAXUtils.getAttribute(attributes,
							"settings", "");
					mDoubleGameClass = SAXUtils.getAttribute(attributes,
							"class", "");
				}
			});
			levelLoader.registerEntityLoader("info", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mInfoSceneHolder = new InfoSceneHolder(attributes,
							getPath("info"));
				}
			});
			levelLoader.registerEntityLoader("pages", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mInfoSceneHolder.loadPages(attributes);
				}
			});
			levelLoader.registerEntityLoader("numbers", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mInfoSceneHolder.loadNumbers(attributes);
				}
			});
			levelLoader.registerEntityLoader("label", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mInfoSceneHolder.loadLabel(attributes);
				}
			});
			levelLoader.registerEntityLoader("touchArea", new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName,
						Attributes attributes) {
					mInfoSceneHolder.loadTouchArea(attributes);
				}
			});

			levelLoader.registerEntityLoader("bonus", new IEntityLoader() {
				@Override
				public void onLoadEntity(final String entityName,
						final Attributes attributes) {
					try {
						// A bonus whose attributes fail to parse is logged and left out, and the
						// rest of the description still loads.
						BonusHolder bonusHolder = new BonusHolder(attributes);
						mBonuses.add(bonusHolder);
					} catch (Exception e) {
						LogUtil.e(this, e);
					}
				}
			});

			levelLoader.registerEntityLoader("customTexture",
					new IEntityLoader() {
						@Override
						public void onLoadEntity(final String entityName,
								final Attributes attributes) {
							String textureName = SAXUtils.getAttribute(
									attributes, "name", "");
							TextureHolder textureHolder = new TextureHolder(
									attributes, getPath("custom"), "file", true);
							// Files are resolved under the "custom" subfolder of the game path.
							mCustomTextures.put(textureName, textureHolder);
						}
					});

			levelLoader.setDefaultEntityLoader(new IEntityLoader() {
				@Override
				public void onLoadEntity(String entityName, Attributes attributes) {
				}
			});

			// Parsing fills the fields through the handlers above; an IOException here or from
			// AnimationLoader skips setting mIsLoaded.
			levelLoader.loadLevelFromStream(new FileInputStream(new File(
					mPath, "description.xml")));

			AnimationLoader.loadAnimation(new File(mPath));

			mIsLoaded = true;
		} catch (IOException e) {
			LogUtil.e(this, MessageFormat.format("Error loading settings from {0}", mPath), e);
		}
	}

	/**
	 * Создаёт анимации выигрыша для всех элементов, деля шаг прогресса
	 * поровну между элементами
	 */
	private void createAnimations(final BaseActivity gameActivity,
			LoadingActivity.IProgressCallback callback, int countFull) throws IOException {

		// The countFull budget is split evenly over elements by integer division. For example, 100
		// over 7 elements reports 14 per element, 98 in total. The elements count must be above
		// zero, or the division throws ArithmeticException.
		final ComponentFactory factory = gameActivity.getComponentFactory();

		final int elementsCount = getElementsHolder().getCount();
		final int stepCount = countFull / elementsCount;
		for (int i = 0; i < elementsCount; i++) {
			ElementHolder element = getElementsHolder().getElement(i);
			try {
				String animationName = element
						.getAnimationName("win");
				if (animationName != null) {
					// Animations are stored by name, not by element, so elements that share a win
					// or bonusWin animation name share one entry in the map.
					SlotAnimation animation = factory.createAnimation(0, 0,
							getId(), animationName);
					mSlotAnimationList.put(animationName, animation);
				}
				animationName = element
						.getAnimationName("bonusWin");
				if (animationName != null) {
					SlotAnimation animation = factory.createAnimation(0, 0,
							getId(), animationName);
					mSlotAnimationList.put(animationName, animation);
				}
			} catch (AnimationNotFoundException e) {
				LogUtil.e(this, e);
			}
			callback.onStep(stepCount, "Created animation " + i);
		}
	}

	/**
	 * Copies the server fields but leaves mState alone. Setting mSlotInfo to a non-null value
	 * later makes checkLevel choose Remote instead of Local.
	 */
	private void loadRemoteInfo(Context context, SlotInfo slotInfo) {
		mId = slotInfo.getId();
		mPath = GameManager.getInstance().getGamePath(mId);
		mDescriptionVersion = slotInfo.getDescriptionVersion();
		mName = slotInfo.getName();
		mVersion = slotInfo.getVersion();
		mMinAppVersion = slotInfo.getMinAppVersion();
		mMinLevel = slotInfo.getMinLevel();
		mIsDebug = slotInfo.isDebug();
		mComingSoon = slotInfo.isComingSoon();
		mNewSlot = slotInfo.isNewSlot();

		// The icon holder comes from the server info; the meaning of the true flag belongs to
		// SlotInfo.getHolder.
		mIconTexture = slotInfo.getHolder(context, true);
		mGameType = slotInfo.getGameType();
		mSlotInfo = slotInfo;
	}

	/**
	 * Reloads every texture holder first, giving the lines holder a progress budget of 500 and
	 * reporting 100 more afterwards. It then disposes and clears the old animations before
	 * creating new ones with a final budget of 100.
	 */
	private void reload(BaseActivity activity, LoadingActivity.IProgressCallback callback) {
		TextureManager textureManager = activity.getTextureManager();

		// No null check here, unlike unload; this relies on description.xml having defined
		// elements and lines.
		mElementsHolder.reload(textureManager);
		mLinesHolder.reload(textureManager, callback, 500);
		if (mInfoSceneHolder != null) {
			mInfoSceneHolder.reload(textureManager);
		}
		for (TextureHolder textureHolder : mTextures) {
			textureHolder.reload(textureManager);
		}
		for (TextureHolder textureHolder : mCustomTextures.values()) {
			textureHolder.reload(textureManager);
		}

		callback.onStep(100, "Reloaded textures");

		// Each old animation is disposed before the map is cleared, because clearing alone would
		// drop the references without disposing them. Already disposed ones are skipped.
		for (SlotAnimation slotAnimation : mSlotAnimationList.values()) {
			if (!slotAnimation.isDisposed()) {
				slotAnimation.dispose();
			}
		}
		mSlotAnimationList.clear();

		try {
			createAnimations(activity, callback, 100);
		} catch (IOException e) {
			LogUtil.e(this, e);
		}
	}

	/**
	 * Each sub-holder is null-checked because unload may run on a holder that was never loaded;
	 * the icon texture is not unloaded here.
	 */
	public void unload() {
		if (mElementsHolder != null) {
			mElementsHolder.unload();
		}
		if (mLinesHolder != null) {
			mLinesHolder.unload();
		}
		if (mInfoSceneHolder != null) {
			mInfoSceneHolder.unload();
		}
		for (TextureHolder textureHolder : mTextures) {
			textureHolder.unload();
		}
		for (TextureHolder textureHolder : mCustomTextures.values()) {
			textureHolder.unload();
		}
		if (mLoadingTexture != null) {
			mLoadingTexture.unload();
		}

		for (TiledTextureHolder iTextureRegion : mLoadingAnimations) {
			iTextureRegion.unload();
		}
	}

	/**
	 * Synchronized together with getState so that state changes made from other threads are seen
	 * by readers.
	 */
	public synchronized void setState(State state) {
		mState = state;
	}

	/**
	 * The game is unlocked when it is a debug game, when this is not the fun version, or when the
	 * level reaches minLevel. For example, in the fun version with minLevel 5, level 3 gives
	 * Locked and level 5 gives Local, or Remote if server info is attached. Any earlier state,
	 * including download states, is overwritten.
	 */
	public void checkLevel(int currentLevel) {
		LogUtil.d(this, MessageFormat.format("{0} checking level: {1}, {2}",
				mId, currentLevel, mMinLevel));
		if ((mIsDebug)
				|| (!SessionData.getInstance().isFunVersion()
						|| (currentLevel >= mMinLevel))) {
			setState(mSlotInfo == null ? State.Local : State.Remote);
		} else {
			setState(State.Locked);
		}
	}

	/**
	 * A higher server version marks the holder as updated. Because loadRemoteInfo then sets
	 * mSlotInfo and mVersion, checkLevel always ends in Remote or Locked, and a repeated call with
	 * the same info no longer counts as newer. For example, local 3 and server 4 gives updated and
	 * Remote unless the game is locked.
	 */
	public void setSlotInfo(Context context, SlotInfo slotInfo, int currentLevel) {
		if (slotInfo.getVersion() > mVersion) {
			setState(State.Remote);
			mIsUpdated = true;
		}
		loadRemoteInfo(context, slotInfo);
		checkLevel(currentLevel);
	}

	public boolean isUpdated() {
		return mIsUpdated;
	}

	public synchronized State getState() {
		return mState;
	}

	public int getDescriptionVersion() {
		return mDescriptionVersion;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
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

	public boolean isDebug() {
		return mIsDebug;
	}

	public boolean isComingSoon() {
		return mComingSoon;
	}

	public boolean isNewSlot() {
		return mNewSlot;
	}

	public boolean isForFun() {
		return (mGameType != null)
				&& (mGameType.equals("fun") || mGameType.equals("both"));
	}

	public boolean isForReal() {
		return (mGameType != null)
				&& (mGameType.equals("real") || mGameType.equals("both"));
	}

	public SlotInfo getSlotInfo() {
		return mSlotInfo;
	}

	/**
	 * Joins the game folder, the optional name and separators. For example, with mPath "/g/x" and
	 * "/" as the separator, "lines/borders" gives "/g/x/lines/borders/" and null gives "/g/x/".
	 */
	public String getPath(String name) {
		StringBuilder sb = new StringBuilder(mPath)
				.append(File.separator);
		if (name != null) {
			sb.append(name).append(File.separator);
		}
		return sb.toString();
	}

	/**
	 * Returns a copy, so callers can load it independently of the stored icon; asset-backed copies
	 * also receive the context's AssetManager.
	 */
	public TiledTextureHolder getIconHolder(Context context) {
		TiledTextureHolder holder = mIconTexture.copy();
		if (holder instanceof AssetTiledTextureHolder) {
			((AssetTiledTextureHolder) holder).setAssetManager(context
					.getAssets());
		}
		return holder;
	}

	/**
	 * Falls back to a synchronous forcePreload when the region is not loaded yet, and can still
	 * return null.
	 */
	public ITiledTextureRegion getIconTexture(BaseActivity activity) {
		ITiledTextureRegion textureRegion = mIconTexture.getTexture();

		if (textureRegion == null) {
			textureRegion = forcePreload(activity);
		}
		return textureRegion;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public TextureHolder getLoadingBackground() {
		return mLoadingTexture;
	}

	public Coordinate getLoadingLinesCoordinate() {
		return mLoadingLinesCoordinate;
	}

	/**
	 * Uses only the last loading animation and needs at least one, plus the coordinate from the
	 * "loading" tag. The sprite is placed 10 pixels above the lines and centred on x = 400. For
	 * example, a width of 120 gives x = 340.
	 */
	public void attachLoadingAnimations(BaseActivity activity, IEntity scene) {
		TiledTextureHolder loadingAnimationHolder = mLoadingAnimations
				.get(mLoadingAnimations.size() - 1);

		loadingAnimationHolder.reload(activity.getTextureManager());

		Coordinate coordinate = loadingAnimationHolder.getCoordinate();

		coordinate.setY(mLoadingLinesCoordinate.getY()
				- loadingAnimationHolder.getHeight() - 10);
		coordinate.setX(400 - loadingAnimationHolder.getWidth() / 2f);

		AnimatedSprite animatedSprite = loadingAnimationHolder.getSprite(
				coordinate, activity.getVertexBufferObjectManager());

		animatedSprite.animate(loadingAnimationHolder.getDelay());

		scene.attachChild(animatedSprite);
	}

	@Override
	public String toString() {
		return MessageFormat.format(
				"Id: {0}, name: {1}, version: {2}, minLevel: {3}", getId(),
				getName(), getVersion(), getMinLevel());
	}

	public String getDataSourceClassName() {
		return mDataSourceClassName;
	}

	public ISlotsDataSource getDataSource() {
		return mDataSource;
	}

	public void setDataSource(ISlotsDataSource value) {
		mDataSource = value;
	}

	public Dimensions getFieldDimensions() {
		return mFieldDimensions;
	}

	public RollsAreaHolder getRollsAreaHolder() {
		return mRollsAreaHolder;
	}
	
	/**
	 * Needs the elements holder built by load().
	 */
	public int getElementsCount() {
		return mElementsHolder.getCount();
	}

	public float getSpinSpeed() {
		return mSpinSpeed;
	}

	public float getSpinTimerRate() {
		return mSpinTimerRate;
	}

	public boolean isSpinBlur() {
		return mSpinBlur;
	}

	public boolean isSpinKnockback() {
		return mSpinKnockback;
	}

	public int getSpinDelay() {
		return mSpinDelay;
	}

	public ElementsHolder getElementsHolder() {
		return mElementsHolder;
	}

	public ITextureRegion getElementPart(int elementIndex,
			float percentWidthMin, float percentHeightMin, float percentHeight) {
		return mElementsHolder.getElementPart(elementIndex, percentWidthMin,
				percentHeightMin, percentHeight);
	}

	public List<TextureHolder> getTextures() {
		return mTextures;
	}

	/**
	 * Returns null when the element has no animation of that type or when that animation was not
	 * created.
	 */
	public SlotAnimation getAnimation(int elementIndex, String animationType) {
		ElementHolder elementHolder = mElementsHolder.getElement(elementIndex);
		return mSlotAnimationList.get(elementHolder
				.getAnimationName(animationType));
	}

	public boolean hasReverseCombinations() {
		return mHasReverseCombinations;
	}

	// Является ли элемент wild
	public boolean isElementWild(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).isWild();
	}

	// Является ли элемент special
	public boolean isElementSpecial(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).isSpecial();
	}

	// Является ли элемент scatter
	public boolean isElementScatter(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).isScatter();
	}

	public boolean isElementTrigger(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).isTrigger();
	}

	public String getElementSpecialHandlerClassName(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).getHandlerClassName();
	}

	public String getElementSpecialName(int elementIndex) {
		return mElementsHolder.getElement(elementIndex).getSpecialName();
	}

	/**
	 * Returns 0 unless clampSize is between 1 and the reel count and the element index is valid.
	 * For example, with 5 reels a clampSize of 6 gives 0, while 3 asks the element for its prize
	 * for three.
	 */
	public int getPrize(int elementIndex, int clampSize) {
		int prize = 0;
		if (clampSize > 0 && elementIndex >= 0
				&& elementIndex < mElementsHolder.getCount()) {
			ElementHolder element = mElementsHolder.getElement(elementIndex);
			if (element != null && clampSize <= mRollsAreaHolder.getRollsCount()) {
				prize = element.getPrize(clampSize);
			}
		}
		return prize;
	}

	public LinesHolder getLinesHolder() {
		return mLinesHolder;
	}

	public String getDoubleGameClass() {
		return mDoubleGameClass;
	}

	public String getDoubleSettingsFile() {
		return mDoubleSettingsFile;
	}

	public List<BonusHolder> getBonuses() {
		return mBonuses;
	}

	/**
	 * Returns the first bonus with a matching keyword in file order, or null. Bonuses with no
	 * keyword attribute have "" and so match an empty keyword.
	 */
	public BonusHolder getBonusHolder(String keyword) {
		for (BonusHolder h : mBonuses) {
			if (h.getKeyword().equals(keyword)) {
				return h;
			}
		}
		return null;
	}

	public InfoSceneHolder getInfoSceneHolder() {
		return mInfoSceneHolder;
	}

	/**
	 * Only the elements holder is duplicated through its own copy(); everything else follows the
	 * sharing rules of the private constructor.
	 */
	public GameHolder copy() {
		ElementsHolder elementsHolder = mElementsHolder.copy();
		return copy(elementsHolder);
	}

	/**
	 * Lets the caller supply the elements holder that the copy will use, without copying it.
	 */
	public GameHolder copy(ElementsHolder elementsHolder) {
		GameHolder gameHolder = new GameHolder(this);
		gameHolder.mElementsHolder = elementsHolder;
		return gameHolder;
	}

	public void setElementsHolder(ElementsHolder elementsHolder) {
		this.mElementsHolder = elementsHolder;
	}

	/**
	 * Returns null when no customTexture tag used that name.
	 */
	public TextureHolder getCustomTexture(String textureName) {
		return mCustomTextures.get(textureName);
	}

	/**
	 * Creates only the win and bonusWin animations whose names are not in the map yet. It reports
	 * no progress and disposes nothing, and IO or missing-animation errors for one element are
	 * logged without stopping the loop.
	 */
	public void updateAnimations(BaseActivity gameActivity) {
		final ComponentFactory factory = gameActivity.getComponentFactory();
		final int elementsCount = getElementsHolder().getCount();
		for (int i = 0; i < elementsCount; i++) {
			ElementHolder element = getElementsHolder().getElement(i);
			try {
				String animationName = element
						.getAnimationName("win");
				if (animationName != null && !mSlotAnimationList.containsKey(animationName)) {
					SlotAnimation animation = factory.createAnimation(0, 0,
							getId(), animationName);
					mSlotAnimationList.put(animationName, animation);
				}
				animationName = element
						.getAnimationName("bonusWin");
				if (animationName != null && !mSlotAnimationList.containsKey(animationName)) {
					SlotAnimation animation = factory.createAnimation(0, 0,
							getId(), animationName);
					mSlotAnimationList.put(animationName, animation);
				}
			} catch (IOException e) {
				LogUtil.e(this, e);
			} catch (AnimationNotFoundException e) {
				LogUtil.e(this, e);
			}
		}
	}

	/**
	 * Values from one "bonus" tag; string attributes default to "" and order to 0.
	 */
	public static class BonusHolder {
		private final Set<Integer> mElements = new HashSet<Integer>();
		private final String mKeyWord;
		private final String mSettingsFile;
		private final String mGameClass;
		private final int mOrder;
		private final String mSound;

		public BonusHolder(Attributes attributes) throws Exception {
			// Stored as a set, so repeated element indexes in the attribute collapse into one;
			// exceptions from StringUtil propagate to the bonus handler, which logs them.
			mElements.addAll(StringUtil.getIntArrayAttribute(attributes,
					"elements", -1));
			mKeyWord = SAXUtils.getAttribute(attributes, "keyword", "");
			mSettingsFile = SAXUtils.getAttribute(attributes, "settings", "");
			mGameClass = SAXUtils.getAttribute(attributes, "class", "");
			mOrder = SAXUtils.getIntAttribute(attributes, "order", 0);
			mSound = SAXUtils.getAttribute(attributes, "sound", "");
		}

		public Set<Integer> getElements() {
			return mElements;
		}

		public String getKeyword() {
			return mKeyWord;
		}

		public String getSettingsFile() {
			return mSettingsFile;
		}

		public String getGameClass() {
			return mGameClass;
		}

		public int getOrder() {
			return mOrder;
		}

		public String getSound() {
			return mSound;
		}
	}
}
