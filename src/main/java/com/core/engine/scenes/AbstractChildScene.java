/*
 * Base for popup scenes shown over the activity's top scene. showPopup dims the screen behind a
 * wait image and attaches this scene as a child that takes updates and touches while the parent
 * keeps drawing. After 0.1 s it calls show(), which builds the layout once through getBgId and
 * fillLayout, centers mBackground and makes it visible. Buttons and scene touches report through
 * the cancel, ok and scene-touch runnables, and each is posted to the UI thread. back() detaches
 * the scene, hands any child scene of its own to the former parent and schedules cleanup of its
 * entities on the update thread.
 */
package com.core.engine.scenes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.core.R;
import com.core.engine.activities.BaseActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public abstract class AbstractChildScene extends Scene {
    /**
     * Default alpha of the black dimming rectangles; subclasses change it by overriding
     * getBlackAlpha.
     */
    public static final float BLACK_ALPHA = 0.5f;

    /**
     * Shared factory for building sprites, buttons and rectangles; it also supplies the activity
     * this scene reports to.
     */
    protected final ComponentFactory mFactory;

    // Фоновая подложка, обычно равная размеру сцены
    protected RectangularShape mBackground;
    // Код действия, которое будет выполнено при нажатии на крестик
    protected Runnable mCancelRunnable;
    // Код действия, которое будет выполнено при нажатии на сцену
    protected Runnable mSceneTouchRunnable;
    // Код действия, которое будет выполнено при нажатии на "ок"
    protected Runnable mOkRunnable;
    // Сцена и ее фон созданы
    private boolean mLayoutCreated;
    // Нужно ли исполнять mCancelRunnable при нажатии на сцену?
    private boolean mShouldCancelOnTouch = false;

    public AbstractChildScene(ComponentFactory componentUtil) {
        mLayoutCreated = false;
        mFactory = componentUtil;
        setBackgroundEnabled(false);
        // On every action-up the scene runs mSceneTouchRunnable on the UI thread if one is set;
        // returning true marks each touch as handled, even when no runnable exists.
        setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
                if (touchEvent.isActionUp() && mSceneTouchRunnable != null) {
                    mFactory.getActivity().runOnUiThread(mSceneTouchRunnable);
                }
                return true;
            }
        });
        // Binds a touch area on action down, so later move and up events of the same gesture go to
        // that area.
        setTouchAreaBindingOnActionDownEnabled(true);
    }

    // Показать дочернюю сцену
    public void showPopup() {
        // Uses the default wait image and opens the scene after the short delay.
        showPopup(R.drawable.wait_wait, true);
    }

    // Показать дочернюю сцену и указать нужно ли сразу после показа "ожидания" переходить на нее
    protected void showPopup(int resourceId, boolean showScene) {
        final BaseActivity activity = mFactory.getActivity();
        // The dim layer with the given image centered on it is a placeholder until show() builds
        // the real layout; it is skipped when the engine is missing and createBlackRect returns
        // null.
        final Rectangle bg = createBlackRect(getBlackAlpha());
        if (bg != null) {
            attachChild(bg);
            mFactory.createSprite(bg, resourceId,
                    HorizontalAlignment.Center, 0f, VerticalAlignment.Middle, 0f);
        }
        // Not modal for drawing, so the parent stays visible under the dim layer, but modal for
        // updates and touches, so only this scene reacts.
        activity.getTopScene().setChildScene(this, false, true, true);
        // With showScene false, show() is not called here and the placeholder stays attached.
        if (showScene) {
            // One-shot 0.1 s timer on this scene's own update handlers: it builds and shows the
            // scene, removes the placeholder on the update thread and unregisters itself.
            registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler timerHandler) {
                    show();
                    activity.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            ComponentFactory.clearEntity(bg);
                        }
                    }, true);
                    unregisterUpdateHandler(timerHandler);
                }
            }));
        }
    }

    // Отображает сцену полностью (вызывается из showPopup())
    protected void show() {
        BaseActivity activity = mFactory.getActivity();
        String soundEvent = getShowSoundEvent();
        if (soundEvent != null) {
            activity.getSoundHolder().playSingleEvent(soundEvent);
        }
        activity.onShowChildScene(this);
        // The layout is built on the first show only; later shows reuse it.
        createLayout();
        // Centering must follow createLayout because mBackground is assigned there or in
        // fillLayout; a subclass whose getBgId returns 0 must set mBackground itself.
        centerOnScreen(activity.getEngine().getCamera());
        // createLayout hides the background when it creates it, so it appears only after it has
        // been positioned.
        mBackground.setVisible(true);
    }

    // Скрывает сцену
    @Override
    public void back() {
        BaseActivity activity = mFactory.getActivity();
        String soundEvent = getHideSoundEvent();
        if (soundEvent != null) {
            activity.getSoundHolder().playSingleEvent(soundEvent);
        }
        // super.back() drops this scene's child and detaches it from its parent, so both are read
        // first; a child scene is then handed to the former parent so it stays on screen.
        Scene child = getChildScene();
        Scene parent = mParentScene;
        super.back();
        if (child != null) {
            parent.setChildScene(child, false, true, true);
        }
        activity.onHideChildScene(this);

        // Entity cleanup runs on the update thread after the scene has been detached.
        activity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                ComponentFactory.clearEntity(AbstractChildScene.this);
            }
        });
    }

    /**
     * Must be called before setCancelRunnable to take effect, since the flag is only read there.
     */
    public void setShouldCancelOnTouch(boolean should) {
        mShouldCancelOnTouch = should;
    }

    public void setOnSceneTouchRunnable(Runnable runnable) {
        mSceneTouchRunnable = runnable;
    }

    /**
     * When cancel-on-touch is on, the same runnable also becomes the scene-touch action; a later
     * setOnSceneTouchRunnable call can replace it.
     */
    public void setCancelRunnable(Runnable runnable) {
        mCancelRunnable = runnable;
        if (mShouldCancelOnTouch) {
            setOnSceneTouchRunnable(runnable);
        }
    }

    public void setOkRunnable(Runnable runnable) {
        mOkRunnable = runnable;
    }

    /**
     * Both buttons share one runnable; the scene-touch runnable is left unchanged even when
     * cancel-on-touch is set.
     */
    public void setOkCancelRunnable(Runnable runnable) {
        mOkRunnable = runnable;
        mCancelRunnable = runnable;
    }

    // Проверяет, является ли указанный класс классом родительской сцены
    public boolean isParent(Class clazz) {
        // Compares simple class names only, so a class with the same simple name from another
        // package also matches.
        return mParentScene != null && mParentScene
                .getClass()
                .getSimpleName()
                .equals(clazz.getSimpleName());
    }

    /**
     * Same check as isParent(Class), applied to the given scene instead of the parent; gives false
     * for null.
     */
    public boolean isParent(Scene scene, Class clazz) {
        return scene != null
                && scene.getClass().getSimpleName().equals(clazz.getSimpleName());
    }

    // Получить ресурс фона сцены
    protected abstract int getBgId();

    /**
     * Заполняет лэйаут сцены. Используется функционал ComponentFactory,
     * сцена предварительно залита черным и добавлена *фоновая подложка*. Координаты ставить
     * относительно фоновой подложки.
     */
    protected abstract void fillLayout();

    // ID звука на появление сцены
    protected String getShowSoundEvent() {
        return null;
    }

    // ID звука на скрытие сцены
    protected String getHideSoundEvent() {
        return null;
    }

    // альфа затемнения
    protected float getBlackAlpha() {
        return BLACK_ALPHA;
    }

    // вызывает {@code mCancelRunnable}
    protected void onCancel() {
        if (mCancelRunnable != null) {
            mFactory.getActivity().runOnUiThread(mCancelRunnable);
        }
    }

    /**
     * Posts mOkRunnable to the UI thread; does nothing when none is set.
     */
    protected void onOk() {
        if (mOkRunnable != null) {
            mFactory.getActivity().runOnUiThread(mOkRunnable);
        }
    }

    // добавляет кнопку закрытия сцены в правый верхний угол *фона*
    protected ButtonSprite addCloseButton(float offsetX, float offsetY) {
        // Outside the fun version both offsets grow by 5, e.g. 60 and 51 become 65 and 56.
        if (!SessionData.getInstance().isFunVersion()) {
            offsetX += 5f;
            offsetY += 5f;
        }
        final int resource = R.drawable.common_close;
        // The button is placed at the top-right of mBackground, so the background must exist
        // before this is called.
        return mFactory.createButton(this, mBackground, new int[] { 1, 2 }, resource,
                HorizontalAlignment.Right, offsetX, VerticalAlignment.Top, offsetY,
                new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float pTouchAreaLocalX,
                            float pTouchAreaLocalY) {
                        mFactory.getActivity().getSoundHolder().playSingleEvent("eventClose");
                        // A set cancel runnable replaces the default close; without one the scene
                        // simply goes back.
                        if (mCancelRunnable != null) {
                            onCancel();
                        } else {
                            back();
                        }
                    }

                });
    }

    // центрирует *фон* относительно сцены
    protected void centerOnScreen(Camera camera) {
        // Uses scaled sizes, so a scaled background is still centered on the camera.
        mBackground.setPosition(
                PositionUtil.getCenterOffset(camera.getWidth(), mBackground.getWidthScaled()),
                PositionUtil.getCenterOffset(camera.getHeight(), mBackground.getHeightScaled()));
    }

    /**
     * Runs once per instance. With a nonzero getBgId it adds a camera-sized dim layer and a hidden
     * background sprite before fillLayout. With 0, only fillLayout runs, and it must then create
     * mBackground.
     */
    protected void createLayout() {
        if (!mLayoutCreated) {
            int bg = getBgId();
            if (bg != 0) {
                Rectangle blackRect = createBlackRect(getBlackAlpha());
                if (blackRect != null) {
                    attachChild(blackRect);
                }
                mBackground = mFactory.createSprite(bg);
                mBackground.setVisible(false);
                attachChild(mBackground);
            }
            fillLayout();
            mLayoutCreated = true;
        }
    }

    /**
     * Returns a camera-sized black rectangle at the origin with the given alpha, or logs a warning
     * and returns null when the engine is not yet available; both callers skip attaching on null.
     */
    protected Rectangle createBlackRect(float blackAlpha) {
        Rectangle result;
        Engine engine = mFactory.getActivity().getEngine();
        if (engine != null) {
            Camera camera = engine.getCamera();
            Rectangle blackRect = mFactory.createRect(
                    0f, 0f, camera.getWidth(), camera.getHeight(), null);
            blackRect.setColor(Color.BLACK);
            blackRect.setAlpha(blackAlpha);
            result = blackRect;
        } else {
            LogUtil.w(this, "Engine is null in createBlackRect()!");
            result = null;
        }
        return result;
    }

    /**
     * Builds and shows a dialog with a single OK button that only dismisses it; the work is posted
     * to the UI thread, so engine-thread code can call this.
     */
    protected void showAlert(final Activity activity, final int title, final int message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Same dialog as the resource-id overload, but with ready-made title and message text.
     */
    protected void showAlert(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
