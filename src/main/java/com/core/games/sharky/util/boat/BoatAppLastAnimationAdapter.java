/*
 * Appearance listener for the final boat: it does everything its parent does on finish, then
 * notifies an optional ILastAnimationListener.
 */
package com.core.games.sharky.util.boat;

import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.util.ILastAnimationListener;
import com.core.games.sharky.util.ShipCoordinate;

import org.andengine.entity.sprite.AnimatedSprite;

public class BoatAppLastAnimationAdapter extends BoatAppAnimationAdapter {

    private ILastAnimationListener mLastAnimationListener;

    public BoatAppLastAnimationAdapter(ShipCoordinate shipCoordinate, SharkyBonusGame bonusGame,
            ILastAnimationListener lastAnimationListener) {
        super(shipCoordinate, bonusGame);

        mLastAnimationListener = lastAnimationListener;
    }

    @Override
    public void onAnimationFinished(AnimatedSprite sprite) {
        // The parent runs first, so the rowing animation and its manager are already registered
        // when the listener is called, unless creation failed and was only logged.
        super.onAnimationFinished(sprite);

        // notify that the last boat animation has finished
        if (mLastAnimationListener != null) {
            mLastAnimationListener.onAnimationFinished();
        }
    }

}
