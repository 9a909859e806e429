/*
 * Static helpers that each build one popup from SimplePopupScene.Builder. The builder takes a
 * background id, an optional close-button position and descriptors for buttons, images and shapes,
 * and create(factory) produces the scene. The bonus popups pass background id 0 and then set a
 * sprite loaded from a path as the background. They return null when there is no path or no
 * sprite. Session flags (USD currency, cashier enabled) choose backgrounds, which buttons are
 * added and where they go.
 */
package com.core.engine.scenes.real;

import android.graphics.Color;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.scenes.SimplePopupScene;
import com.core.engine.scenes.SimplePopupScene.Builder;
import com.core.engine.server.entity.v2.BonusInfo;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.primitives.Coordinate;

import java.util.concurrent.TimeUnit;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;

public class RealPopupsFactory {

    /**
     * Shared close-button offset used by most of the popups here. It matches the 25, 12 offset the
     * child scenes pass to addCloseButton.
     */
    public static final float CLOSE_POSITION_X = 25;
    public static final float CLOSE_POSITION_Y = 12;

    public static SimplePopupScene createReconnectPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.popup_reconnect_bg);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_reconnect, HorizontalAlignment.Right, 80,
                VerticalAlignment.Bottom, 70, true);
        return builder.create(factory);
    }

    /**
     * timeLeft is in seconds and is shown as six single-digit texts (HH MM SS) at fixed x
     * positions on row y = 132. A null path, or a sprite that cannot be created, makes the method
     * return null.
     */
    public static SimplePopupScene createWelcomeBonusPopup(ComponentFactory factory, long timeLeft,
            String path) {
        Sprite backgroundSprite = null;
        if (path != null) {
            backgroundSprite = factory.createSprite(path);
        }

        SimplePopupScene popup = null;
        if (backgroundSprite != null) {
            final Builder builder = new Builder(0);
            builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
            builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_get_bonus, HorizontalAlignment.Center,
                    140, VerticalAlignment.Bottom, 70, true);
            builder.addStaticDescriptor(R.drawable.popup_info_text, HorizontalAlignment.Center, 140,
                    VerticalAlignment.Bottom, 40);

            IFont font = factory.getSegouBold(30, Color.rgb(41, 40, 40));

            // Splits the seconds into hours, then the minutes left over, then the seconds left
            // over. For example, 3725 s gives 1 h, 2 min and 5 s, which show as the digits 0 1 0 2
            // 0 5.
            long hours = TimeUnit.SECONDS.toHours(timeLeft);
            long min = TimeUnit.SECONDS.toMinutes(timeLeft - TimeUnit.HOURS.toSeconds(hours));
            long sec = timeLeft - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(min);

            // Each digit is a separate text so it lines up with the background's digit slots.
            // hours / 10 is not limited to one digit, so 100 hours or more would put several
            // digits in the first slot.
            Text h1 = factory.createText(font, String.valueOf(hours / 10));
            builder.addShapeDescriptor(h1, HorizontalAlignment.Left, 426, VerticalAlignment.Top, 132);

            Text h2 = factory.createText(font, String.valueOf(hours % 10));
            builder.addShapeDescriptor(h2, HorizontalAlignment.Left, 454, VerticalAlignment.Top, 132);

            Text m1 = factory.createText(font, String.valueOf(min / 10));
            builder.addShapeDescriptor(m1, HorizontalAlignment.Left, 491, VerticalAlignment.Top, 132);

            Text m2 = factory.createText(font, String.valueOf(min % 10));
            builder.addShapeDescriptor(m2, HorizontalAlignment.Left, 519, VerticalAlignment.Top, 132);

            Text s1 = factory.createText(font, String.valueOf(sec / 10));
            builder.addShapeDescriptor(s1, HorizontalAlignment.Left, 556, VerticalAlignment.Top, 132);

            Text s2 = factory.createText(font, String.valueOf(sec % 10));
            builder.addShapeDescriptor(s2, HorizontalAlignment.Left, 585, VerticalAlignment.Top, 132);
            
            popup = builder.create(factory);
            if (backgroundSprite != null) {
                popup.setBackground(backgroundSprite);
            }
        }

        return popup;
    }
    
    /**
     * Unlike the welcome popup, path is not checked for null here. A null sprite from the factory
     * still makes the method return null.
     */
    public static AbstractChildScene createBonusPopup(ComponentFactory factory, String path, BonusInfo bonusData) {
        Sprite backgroundSprite = factory.createSprite(path);
        
        SimplePopupScene popup = null;
        if (backgroundSprite != null) {
            final Builder builder = new Builder(0);
            builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
            builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_get_bonus, HorizontalAlignment.Center,
                    140, VerticalAlignment.Bottom, 70, true);
            builder.addStaticDescriptor(R.drawable.popup_info_text, HorizontalAlignment.Center, 140,
                    VerticalAlignment.Bottom, 40);

            // The sum is drawn only for bonuses whose system name is "added", compared without
            // case. Other bonuses show only the background, the button and the info image.
            if (bonusData.getSysName() != null && bonusData.getSysName().equalsIgnoreCase("added")) {
                boolean isUSD = SessionData.getInstance().isUSD();
                IFont font = factory.getSegouBold(18, Color.WHITE);
                String sum = String.valueOf(bonusData.getSum());
                
                // The USD background centers the sum shifted by 160, while the other background
                // right-aligns it 220 px from the edge.
                HorizontalAlignment ha = isUSD ? HorizontalAlignment.Center : HorizontalAlignment.Right;
                float dx = isUSD ? 160 : 220;

                Text textSum = factory.createText(font, sum);
                builder.addShapeDescriptor(textSum, ha, dx, VerticalAlignment.Top, 133);
            }
            
            popup = builder.create(factory);
            popup.setBackground(backgroundSprite);
        }
        
        return popup;
    }

    public static SimplePopupScene createBankruptPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.popup_bankrupt_bg);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_cashier, HorizontalAlignment.Center, 100,
                VerticalAlignment.Bottom, 100, true);
        return builder.create(factory);
    }
    
    /**
     * This variant adds the cashier button only when the cashier is enabled, so the popup may have
     * just the close button.
     */
    public static SimplePopupScene createDemoBankruptPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.popup_bankrupt_demo_bg);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        if (SessionData.getInstance().isCashierEnabled()) {
            builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_cashier, HorizontalAlignment.Center, 100,
                    VerticalAlignment.Bottom, 100, true);
        }
        return builder.create(factory);
    }

    public static SimplePopupScene createExitPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.popup_exit_bg);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        // The two buttons share one row 83 px from the bottom and differ in their final builder
        // flag.
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_yes, HorizontalAlignment.Left, 78,
                VerticalAlignment.Bottom, 83, true);
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_no, HorizontalAlignment.Right, 78,
                VerticalAlignment.Bottom, 83, false);
        return builder.create(factory);
    }

    public static SimplePopupScene createUpdateInfoPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.popup_updateinfo_bg);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.button_play, HorizontalAlignment.Center, 80,
                VerticalAlignment.Bottom, 80, false);
        return builder.create(factory);
    }
    
    /**
     * No close coordinate is set here, unlike the other popups, so the download button is the only
     * control added.
     */
    public static SimplePopupScene createUpdateAppPopup(ComponentFactory factory) {
        final Builder builder = new Builder(R.drawable.update_bg_redownload);
        builder.addDescriptor(new int[] { 1, 2 }, R.drawable.download_btn, HorizontalAlignment.Left, 308,
                VerticalAlignment.Bottom, 83, true);
        return builder.create(factory);
    }

    /**
     * Each listener is attached to its own button. In USD mode only the card button is added,
     * centered, and the second and third listeners go unused. Otherwise three buttons are spread
     * left, center and right on the same row 75 px from the bottom.
     */
    public static SimplePopupScene createFirstStartPopup(ComponentFactory factory,
            ButtonSprite.OnClickListener card, ButtonSprite.OnClickListener qiwi,
            ButtonSprite.OnClickListener mobile) {
        boolean isUSD = SessionData.getInstance().isUSD();
        final int bgId = isUSD ? R.drawable.popup_first_start_sng : R.drawable.popup_first_start;
        final Builder builder = new Builder(bgId);
        builder.setCloseCoordinate(new Coordinate(CLOSE_POSITION_X, CLOSE_POSITION_Y));
        if (isUSD) {
            builder.addButtonDescriptor(new int[] { 1, 2 }, 
                    R.drawable.btn_cards, HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 75,
                    card, true);
        } else {
            builder.addButtonDescriptor(new int[] { 1, 2 }, R.drawable.btn_cards, HorizontalAlignment.Left,
                    80, VerticalAlignment.Bottom, 75, card, true);
            builder.addButtonDescriptor(new int[] { 1, 2 }, R.drawable.btn_qiwi, HorizontalAlignment.Center,
                    0, VerticalAlignment.Bottom, 75, qiwi, true);
            builder.addButtonDescriptor(new int[] { 1, 2 }, R.drawable.btn_mobile, HorizontalAlignment.Right,
                    80, VerticalAlignment.Bottom, 75, mobile, true);
        }
        return builder.create(factory);
    }

}
