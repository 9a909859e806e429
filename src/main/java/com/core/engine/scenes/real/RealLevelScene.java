/*
 * Shows the popup for reaching a new level, with the reward image and level icon for that level, a
 * continue button and a close button. The level passed to the constructor picks a tile in both
 * tiled images. Levels outside 1 to 7 show only the buttons.
 */
package com.core.engine.scenes.real;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.utils.SessionData;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.TiledSprite;

public class RealLevelScene extends AbstractChildScene {

    private final int mLevel;

    public RealLevelScene(ComponentFactory componentUtil, int level) {
        super(componentUtil);
        mLevel = level;
    }

    @Override
    protected int getBgId() {
        return R.drawable.real_new_level_bg;
    }

    @Override
    protected void fillLayout() {
        // Both sheets hold seven tiles, so the range check keeps the tile index mLevel - 1 within
        // 0..6. For example, level 3 selects tile 2.
        if (mLevel > 0 && mLevel <= 7) {
            // The rewards image comes in two currency variants, and the session's USD flag picks
            // which one is loaded.
            int dr = SessionData.getInstance().isUSD() ? R.drawable.real_level_rewards
                    : R.drawable.real_level_rewards_rub;
            TiledSprite levelRewardsDrawable = mFactory.createTiledSprite(mBackground, new int[] { 1, 7 },
                    dr, 550, 139);
            levelRewardsDrawable.setCurrentTileIndex(mLevel - 1);
            
            TiledSprite levelIconsDrawable = mFactory.createTiledSprite(mBackground, new int[] { 1, 7 },
                    R.drawable.real_level_icons, 76, 177);
            levelIconsDrawable.setCurrentTileIndex(mLevel - 1);
        }

        // The continue button is centered 70 px from the bottom and calls the inherited onOk.
        mFactory.createButton(this, mBackground, new int[] { 1, 2 }, R.drawable.button_continue,
                HorizontalAlignment.Center, 0, VerticalAlignment.Bottom, 70, new ButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(ButtonSprite buttonSprite, float pTouchAreaLocalX,
                            float pTouchAreaLocalY) {
                        onOk();
                    }
                });

        addCloseButton(25, 12);
    }

}
