/*
 * Builds and updates the top bar of the real-money screens: settings, sound, back or help, and
 * cashier or lobby buttons on the right; balance in the middle; nickname, points, level stars and
 * the current bonus bar on the left. fillTopBar creates every sprite and text once, then calls
 * onUserInfoChange and onBonusChange to fill them. After that, the session's money listener and
 * the overridden callbacks (user info, bonus, level) only change text, tile indexes and positions
 * of those same objects. The sound toggle asks the user through a native dialog when the device is
 * muted, and can store the answer so the dialog is skipped next time.
 */
package com.core.engine.controls.topbar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.core.R;
import com.core.engine.activities.CashierActivity;
import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.buttons.Checkbox;
import com.core.engine.controls.info.InfoDisplaySprite;
import com.core.engine.loader.SoundHolder;
import com.core.engine.scenes.WaitScene;
import com.core.engine.scenes.real.RealBonusesScene;
import com.core.engine.scenes.real.RealLevelScene;
import com.core.engine.scenes.real.RealSettingsScene;
import com.core.engine.server.ServerHelper;
import com.core.engine.server.entity.BaseBonusData;
import com.core.engine.server.entity.BaseUserLevel;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Area;

import java.text.MessageFormat;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class RealTopBar extends ComponentFactory.TopBar {
    private Text mLabelNick;

    /**
     * Coin or banknote icon beside the balance; the money listener replaces it on every change, so
     * it stays null until the first change.
     */
    private Sprite mMoneyStacks;
    private InfoDisplaySprite mMoneyInfo;
    /**
     * Puts the balance plate back on tile 0 half a second after the listener switches it to tile
     * 1. It is built as repeating, but it unregisters itself on its first tick, so each
     * registration gives one reset.
     */
    private final TimerHandler mMoneyResetHandler = new TimerHandler(0.5f, true, new ITimerCallback() {
        @Override
        public void onTimePassed(TimerHandler pTimerHandler) {
            mMoneyInfo.setCurrentTileIndex(0);
            mScene.unregisterUpdateHandler(pTimerHandler);
        }
    });

    private Text mLevelProgressText;
    private TiledSprite mLevelStars;
    private Text mLevelNameText;

    private TiledSprite mBonusProgress;
    private TiledSprite mBonusNumber;
    private Text mBonusName;
    private Text mBonusProgressText;
    private Text mBonusReward;
    /**
     * Number of tiles in the bonus digit strip, which shows counts 0 to 9. The same value sets the
     * second dimension of the progress bar grid.
     */
    private static final int BONUS_COUNT_MAX = 10;

    public RealTopBar(ComponentFactory factory, Scene scene) {
        super(factory, scene);
    }

    @Override
    protected int getTopBgId() {
        return R.drawable.top_bg_real;
    }

    /**
     * Lays the controls out right to left, each aligned against the one before it. Objects must be
     * created in this order, because each alignment call reads the position of an object that
     * already exists.
     */
    @Override
    protected void fillTopBar(final Sprite topBackground) {
        // Example of the back-button choice below: a slot screen gets a back button with false; a
        // cashier screen without the cashierHideBackBtn preference gets one with true; a cashier
        // screen with that preference, and any other screen, gets the help button instead.
        final boolean isCashier = (mActivity instanceof CashierActivity);
        final boolean isSlot = (mActivity instanceof SlotActivity);
        final boolean isGamehall = mActivity.getPreferences().getBoolean("cashierHideBackBtn", false);
        final SessionData session = SessionData.getInstance();

        ButtonSprite config = createConfigButton(topBackground, R.drawable.top_config);
        PositionUtil.alignWithParent(config, HorizontalAlignment.Right, 20, VerticalAlignment.Middle, -4);

        Checkbox sound = createSoundButton(topBackground, R.drawable.top_music);
        PositionUtil.alignInsideVertical(sound, config, VerticalAlignment.Middle);
        PositionUtil.alignOutsideHorizontal(sound, config, HorizontalAlignment.Left, 15);

        onSettingsChange(null);

        ButtonSprite backButton = isSlot
                ? createBackButton(topBackground, R.drawable.top_back, false)
                : (isCashier && !isGamehall
                        ? createBackButton(topBackground, R.drawable.top_back, isCashier)
                        : createHelpButton(topBackground));
        PositionUtil.alignInsideVertical(backButton, sound, VerticalAlignment.Middle);
        PositionUtil.alignOutsideHorizontal(backButton, sound, HorizontalAlignment.Left, 15);

        final String moneyText = StringUtil.formatMoneyForTopBar(session.getMoney(), !session.isFunCurrency());

        // On the cashier screen this slot holds the lobby button. Elsewhere it opens the cashier
        // and stays hidden unless the session has the cashier enabled.
        ButtonSprite lobby = isCashier
        ? createLobbyButton(topBackground)
        : mFactory.createButton(mScene, topBackground, new int[] { 1, 2 }, R.drawable.top_cashier, new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                SessionData.showCashier(mActivity, 0);
            }
        });
        lobby.setVisible(isCashier || SessionData.getInstance().isCashierEnabled());
        PositionUtil.alignInsideVertical(lobby, backButton, VerticalAlignment.Middle, 3);
        // The lobby button is right-aligned within a fixed width of 605, not next to the back
        // button, so the balance after it always starts from the same point.
        PositionUtil.alignInsideWidth(lobby, 605, HorizontalAlignment.Right);
        IFont digitsFont = mFactory.getSegouBold(22, Color.WHITE);
        ITiledTextureRegion moneyTexture = mFactory.createTiledTexture(new int[] { 1, 2 }, R.drawable.top_money_real);
        // The plate texture has two tiles: 0 is the normal plate and 1 is the highlight shown
        // while the balance goes up.
        mMoneyInfo = mFactory.createInfo(topBackground, moneyText, "", moneyTexture, digitsFont, HorizontalAlignment.None, 0, VerticalAlignment.None, 0);
        mMoneyInfo.setHorizontalAlignment(HorizontalAlignment.Left);
        mMoneyInfo.setVerticalOffset(-2);
        PositionUtil.alignInsideVertical(mMoneyInfo, lobby, VerticalAlignment.Bottom, 3);
        PositionUtil.alignOutsideHorizontal(mMoneyInfo, lobby, HorizontalAlignment.Left, 0);

        final IFont title = mFactory.createFont(18, Color.WHITE, 1);
        Text labelOn = mFactory.createText(title, "На счете:");
        topBackground.attachChild(labelOn);
        PositionUtil.alignOutsideVertical(labelOn, mMoneyInfo, VerticalAlignment.Top, 3);
        PositionUtil.alignInsideHorizontal(labelOn, mMoneyInfo, HorizontalAlignment.Left);

        // Stored in the inherited field so the base class can register it with the session. It
        // uses mMoneyInfo and topBackground, so it only works once fillTopBar has created them.
        mMoneyListener = new SessionData.MoneyChangeListener() {
            @Override
            public void onChange(double newMoney, double oldMoney, boolean isSameCurrency) {
                mMoneyInfo.setText(StringUtil.formatMoneyForTopBar(newMoney, !session.isFunCurrency()));
                // Only a rise of more than 0.01 in the same currency flashes the plate. For
                // example, 100 to 150 flashes, 100 to 100.005 does not, and a currency switch
                // never does.
                double diff = newMoney - oldMoney;
                if (isSameCurrency && (diff > 0.01D)) {
                    mMoneyInfo.setCurrentTileIndex(1);
                    mScene.registerUpdateHandler(mMoneyResetHandler);
                }

                int moneyId = session.isUSD()
                    ? R.drawable.top_dollars
                    : R.drawable.top_rub;
                boolean changeStacks = (mActivity instanceof SlotActivity && session.isFunCurrency());
                int stackId = changeStacks ? R.drawable.real_dibs : moneyId;

                // Removes the old icon before creating the new one, so repeated changes do not
                // stack copies on the background.
                if (mMoneyStacks != null) {
                    mMoneyStacks.detachSelf();
                }
                // With the cashier disabled, the text set a few lines above is replaced by
                // session.getMoney(true) formatted with false, and the dibs icon is shown whatever
                // the currency.
                if(session.isCashierEnabled()) {
                    mMoneyStacks = mFactory.createSprite(topBackground, stackId, 0, 0);
                } else {
                    mMoneyInfo.setText(StringUtil.formatMoneyForTopBar(session.getMoney(true), false));
                    mMoneyStacks = mFactory.createSprite(topBackground, R.drawable.real_dibs, 0, 0);
                }

                PositionUtil.alignInsideVertical(mMoneyStacks, mMoneyInfo, VerticalAlignment.Middle, 0);
                PositionUtil.alignOutsideHorizontal(mMoneyStacks, mMoneyInfo, HorizontalAlignment.Left, 4);
            }
        };

        // Invisible 276 by 86 touch area over the left block. A tap does nothing unless the
        // cashier is enabled. Otherwise it shows a wait scene and fetches the bonus list. On
        // success it opens the bonus popup and then closes the wait scene. On error it closes the
        // wait scene first and then shows the reconnect alert.
        Rectangle rectBonuses = mFactory.createRect(new Area(0, 0, 276, 86), new Runnable() {
            @Override
            public void run() {
                if (session.isCashierEnabled()) {
                    final WaitScene waitScene = new WaitScene(mFactory);
                    waitScene.show("Real bonuses scene", R.drawable.wait_wait, new Runnable() {
                        @Override
                        public void run() {
                            ServerHelper.getBonuses(new ServerHelper.IGetBonusesListener() {
                                @Override
                                public void onOk(List<BonusData> bonusList) {
                                    RealBonusesScene realBonusScene = new RealBonusesScene(mFactory, bonusList);
                                    realBonusScene.showPopup();
                                    waitScene.back("Bonuses shown");
                                }
                                @Override
                                public void onError(final Throwable ex) {
                                    waitScene.back("Bonuses show error");
                                    mActivity.showReconnectAlert(ex, null);
                                }
                            });
                        }
                    });
                }
            }
        });
        topBackground.attachChild(rectBonuses);
        mScene.registerTouchArea(rectBonuses);

        IFont userInfo = mFactory.getSegouBold(20, -15616);
        mLabelNick = mFactory.createText(userInfo, "");
        topBackground.attachChild(mLabelNick);
        PositionUtil.alignWithParent(mLabelNick, HorizontalAlignment.Left, 10, VerticalAlignment.Top, 2);
        // The nickname text has just been created; this call fills it from preferences right away
        // instead of waiting for the first user info change.
        onUserInfoChange();

        Text labelExp = mFactory.createText(18, -7829368, "Баллы:");
        topBackground.attachChild(labelExp);
        PositionUtil.alignInsideHorizontal(labelExp, mLabelNick, HorizontalAlignment.Left);
        PositionUtil.alignOutsideVertical(labelExp, mLabelNick, VerticalAlignment.Bottom, 1);

        mLevelProgressText = mFactory.createText(18, Color.WHITE, "0");
        topBackground.attachChild(mLevelProgressText);
        PositionUtil.alignOutsideHorizontal(mLevelProgressText, labelExp, HorizontalAlignment.Right, 5);
        PositionUtil.alignInsideVertical(mLevelProgressText, labelExp, VerticalAlignment.Middle);

        // Eight star tiles, one per level from 0 to 7; onLevelChange picks the tile.
        mLevelStars = mFactory.createTiledSprite(topBackground, new int[] {1, 8}, R.drawable.top_stars, 0, 0);
        PositionUtil.alignInsideWidth(mLevelStars, 276, HorizontalAlignment.Right, 25);
        PositionUtil.alignInsideVertical(mLevelStars, mLabelNick, VerticalAlignment.Middle, 2);

        // The text starts empty and is aligned here only as a first position; onLevelChange aligns
        // it again after each name change, because the centering depends on the text width.
        mLevelNameText = mFactory.createText(mFactory.getSegouBold(18, Color.WHITE), "");
        topBackground.attachChild(mLevelNameText);
        PositionUtil.alignInsideHorizontal(mLevelNameText, mLevelStars, HorizontalAlignment.Center, 0);
        PositionUtil.alignOutsideVertical(mLevelNameText, mLevelProgressText, VerticalAlignment.Middle);

        // A grid of 2 by BONUS_COUNT_MAX gives 20 tiles. That matches the 20 that onBonusChange
        // passes to getProgressLineIndex.
        int[] barIds = new int[] { 2, BONUS_COUNT_MAX };
        mBonusProgress = mFactory.createTiledSprite(topBackground, barIds, R.drawable.top_bonus_progress, 0, 0);
        PositionUtil.alignInsideHorizontal(mBonusProgress, labelExp, HorizontalAlignment.Left);
        PositionUtil.alignOutsideVertical(mBonusProgress, labelExp, VerticalAlignment.Bottom, 3);

        int[] ids = new int[] { 1, BONUS_COUNT_MAX };
        // Attached to the progress bar at offset 4, 5, so it moves with the bar.
        mBonusNumber = mFactory.createTiledSprite(mBonusProgress, ids, R.drawable.top_bonus_digits, 4, 5);

        IFont font = mFactory.createFont(12, Color.WHITE, 1);
        mBonusName = mFactory.createText(font, "");
        mBonusProgress.attachChild(mBonusName);
        PositionUtil.alignWithParent(mBonusName, HorizontalAlignment.Left, 32, VerticalAlignment.Middle, 1);

        font = mFactory.createFont(14, Color.WHITE, 1);
        mBonusProgressText = mFactory.createText(font, "");
        mBonusProgress.attachChild(mBonusProgressText);

        mBonusReward = mFactory.createText(mFactory.createFont(18, Color.WHITE, 1), "");
        topBackground.attachChild(mBonusReward);

        // Runs last because onBonusChange writes to every bonus field created above.
        onBonusChange(session.getBonus());
    }

    @Override
    public ButtonSprite getOfferArea() {
        // No offer area in this bar, so callers get null.
        return null;
    }

    @Override
    public void onUserInfoChange() {
        // Null until fillTopBar has run, so calls made earlier are ignored.
        if(mLabelNick != null) {
            SharedPreferences pref = mFactory.getPreferences();
            String login = pref.getString("login", "");
            if(!StringUtil.isEmptyString(login)) {
                // Keeps only the part before any @ and cuts it to 11 characters plus an ellipsis.
                // For example, "verylongusername@mail" becomes "verylongus" plus "e…", 12
                // characters in all, while "ann@mail" becomes "ann". An empty login is shown as
                // is.
                login = login.split("@")[0];
                if(login.length() > 11) {
                    login = login.substring(0, 11);
                    login += "\u2026";//ellipsis
                }
            }
            mLabelNick.setText(login);
            LogUtil.d(this, MessageFormat.format("LOGIN: updated login to [{0}]", login));
        }
    }

    @Override
    public void onBonusChange(BaseBonusData bonus) {
        // Guards against calls made before fillTopBar creates the bonus widgets. A null bonus, an
        // empty bonus or one whose system name is "stub" (in any case) shows the placeholder
        // state.
        if (mBonusProgress != null) {
            if ((bonus != null) && (!bonus.isEmpty()) && !bonus.getSysName().equalsIgnoreCase("stub")) {
                int progress = NumberUtil.getProgressLineIndex(bonus.getProgress(), 20);
                mBonusProgress.setCurrentTileIndex(progress);
                int count = bonus.getCount();
                // Counts outside 0 to 9 show tile 0, so a count of 10 or -1 looks like no count at
                // all.
                mBonusNumber.setCurrentTileIndex((count < 0 || count >= BONUS_COUNT_MAX) ? 0 : count);
                mBonusName.setText(prepareBonusName(bonus.getTitle()));
                mBonusProgressText.setText(MessageFormat.format("{0}%", NumberUtil.formatDouble((bonus.getProgress()))));
                // Aligned again after each text change, because right alignment depends on the new
                // text width.
                PositionUtil.alignWithParent(mBonusProgressText, HorizontalAlignment.Right, 5, VerticalAlignment.Middle, 1);
                // Drops a trailing decimal part after a dot or comma: "150.00" becomes "150",
                // "2,5" becomes "2", and "300" stays unchanged.
                mBonusReward.setText(bonus.getSum().replaceAll("[\\.\\,][0-9]+$", ""));
                PositionUtil.alignOutsideHorizontal(mBonusReward, mBonusProgress, HorizontalAlignment.Right, 4);
                PositionUtil.alignInsideVertical(mBonusReward, mBonusProgress, VerticalAlignment.Middle, 1);
            } else {
                mBonusProgress.setCurrentTileIndex(0);
                mBonusNumber.setCurrentTileIndex(0);
                mBonusName.setText("Нет бонуса");
                mBonusProgressText.setText("");
                mBonusReward.setText("");
            }
        }
    }

    /**
     * Titles of 19 characters or fewer are kept as they are. Longer titles lose a leading "Бонус "
     * prefix, get a capital first letter and, if still over 19 characters, are cut to 18. For
     * example, a 25-character title with the prefix shrinks to 19 characters and is kept; a
     * 30-character title without it is cut to 18.
     */
    private String prepareBonusName(String bonusName) {
        if (bonusName != null) {
            if (bonusName.length() > 19) {
                bonusName = bonusName.replaceFirst("^Бонус\\s", "");
                bonusName = bonusName.substring(0, 1).toUpperCase() + bonusName.substring(1);
                if (bonusName.length() > 19) {
                    bonusName = bonusName.substring(0, 18);
                }
            }
        }
        // A null title becomes an empty string so setText never receives null; the log line
        // records it.
        if (bonusName == null) {
            bonusName = "";
            LogUtil.d(this, "The server must send the name of the bonus.");
        }
        return bonusName;
    }

    @Override
    public void onStatusChange() { }

    @Override
    public void onLevelChange(BaseUserLevel oldLevel, BaseUserLevel newLevel, final double balance) {
        final SessionData session = SessionData.getInstance();
        // A null level leaves the level display unchanged, but the bonus display is still
        // refreshed at the end.
        if(newLevel != null) {
            final int level = newLevel.getLevel();
            mLevelNameText.setText(newLevel.getName());
            PositionUtil.alignInsideHorizontal(mLevelNameText, mLevelStars, HorizontalAlignment.Center, 0);
            PositionUtil.alignOutsideVertical(mLevelNameText, mLevelProgressText, VerticalAlignment.Middle);
            setNewExperience(newLevel.getPoints(), newLevel.getProgress(-1D));
            // Only levels 0 to 7 have a star tile; other levels keep the tile shown before.
            if (level >= 0 && level <= 7) {
                mLevelStars.setCurrentTileIndex(level);
            }
            // The flag is cleared before the popup is queued, so a second level callback does not
            // open the popup again. The new balance is passed to the session only when the popup's
            // ok or cancel runnable runs, after the popup is closed.
            if (session.didLevelChange()) {
                session.resetLevelChanged();
                mFactory.getActivity().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        final RealLevelScene levelScene = new RealLevelScene(mFactory, level);
                        levelScene.setOkCancelRunnable(new Runnable() {
                            @Override
                            public void run() {
                                levelScene.back();
                                session.setMoney(balance);
                            }
                        });
                        levelScene.showPopup();
                    }
                });
            }

        }
        onBonusChange(session.getBonus());
    }

    @Override
    public void showStatusAnimation() { }

    @Override
    public void setNewExperience(double value, float progress) {
        // Shows only the whole part of the points, so 1234.9 shows "1234". The progress argument
        // is not used here.
        mLevelProgressText.setText(Integer.toString((int) value));
    }

    @Override
    protected void onShowConfig() {
        (new RealSettingsScene(mFactory)).showPopup(-1);
    }

    /**
     * Toggles game sound. If sound is on, it is turned off. If it is off and the device is not
     * muted, it is turned on. If the ringer is silent or the music volume is 0, the stored choice
     * decides. With 0 (nothing stored yet), a dialog is shown on the UI thread and the method
     * returns, leaving the dialog to finish. With the positive button value, the device sound is
     * turned on and then game sound is enabled. With the negative button value, only game sound is
     * enabled. Any other value changes nothing.
     */
    public void onSoundChange(final SharedPreferences pref) {
        final AudioManager audio = (AudioManager) mActivity.getSystemService( Context.AUDIO_SERVICE );
        final SoundHolder sound = mFactory.getActivity().getSoundHolder();
        final boolean soundEnabled = SoundHolder.isSoundEnabled();
        if(soundEnabled) {
            sound.setSoundEnabled(false, pref);
        } else {
            boolean silentMode = (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
            final boolean isMediaMute = (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
            final boolean isMuteOn = isMediaMute || silentMode;
            if (isMuteOn) {
                int result = pref.getInt("enableSoundChoice", 0);
                switch (result) {
                    case 0:
                        final boolean sMode = silentMode;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertNoSound(pref, audio, isMediaMute, sMode);
                            }
                        });
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        SoundHolder.turnOnSound(audio, isMediaMute, silentMode);
                    //FALL THROUGH
                    case DialogInterface.BUTTON_NEGATIVE:
                        sound.setSoundEnabled(true, pref);
                        break;
                }
            } else {
                sound.setSoundEnabled(true, pref);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must close it. Both buttons enable
     * game sound, and only the positive one also turns on the device sound.
     */
    private void alertNoSound(final SharedPreferences pref, final AudioManager audio, final boolean isMediaMute, final boolean sMode) {
        final SoundHolder sound = mFactory.getActivity().getSoundHolder();
        final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View checkbox = inflater.inflate(R.layout.checkbox, null);
        final CheckBox checkBox = checkbox.findViewById(R.id.checkbox);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the box is checked, the pressed button's value is stored under
                // enableSoundChoice. onSoundChange reads it later and skips the dialog.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor ed = pref.edit();
                    ed.putInt("enableSoundChoice", which);
                    ed.apply();
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SoundHolder.turnOnSound(audio, isMediaMute, sMode);
                }
                sound.setSoundEnabled(true, pref);
            }
        };
        alert.setView(checkbox);
        alert.setIcon(R.drawable.warning_icon);
        alert.setTitle(R.string.sound_is_off);
        alert.setMessage(R.string.sound_is_off_message);
        alert.setPositiveButton(R.string.btn_turn_on_sound, listener);
        alert.setNegativeButton(R.string.btn_leave_as_is, listener);
        alert.setCancelable(false);
        alert.show();
    }
}
