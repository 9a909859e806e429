/*
 * When a chest's open animation ends, plays the winning-chest sound once, hangs the score text on
 * the close animation, puts that close animation into the bonus scene and hides the open sprite,
 * so the close animation takes over at the same spot.
 */
package com.core.games.sharky.util.chest;

import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.PositionUtil;
import com.core.games.sharky.SharkyBonusGame;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;

public class OpenChestAnimationAdapter extends AnimationAdapter
{

    private static final String WINNING_CHEST = "winning-chest";
    private final SlotAnimation mChestClose;
    private final Text mScore;
    private final SharkyBonusGame mBonusGame;

    public OpenChestAnimationAdapter(SharkyBonusGame mBonusGame, SlotAnimation mChestClose, Text mScore)
    {
        this.mBonusGame = mBonusGame;
        this.mChestClose = mChestClose;
        this.mScore = mScore;
    }

    @Override
    public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
    {
        mBonusGame.getActivity().getSoundHolder().playSingleEvent(WINNING_CHEST);
        // Aligned after attaching, relative to chestClose: 35 in from its left edge and 25 down
        // from its top.
        mChestClose.attachChild(mScore);
        PositionUtil.alignWithParent(mScore, HorizontalAlignment.Left, 35f, VerticalAlignment.Top, 25f);
        mBonusGame.attachChild(mChestClose);
        pAnimatedSprite.setVisible(false);
    }

}
