/*
 * Shows a popup announcing that a named bonus has been played through, with the reward amount, a
 * confirm button and a close button. The constructor only stores the name and amount, and
 * fillLayout builds every element on mBackground using the image chosen by getBgId.
 */
package com.core.engine.scenes.real;

import android.graphics.Color;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.StringUtil;

import java.text.MessageFormat;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;

public class RealBonusPlayedScene extends AbstractChildScene {

    private final String mBonusName;
    private final double mBonusReward;

    public RealBonusPlayedScene(ComponentFactory componentFactory, String bonusName, double bonusReward) {
        super(componentFactory);
        mBonusName = bonusName;
        mBonusReward = bonusReward;
    }

    @Override
    protected void fillLayout() {
        // The name is a MessageFormat argument, so braces or quotes inside it are inserted
        // literally; only the pattern's own double quotes surround it.
        String name = MessageFormat.format("\"{0}\" доступен для вывода", mBonusName);
        Text text = mFactory.createText(mFactory.getVerdanaBold(18, Color.WHITE), name);
        // Word wrapping at 312 px keeps long names inside the right-hand panel. The position set
        // next is overridden by the alignment call, which puts the block 106 px from the right
        // edge and 138 px from the top.
        text.setAutoWrapWidth(312);
        text.setAutoWrap(AutoWrap.WORDS);
        text.setPosition(360, 140);
        mBackground.attachChild(text);
        PositionUtil.alignWithParent(text, HorizontalAlignment.Right, 106, VerticalAlignment.Top, 138);

        // No colour is passed, so the 181 by 50 rectangle only serves as a frame 218 px from the
        // top, below the caption, for centering the reward text.
        Rectangle ribbon = mFactory.createRect(0, 0, 181, 50, null);
        mBackground.attachChild(ribbon);
        PositionUtil.alignWithParent(ribbon, HorizontalAlignment.Right, 106, VerticalAlignment.Top, 218);

        Text reward = mFactory.createText(mFactory.getVerdanaBold(32, Color.WHITE), 
                StringUtil.formatMoney(mBonusReward, true));
        ribbon.attachChild(reward);
        PositionUtil.alignWithParent(reward, HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);

        // The button sheet holds two tiles, and a click goes to the inherited onOk.
        mFactory.createButton(this, mBackground, new int[] { 1, 2 }, R.drawable.button_great,
                HorizontalAlignment.Right, 94, VerticalAlignment.Bottom, 80, new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float pTouchAreaLocalX,
                            float pTouchAreaLocalY) {
                        onOk();
                    }
                });
        
        addCloseButton(25, 12);
    }

    @Override
    protected int getBgId() {
        return R.drawable.popup_bonus_played_bg;
    }

}
