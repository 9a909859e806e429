/*
 * Close-chest adapter for the chest holding the final score index. It keeps the base behaviour:
 * the text is removed at frame 2 and the sprite is hidden on finish. Then it queues removal of
 * every sprite in the builder's obsolete list and tells the ILastAnimationListener that the chest
 * sequence is over.
 */
package com.core.games.sharky.util.chest;

import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.util.ILastAnimationListener;

import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class CloseChestLastAnimationAdapter extends CloseChestAnimationAdapter
{
    private final ILastAnimationListener mLastAnimationListener;
    private final List<Sprite> mObsoleteSprites;
    private final SharkyBonusGame mBonusGame;

    public CloseChestLastAnimationAdapter(Text mScore, ILastAnimationListener lastAnimationListener, List<Sprite> obsoleteSprites, SharkyBonusGame bonusGame)
    {
        super(mScore);
        mLastAnimationListener = lastAnimationListener;
        mObsoleteSprites = obsoleteSprites;
        mBonusGame = bonusGame;
    }

    @Override
    public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
    {
        super.onAnimationFinished(pAnimatedSprite);
        // Detaching is posted to the engine update thread, where scene-graph changes are applied;
        // the listener below is called right away, so it may run before the sprites are actually
        // gone.
        mBonusGame.getActivity().runOnUpdateThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (Sprite obsoleteSprite : mObsoleteSprites)
                {
                    obsoleteSprite.detachSelf();
                }
            }
        });
        mLastAnimationListener.onAnimationFinished();
    }
}
