/*
 * Base for a mini-game that runs as an entity on top of a slot scene. `load` builds a
 * `LevelLoader` that fills name-keyed sprite and animation maps and registers sounds, then lets
 * the subclass parse its settings. `show` binds the scene, listener and data source, attaches the
 * game under a parent and calls `prepare`. The image helpers create one texture atlas per sprite
 * and record it so `hide` can unload them. `blockScreen` and `unblockScreen` toggle a
 * touch-blocking child scene; the timed close and `onFail` both end by unblocking, and calls
 * touching `mScene` or `mOnGameListener` need `show` to have run first.
 */
package com.core.games.shared;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.holders.TiledTextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.level.LevelLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnGameListener;
import com.core.games.listeners.OnServerResponseListener;
import com.core.games.shared.entities.SpriteAnimation;
import com.core.games.shared.entities.SpriteAnimationList;
import com.core.games.shared.entities.SpriteInfo;
import com.core.games.shared.entities.SpriteInfoList;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public abstract class Game extends Entity implements OnServerResponseListener {

    /**
     * Static, so one generator is shared by every game instance; it picks random entries from
     * sprite info and animation lists.
     */
    protected static final Random mRandom = new Random();

    protected SlotActivity mActivity;
    protected GameHolder mGameHolder;
    protected OnGameListener mOnGameListener;
    /**
     * Set once a block is requested, even when the scene already had a child scene and no blocker
     * was added; `unblockScreen` then clears whatever child scene is present.
     */
    protected boolean mBlockScreen;
    protected IEntity mParent;
    protected Scene mScene;
    protected TextureHolder mBackground;
    /**
     * Sub-path handed to `getCurrentPath` by the texture loaders; nothing in this class assigns
     * it, so it is null here unless set elsewhere.
     */
    protected String mPath;

    /**
     * Every atlas made by `createImage`, `createAndShowImage` and `createAndShowButton` is added
     * here so that `hide` can unload it.
     */
    private final List<BitmapTextureAtlas> mAtlases = new ArrayList<>();
    /**
     * These four maps are filled while `load` parses the level file and are read by name
     * afterwards; a repeated name overwrites the earlier entry.
     */
    private final Map<String, SpriteInfo> mSpriteInfos = new HashMap<>();
    private final Map<String, SpriteInfoList> mSpriteInfoLists = new HashMap<>();
    private final Map<String, SpriteAnimation> mSpriteAnimations = new HashMap<>();
    private final Map<String, SpriteAnimationList> mSpriteAnimationLists = new HashMap<>();

    /**
     * Must follow `load`, since the sprite and animation maps it relies on are filled there;
     * `prepare` runs last, once the data source is set up and the game is attached.
     */
    public void show(Scene scene, IEntity parent, ISlotsDataSource dataSource, SlotActivity activity, OnGameListener onGameListener) {

        mScene = scene;
        mParent = parent;
        mActivity = activity;
        mOnGameListener = onGameListener;

        final IAdditionGamesDataSource gameDataSource = getDataSource();

        // The source is reset before the new prize and listener are set, so nothing from a
        // previous round survives.
        gameDataSource.reset();
        gameDataSource.setInitialPrize(dataSource.getTotalPrize());
        // Registering this object means data source failures reach `onFail`, which lifts any
        // screen block.
        gameDataSource.setServerResponseListener(this);
        gameDataSource.initDataSource(dataSource);

        // Attaching before `prepare` lets subclass setup add children to a game that is already in
        // the scene tree.
        mParent.attachChild(this);

        prepare();
    }

    /**
     * True only while attached and visible; `hide` neither detaches nor hides the entity, so this
     * can still return true after `hide`.
     */
    public boolean isShown() {

        return (hasParent() && isVisible());
    }

    /**
     * Stores the activity and its game holder, then registers the subclass loaders followed by the
     * built-in tag handlers, and finally hands the loader to `loadSettings`, which does the parse.
     */
    public void load(SlotActivity slotActivity) {

        mActivity = slotActivity;
        mGameHolder = mActivity.getGameHolder();

        try {

            final GameManager gameManager = GameManager.getInstance();
            // The loader is rooted at `getCurrentPath(null)`, while sound files below are resolved
            // against `getCurrentPath("bonus")`.
            final LevelLoader loader = new LevelLoader(gameManager.getCurrentPath(null));

            // Subclass loaders are registered before the built-in tags; the names come from each
            // holder.
            for(EntityLoaderHolder holder : getLoaderList()) {

                loader.registerEntityLoader(holder.getNames(), holder.getLoader());
            }

            loader.registerEntityLoader("spriteInfo", new IEntityLoader() {

                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                    loadSpriteInfo(attributes);
                }
            });

            loader.registerEntityLoader("spriteInfoList", new IEntityLoader() {

                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                    loadSpriteInfoList(attributes);
                }
            });

            loader.registerEntityLoader("spriteAnimation", new IEntityLoader() {

                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                    loadSpriteAnimation(attributes);
                }
            });

            loader.registerEntityLoader("spriteAnimationList", new IEntityLoader() {

                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                    loadSpriteAnimationList(attributes);
                }
            });

            loader.registerEntityLoader("sound", new IEntityLoader() {

                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                    // The same name is passed as both event name and sound name, so sounds are
                    // later triggered by this name.
                    final String name = SAXUtils.getAttribute(attributes, "name", "");

                    final String fileName = SAXUtils.getAttribute(attributes, "file", "");
                    // Joins the bonus directory, the platform separator and the file name; with
                    // '/' as separator, a bonus path "games/a/bonus" and file "win.ogg" give
                    // "games/a/bonus/win.ogg".
                    final String filePath = MessageFormat.format(
                            "{0}{1}{2}",
                            gameManager.getCurrentPath("bonus"),
                            File.separator,
                            fileName
                    );

                    slotActivity.getSoundHolder().registerSoundForEvent(slotActivity.getSoundManager(), name, name, filePath);
                }
            });

            // A no-op default so tags without a registered loader are passed over instead of being
            // handled elsewhere.
            loader.setDefaultEntityLoader(new IEntityLoader() {
                @Override
                public void onLoadEntity(String s, Attributes attributes) {

                }
            });

            // The subclass performs the actual read with the loader configured above; any
            // `IOException` it throws lands in the catch below.
            loadSettings(slotActivity, loader);
        }
        catch (IOException e) {

            // `mOnGameListener` is only set in `show`, so on a first `load` before any `show` the
            // error is just logged.
            if(mOnGameListener != null)
                mOnGameListener.onFail(e);
            else
                LogUtil.e(this, e);
        }
    }

    /**
     * Unloads and empties every recorded atlas, then clears the list so a second call does
     * nothing; sprites built on those textures stay attached.
     */
    public void hide() {

        for(BitmapTextureAtlas atlas : mAtlases) {

            atlas.unload();
            atlas.clearTextureAtlasSources();
        }

        mAtlases.clear();
    }

    public abstract IAdditionGamesDataSource getDataSource();
    public abstract void reload(SlotActivity activity);

    /**
     * `timespan` is in seconds; the `TimerHandler` is not auto-resetting, so it fires once, and
     * only while this entity is being updated in a running scene.
     */
    public void scheduleClose(final boolean isWin, final float timespan) {

        registerUpdateHandler(new TimerHandler(timespan, new ITimerCallback() {

            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

                // The close is reported before the block is lifted; `show` must have set
                // `mOnGameListener` or this throws.
                mOnGameListener.onClose(isWin, Game.this);
                unblockScreen();
            }
        }));
    }

    /**
     * Returns null for a name that was not loaded, as do the three lookups below.
     */
    public SpriteInfo getSpriteInfo(String name) {

        return mSpriteInfos.get(name);
    }

    protected SpriteInfoList getSpriteInfoList(String name) {

        return mSpriteInfoLists.get(name);
    }

    public SpriteAnimation getSpriteAnimation(String name) {

        return mSpriteAnimations.get(name);
    }

    protected SpriteAnimationList getSpriteAnimationList(String name) {

        return mSpriteAnimationLists.get(name);
    }

    /**
     * Resolves the texture against the current path for `mPath` and builds the holder from the
     * tag's attributes.
     */
    protected TextureHolder loadTexture(Attributes attributes, String fileNameAttribute) {

        final String basePath = GameManager.getInstance().getCurrentPath(mPath);

        return new TextureHolder(
                attributes,
                basePath,
                fileNameAttribute,
                true
        );
    }

    protected TextureListHolder loadTextureListWithFormat(Attributes attributes) {

        final String basePath = GameManager.getInstance().getCurrentPath(mPath);

        return new TextureListHolder(
                attributes,
                basePath,
                ""
        );
    }

    protected TiledTextureHolder loadTiledTexture(Attributes attributes, String nameAttribute) {

        final String basePath = GameManager.getInstance().getCurrentPath(mPath);

        return new TiledTextureHolder(
                attributes,
                basePath,
                nameAttribute,
                false
        );
    }

    /**
     * `mScene` is set only by `show`, so blocking before `show` fails.
     */
    public void blockScreen() {

        if(!mBlockScreen) {

            if(mScene.getChildScene() == null) {

                LogUtil.d(this, "Blocking screen...");

                // The blocker draws no background, so the game stays visible beneath it.
                final Scene blockerScene = new Scene();
                blockerScene.setBackgroundEnabled(false);
                blockerScene.setAlpha(0.5f);
                // In `setChildScene(scene, modalDraw, modalUpdate, modalTouch)` only touch is
                // modal, so the parent keeps drawing and updating but receives no touches.
                mScene.setChildScene(blockerScene, false, false, true);
            }

            // Because of the guard above, this always sets the flag to true.
            mBlockScreen = !mBlockScreen;
        }
    }

    public void unblockScreen() {

        if(mBlockScreen) {

            // Clears any child scene, not only the blocker created in `blockScreen`.
            mScene.clearChildScene();

            LogUtil.d(this, "Screen ublocked");

            // The guard makes this always set the flag back to false, so repeated calls are
            // harmless.
            mBlockScreen = !mBlockScreen;
        }
    }

    /**
     * Makes a dedicated atlas sized to the sprite info, truncating fractions (256.7 becomes 256),
     * and loads the file named by the info as a path into it at (0, 0). The sprite is placed at
     * coordinate plus shift, e.g. (100, 50) with shift (10, -5) gives (110, 45). The atlas is
     * loaded and recorded for `hide`, but the sprite is not attached.
     */
    public Sprite createImage(SpriteInfo spriteInfo, Coordinate coordinate) {

        final BitmapTextureAtlas atlas = new BitmapTextureAtlas(
                mActivity.getTextureManager(),
                (int) spriteInfo.getWidth(),
                (int) spriteInfo.getHeight(),
                TextureOptions.BILINEAR
        );

        final File file = new File(spriteInfo.getName());
        final FileBitmapTextureAtlasSource source = FileBitmapTextureAtlasSource.create(file, 0, 0);
        final ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);

        final Sprite sprite = new Sprite(
                coordinate.getX() + spriteInfo.getShiftX(),
                coordinate.getY() + spriteInfo.getShiftY(),
                region,
                mActivity.getVertexBufferObjectManager()
        );

        atlas.load();
        mAtlases.add(atlas);

        return sprite;
    }

    /**
     * Same steps as `createImage`, but also attaches the sprite to the given parent.
     */
    public Sprite createAndShowImage(SpriteInfo spriteInfo, IEntity parent, Coordinate coordinate) {

        final BitmapTextureAtlas atlas = new BitmapTextureAtlas(
                mActivity.getTextureManager(),
                (int) spriteInfo.getWidth(),
                (int) spriteInfo.getHeight(),
                TextureOptions.BILINEAR
        );

        final File file = new File(spriteInfo.getName());
        final FileBitmapTextureAtlasSource source = FileBitmapTextureAtlasSource.create(file, 0, 0);
        final ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);

        final Sprite sprite = new Sprite(
                coordinate.getX() + spriteInfo.getShiftX(),
                coordinate.getY() + spriteInfo.getShiftY(),
                region,
                mActivity.getVertexBufferObjectManager()
        );

        atlas.load();
        mAtlases.add(atlas);

        parent.attachChild(sprite);

        return sprite;
    }

    /**
     * Places the sprite at the default `Coordinate` under this game itself.
     */
    public Sprite createAndShowImage(SpriteInfo spriteInfo) {

        return createAndShowImage(spriteInfo, this, new Coordinate());
    }

    /**
     * An unknown name makes `getSpriteInfo` return null, and the following width lookup then
     * throws `NullPointerException`.
     */
    protected Sprite createAndShowImageForName(String name) {

        return createAndShowImage(getSpriteInfo(name));
    }

    /**
     * An unknown list name yields a null list and a `NullPointerException` here.
     */
    protected Sprite createAndShowRandomListImage(String name) {

        final SpriteInfoList list = getSpriteInfoList(name);

        return createAndShowImage(list.getRandomInfo(mRandom));
    }

    /**
     * Uses the same atlas-per-sprite steps as `createImage`, but builds a `ButtonSprite` and
     * attaches it to the parent.
     */
    protected ButtonSprite createAndShowButton(SpriteInfo spriteInfo, IEntity parent, Coordinate coordinate) {

        final BitmapTextureAtlas atlas = new BitmapTextureAtlas(
                mActivity.getTextureManager(),
                (int) spriteInfo.getWidth(),
                (int) spriteInfo.getHeight(),
                TextureOptions.BILINEAR
        );

        final File file = new File(spriteInfo.getName());
        final FileBitmapTextureAtlasSource source = FileBitmapTextureAtlasSource.create(file, 0, 0);
        final ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas, source, 0, 0);

        final ButtonSprite sprite = new ButtonSprite(
                coordinate.getX() + spriteInfo.getShiftX(),
                coordinate.getY() + spriteInfo.getShiftY(),
                region,
                mActivity.getVertexBufferObjectManager()
        );

        atlas.load();
        mAtlases.add(atlas);

        parent.attachChild(sprite);

        return sprite;
    }

    /**
     * Delegates to the activity's component factory with the current game holder's id and the
     * animation name, positioned at coordinate plus shift; the result is not attached.
     */
    public SlotAnimation createAnimation(SpriteAnimation animation, Coordinate coordinate) throws AnimationNotFoundException, IOException {
        
        final ComponentFactory factory =  mActivity.getComponentFactory();
        
        return factory.createAnimation(
                coordinate.getX() + animation.getShiftX(),
                coordinate.getY() + animation.getShiftY(),
                GameManager.getInstance().getCurrentHolder().getId(),
                animation.getName()
        );
    }

    protected SlotAnimation createAnimation(SpriteAnimation animation) throws AnimationNotFoundException, IOException {

        return createAnimation(animation, new Coordinate());
    }

    protected SlotAnimation createAnimationForName(String name) throws AnimationNotFoundException, IOException {

        return createAnimation(getSpriteAnimation(name));
    }

    /**
     * Attaches before starting playback; with a null listener the animation runs without
     * callbacks.
     */
    protected void showAnimation(SlotAnimation animation, IEntity parent, AnimatedSprite.IAnimationListener listener) {

        parent.attachChild(animation);

        if(listener != null)
            animation.animate(listener);
        else
            animation.animate();
    }

    protected void showAnimation(SlotAnimation animation, AnimatedSprite.IAnimationListener listener) {

        showAnimation(animation, this, listener);
    }

    protected SlotAnimation showAnimationForName(String name, AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {

        final SlotAnimation animation = createAnimationForName(name);

        showAnimation(animation, listener);

        return animation;
    }

    /**
     * Failures go to the given listener rather than `mOnGameListener`, and the method then returns
     * null, so callers must check the result.
     */
    protected SlotAnimation showAnimationForNameOrFail(String name, final AnimatedSprite.IAnimationListener listener, OnGameListener gameListener) {

        SlotAnimation animation = null;

        try {

            animation = showAnimationForName(name, listener);
        }
        catch (AnimationNotFoundException e) {

            gameListener.onFail(e);
        }
        catch (IOException e) {

            gameListener.onFail(e);
        }

        return animation;
    }

    /**
     * An unknown list name gives a null list and a `NullPointerException`; the entry is drawn with
     * the shared `mRandom`.
     */
    protected SlotAnimation createRandomListAnimation(String name) throws AnimationNotFoundException, IOException {

        final SpriteAnimationList list = getSpriteAnimationList(name);

        return createAnimation(list.getRandomAnimation(mRandom));
    }

    protected SlotAnimation showRandomListAnimation(String name, AnimatedSprite.IAnimationListener listener) throws AnimationNotFoundException, IOException {

        final SlotAnimation animation = createRandomListAnimation(name);

        showAnimation(animation, listener);

        return animation;
    }

    /**
     * Tags with a missing or empty name are skipped; the whole attribute set is handed to
     * `SpriteInfo`.
     */
    private void loadSpriteInfo(Attributes attributes) {

        final String name = SAXUtils.getAttribute(attributes, "name", "");

        if(!StringUtil.isEmptyString(name)) {

            final SpriteInfo spriteInfo = new SpriteInfo(attributes);
            mSpriteInfos.put(name, spriteInfo);
        }
    }

    /**
     * A list whose construction throws is logged and left out, so one bad tag does not stop the
     * rest of the file from loading.
     */
    private void loadSpriteInfoList(Attributes attributes) {

        final String name = SAXUtils.getAttribute(attributes, "name", "");

        if(!StringUtil.isEmptyString(name)) {

            try {

                final SpriteInfoList spriteInfoList = new SpriteInfoList(attributes);
                mSpriteInfoLists.put(name, spriteInfoList);
            }
            catch (Exception ex) {

                LogUtil.e(this, "Error reading sprite info list", ex);
            }
        }
    }

    /**
     * Unlike the other loaders there is no name check; the entry is keyed by whatever `getName`
     * returns.
     */
    private void loadSpriteAnimation(Attributes attributes) {

        final SpriteAnimation spriteAnimation = new SpriteAnimation(attributes);
        mSpriteAnimations.put(spriteAnimation.getName(), spriteAnimation);
    }

    private void loadSpriteAnimationList(Attributes attributes) {

        final String name = SAXUtils.getAttribute(attributes, "name", "");

        if(!StringUtil.isEmptyString(name)) {

            try {

                final SpriteAnimationList spriteAnimationList = new SpriteAnimationList(attributes);
                mSpriteAnimationLists.put(name, spriteAnimationList);
            }
            catch (Exception ex) {

                LogUtil.e(this, "Error reading sprite animation list", ex);
            }
        }
    }

    /**
     * Only lifts the screen block; the failure is not forwarded to `mOnGameListener`.
     */
    @Override
    public void onFail(Throwable throwable) {

        unblockScreen();
    }

    // Template functions
    protected abstract void prepare();
    /**
     * Called by `load` before the built-in tag loaders are registered.
     */
    protected abstract List<EntityLoaderHolder> getLoaderList();
    /**
     * Receives the fully configured loader and must run the parse; any `IOException` is sent to
     * `mOnGameListener` or logged by `load`.
     */
    protected abstract void loadSettings(SlotActivity slotActivity, LevelLoader loader) throws IOException;
}
