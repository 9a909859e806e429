/*
 * Runs a box-picking bonus round. On a win it plays an open animation at the door, reports the
 * score, and shows the item image and coefficient. For the wrench, sledgehammer and saw it also
 * stacks a red box in that item's column and rewrites the column's score text. On a loss it plays
 * a stop animation and closes. Column state lives in mShelfList, where the list index is the item
 * number, and prepare redraws every column from its stored count. When the game stops, any column
 * holding 5 or more boxes is emptied.
 */
package com.core.games.garage.bonus;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.utils.AnimationAdapter;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.garage.data.GarageBoxBonusDataSource;
import com.core.games.shared.bonus.AbstractChoiceBonusGame;
import com.core.games.shared.enums.WinResult;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;

public class GarageBoxBonusGame extends AbstractChoiceBonusGame {

    /**
     * Each of these names serves as both the sound event and the door animation name.
     */
    private static final String OPEN_SOUND = "open";
    private static final String STOP_SOUND = "stop";

    /**
     * Item numbers as returned by getResultData().getItem(). Only SAW, SLEDGE_HAMMER and WRENCH (1
     * to 3) have shelf columns.
     */
    private static final int JACKSCREW_INDEX = 6;
    private static final int SAW_INDEX = 1;
    private static final int GEAR_INDEX = 8;
    private static final int SLEDGE_HAMMER_INDEX = 2;
    private static final int HAMMER_INDEX = 5;
    private static final int FLASHLIGHT_INDEX = 7;
    private static final int CLOCK_INDEX = 4;
    private static final int WRENCH_INDEX = 3;

    /**
     * Base Y for boxes, placed at RED_BOX_START_Y + (6 - shelf) * 25, so shelf 1 sits at 188 and
     * shelf 5 at 88.
     */
    private static final int RED_BOX_START_Y = 63;

    private static final String SCORE_INFO_NAME = "scoreInfo";

    private static final DecimalFormat sDecimalFormat = new DecimalFormat("###");
    /**
     * Created in prepare and rewritten by putItemInShelf(int, int), so prepare must run before any
     * box is placed.
     */
    private Text mScoreWrench;
    private Text mScoreSledgeHammer;
    private Text mScoreSaw;

    private GarageBoxBonusDataSource mDataSource = new GarageBoxBonusDataSource();
    /**
     * Indexed by item number: entry 0 is a null placeholder and entries 1 to 3 are the saw,
     * sledgehammer and wrench columns.
     */
    private List<GarageShelf> mShelfList = new ArrayList<GarageShelf>();

    /**
     * Maps an item number to the sprite name used for its image at the door. Any number not listed
     * yields an empty string.
     */
    private String getItemName(int pItem) {
        String itemName = "";

        switch (pItem) {
            case JACKSCREW_INDEX:
                itemName = "jackscrew";
                break;
            case SAW_INDEX:
                itemName = "saw";
                break;
            case GEAR_INDEX:
                itemName = "gear";
                break;
            case SLEDGE_HAMMER_INDEX:
                itemName = "sledgehammer";
                break;
            case HAMMER_INDEX:
                itemName = "hammer";
                break;
            case FLASHLIGHT_INDEX:
                itemName = "flashlight";
                break;
            case CLOCK_INDEX:
                itemName = "clock";
                break;
            case WRENCH_INDEX:
                itemName = "wrench";
                break;
        }

        return itemName;
    }

    public GarageBoxBonusGame() {
        // Slot 0 is filled with null so that get(item) lines up with item numbers 1 to 3. Loops
        // over the list must start at 1.
        mShelfList.add(0, null);
        mShelfList.add(1, new GarageShelf(0));
        mShelfList.add(2, new GarageShelf(0));
        mShelfList.add(3, new GarageShelf(0));
    }

    @Override
    public void reload(SlotActivity activity) {
        super.reload(activity);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public GarageBoxBonusDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    protected String getBonusDoorTagName() {
        return "box";
    }

    @Override
    protected String getRootTagName() {
        return "bonus";
    }

    @Override
    protected boolean shouldAnimateDoor() {
        return false;
    }

    @Override
    protected void onDoorClick() {

    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        return super.getLoaderList();
    }

    @Override
    protected void prepare() {
        super.prepare();

        // Every score text starts at zero. The replay loop below overwrites it for any column that
        // already has boxes.
        mScoreWrench = createTextAtBackground(getSpriteInfo("scoreWrench"), sDecimalFormat.format(0));
        mScoreSledgeHammer = createTextAtBackground(getSpriteInfo("scoreSledgeHammer"), sDecimalFormat.format(0));
        mScoreSaw = createTextAtBackground(getSpriteInfo("scoreSaw"), sDecimalFormat.format(0));

         attachChild(mScoreWrench);
         attachChild(mScoreSledgeHammer);
         attachChild(mScoreSaw);

        // Rebuilds each column from its count. For example, a saw count of 2 draws the
        // saw-specific box on shelf 1 and a plain box on shelf 2, and leaves the saw text at the
        // shelf-2 score.
        for (int item = 1; item < 4; item++) {
            int count = mShelfList.get(item).getCount();
            for (int i = 1; i <= count; i++)
                putItemInShelf(item, i);
        }
    }

    @Override
    public void onReady() {
        // The result is read and the win or stop path is started on the update thread.
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                boolean isWin = getDataSource().getWinResult().equals(WinResult.Win);
                if (isWin) {
                    showItem();
                } else {
                    showStop();
                }
            }
        });
    }

    /**
     * Plays the open animation and sound, then does all result work in the animation's finish
     * callback. Missing animations or I/O errors are only printed, so neither the listener nor the
     * screen is notified on failure.
     */
    private void showItem() {
        try {
            final SlotAnimation openAnimation = createAnimationAtDoorForName(OPEN_SOUND);
            attachChild(openAnimation);
            mActivity.getSoundHolder().playEvent(OPEN_SOUND);

            // The name is resolved before animating so the finish callback can capture it as a
            // final local.
            final String itemName = getItemName(mDataSource.getResultData().getItem());
            LogUtil.d(this, "item name = " + itemName);

            openAnimation.animate(new AnimationAdapter() {
                @Override
                public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                    super.onAnimationFinished(pAnimatedSprite);

                    mOnGameListener.onWin(getDataSource().getResultData().getScore());
                    createAndShowImageAtDoorForName(itemName);
                    createAndShowScoreAtDoorForName(SCORE_INFO_NAME, getDataSource().getResultData().getCoef());
                    putItemInShelf(mDataSource.getResultData().getItem());

                    pAnimatedSprite.detachChildren();

                    // With lives left the player may pick again. At zero or fewer lives, stopGame
                    // empties full columns and schedules the close.
                    int lifeNum = getDataSource().getResultData().getLifes();
                    if (lifeNum > 0) {
                        unblockScreen();
                    } else {
                        stopGame();
                    }
                }
            });
        } catch (AnimationNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the three shelf items get a box, and any other item is ignored. Integer compares by
     * value here because each operand is an int constant. The count is incremented first, so a
     * column holding 2 gets its new box on shelf 3.
     */
    private void putItemInShelf(Integer pItem) {

        if (pItem == WRENCH_INDEX || pItem == SLEDGE_HAMMER_INDEX || pItem == SAW_INDEX) {

            int addItemIndex = mShelfList.get(pItem).getCount();
            mShelfList.get(pItem).setCount(++addItemIndex);

            putItemInShelf(pItem, addItemIndex);
        }
    }

    /**
     * Score is (5 - item) * lines * bet per line * shelf. For example, a saw (item 1) on shelf 3
     * with 10 lines at a bet of 2 gives 4 * 10 * 2 * 3 = 240.
     */
    private void putItemInShelf(int pItem, int pShelf) {
        Double score = (5 - pItem) * mGameHolder.getDataSource().getLinesNumber() * mGameHolder.getDataSource().getBetPerLine();
        score = score * pShelf;

        String redBoxSpriteName = "redbox";

        Coordinate coordinate = new Coordinate();

        // Higher shelves sit 25 units further up the screen.
        int redBoxY = RED_BOX_START_Y + (6 - pShelf) * 25;
        coordinate.setY(redBoxY);

        // Sets the column X (wrench 207, sledgehammer 303, saw 399) and the matching score text.
        // Callers pass only items 1 to 3, so X is always set.
        switch (pItem) {
            case SAW_INDEX:
                mScoreSaw.setText(sDecimalFormat.format(score));
                coordinate.setX(399);
                redBoxSpriteName += "-saw";
                break;
            case SLEDGE_HAMMER_INDEX:
                mScoreSledgeHammer.setText(sDecimalFormat.format(score));
                coordinate.setX(303);
                redBoxSpriteName += "-sledgehammer";
                break;
            case WRENCH_INDEX:
                mScoreWrench.setText(sDecimalFormat.format(score));
                coordinate.setX(207);
                redBoxSpriteName += "-wrench";
                break;
        }

        // The bottom shelf uses the item-specific sprite, for example "redbox-saw". Higher shelves
        // use the plain "redbox".
        if (pShelf == 1)
            mShelfList.get(pItem).addEntity(createAndShowImage(getSpriteInfo(redBoxSpriteName), this, coordinate));
        else
            mShelfList.get(pItem).addEntity(createAndShowImage(getSpriteInfo("redbox"), this, coordinate));
    }

    /**
     * Only a column whose count is 5 or more is emptied: its boxes are detached, and both count
     * and entity list are reset so prepare draws nothing for it.
     */
    private void checkShelf() {
        // Starts at 1 to skip the null placeholder at index 0.
        for (int i = 1; i < mShelfList.size(); i++) {
            if (mShelfList.get(i).getCount() >= 5) {
                GarageShelf shelf = mShelfList.get(i);
                for (IEntity entity : shelf.getEntityList())
                    entity.detachSelf();

                mShelfList.get(i).setCount(0);
                mShelfList.get(i).getEntityList().clear();
            }
        }
    }

    /**
     * Plays the stop sound, then the stop animation at the door. Its finish callback ends the
     * game.
     */
    private void showStop() {
        mActivity.getSoundHolder().playEvent(STOP_SOUND);

        AnimationAdapter adapter = new AnimationAdapter() {
            @Override
            public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
                stopGame();
            }
        };

        showAnimationAtDoorForNameOrFail(STOP_SOUND, adapter, mOnGameListener);
    }

    /**
     * checkShelf runs on the calling thread before the close is queued on the update thread. A
     * full column is therefore already reset when prepare next redraws from the counts.
     */
    private void stopGame() {
        checkShelf();
        mActivity.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                scheduleClose(false, 1);
            }
        });
    }
}
