/*
 * Adapter for a chest-close animation that removes the score text from the scene when the
 * animation reaches frame index 2 and hides the sprite once it finishes.
 */
package com.core.games.sharky.util.chest;

import com.core.engine.utils.AnimationAdapter;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;

public class CloseChestAnimationAdapter extends AnimationAdapter
{
    private final Text mScore;

    public CloseChestAnimationAdapter(Text mScore)
    {
        this.mScore = mScore;
    }

    @Override
    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
    {
        // Only the change to frame 2 detaches the text; earlier frames leave it showing on the
        // chest.
        if (pNewFrameIndex == 2)
        {
            mScore.detachSelf();
        }
    }

    @Override
    public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
    {
        pAnimatedSprite.setVisible(false);
    }
}
