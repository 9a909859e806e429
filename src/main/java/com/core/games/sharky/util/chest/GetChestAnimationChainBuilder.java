/*
 * Builds one AnimationChain for the chest payout of the bonus round from the symbol grid supplied
 * by the data source. For each boat, in getBoatAnimationManagers order, it checks the boat's own
 * cell and its eight neighbours for chest cells. A chest under the boat opens and closes in place;
 * a neighbouring chest gets a swim out, an open, a close and a swim back. Every sprite created is
 * collected in mObsoleteSprites. The chest that takes the last free-game score index gets the
 * adapter carrying the ILastAnimationListener, and for a centre chest that adapter also detaches
 * the collected sprites.
 */
package com.core.games.sharky.util.chest;

import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.core.engine.controls.animation.AnimationNotFoundException;
import com.core.engine.controls.animation.SlotAnimation;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.sharky.SharkyBonusGame;
import com.core.games.sharky.controls.AnimationChain;
import com.core.games.sharky.server.SharkyBonusGameDataSource;
import com.core.games.sharky.util.ILastAnimationListener;
import com.core.games.sharky.util.boat.BoatAnimationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.util.modifier.IModifier;

public final class GetChestAnimationChainBuilder
{
    /**
     * Names passed to getSpriteAnimation; CHEST_OPEN plays first, and CHEST_CLOSE replaces it when
     * OpenChestAnimationAdapter runs.
     */
    private static final String CHEST_OPEN = "chest_open";
    private static final String CHEST_CLOSE = "chest_close";

    /**
     * Swimmer animation names; each of the eight DirectionType values maps to exactly one of these
     * in both switch blocks.
     */
    private static final String SW_UP = "sw_up";
    private static final String SW_UP_LEFT = "sw_up_left";
    private static final String SW_UP_RIGHT = "sw_up_right";
    private static final String SW_DOWN = "sw_down";
    private static final String SW_DOWN_LEFT = "sw_down_left";
    private static final String SW_DOWN_RIGHT = "sw_down_right";
    private static final String SW_LEFT = "sw_left";
    private static final String SW_RIGHT = "sw_right";

    /**
     * Sound event played each time a swim modifier starts.
     */
    private static final String SWIMMER = "swimmer";

    /**
     * Grid cell value that marks a chest: buildChain compares the boat's own cell with it and
     * passes it to every WinningChestSearcher check.
     */
    private static final int CHEST_IDX = 6;

    /**
     * Answers only whether a side of the grid exists and whether a chest lies in a given direction
     * from the boat's cell.
     */
    private final WinningChestSearcher chestSearcher;
    /**
     * Every sprite this builder creates, in creation order; the same list object goes to
     * CloseChestLastAnimationAdapter, which detaches all of them. A second buildChain call keeps
     * appending to it.
     */
    private final List<Sprite> mObsoleteSprites = new ArrayList<Sprite>();

    //In this map are stored IDs of boats  (Key) and  the count of winning chests (Value)
    private SparseIntArray mBoatToChestCount = new SparseIntArray();

    //In this map are stored IDs of boats (Key) and the sprites of the empty boats (Value)
    private SparseArray<Sprite> mBoatToEmpBoat = new SparseArray<Sprite>();

    private final SharkyBonusGame mBonusGame;
    private final IFont mScoreFont;
    private final ILastAnimationListener mLastAnimationListener;
    /**
     * Pixel step between neighbouring grid cells, element size plus margin; e.g. width 100 and x
     * margin 10 give elShiftX 110, so a left chest is drawn 110 left of the boat.
     */
    private final float elShiftX;
    private final float elShiftY;

    public GetChestAnimationChainBuilder(SharkyBonusGame bonusGame, ILastAnimationListener lastAnimationListener)
    {
        mBonusGame = bonusGame;
        chestSearcher = new WinningChestSearcher();
        // One font instance shared by every score Text this builder creates.
        mScoreFont = mBonusGame.getActivity().getComponentFactory().getSegouBold(26, Color.RED);
        mLastAnimationListener = lastAnimationListener;

        RollsAreaHolder rollsAreaHolder = mBonusGame.getGameHolder().getRollsAreaHolder();
        elShiftX = rollsAreaHolder.getElementDimensions().getWidth() + rollsAreaHolder.getXMargin();
        elShiftY = rollsAreaHolder.getElementDimensions().getHeight() + rollsAreaHolder.getYMargin();
    }

    /**
     * Per-boat counts of neighbour chests, filled by buildChain; empty until it has run.
     */
    protected SparseIntArray getBoatToChestCount()
    {
        return mBoatToChestCount;
    }

    /**
     * Nothing in this class puts entries here; callers receive the live map itself.
     */
    public SparseArray<Sprite> getBoatToEmpBoat()
    {
        return mBoatToEmpBoat;
    }

    protected SharkyBonusGame getBonusGame()
    {
        return mBonusGame;
    }

    /**
     * Returns the live list, so sprites added through it are also detached by the last close
     * adapter.
     */
    protected List<Sprite> getObsoleteSprites()
    {
        return mObsoleteSprites;
    }

    /**
     * Appends per boat in a fixed order: centre, bottom, left-bottom, left, left-top, top,
     * right-top, right, right-bottom. fgScoreIdx runs across all boats, so the n-th chest found
     * shows fgScores[n]; the data source must supply one score per chest, and the chest whose
     * index equals fgScores.length - 1 is treated as the last.
     */
    public AnimationChain buildChain() throws IOException, AnimationNotFoundException
    {
        AnimationChain chain = new AnimationChain();
        // Grid indexed [rollIdx][rowIdx]; data.length is the roll count used as the right-side
        // bound.
        Integer[][] data = mBonusGame.getDataSource().getData();
        int fgScoreIdx = 0;
        // Position of the boat in iteration order; key for mBoatToChestCount and passed to the
        // swimmer adapters.
        int boatIdx = 0;

        for (BoatAnimationManager boatAnimationManager : mBonusGame.getBoatAnimationManagers())
        {
            int rollIdx = boatAnimationManager.getRollIdx();
            int rowIdx = boatAnimationManager.getRowIdx();

            LogUtil.d(this, String.format("Boat rollIdx = %s, rowIdx = %s", rollIdx, rowIdx));
            // Counts only neighbour chests reached by swimming, not the centre chest; each found
            // chest passes the current value as chestIdx to both of its swims, then it is
            // incremented.
            int winChestCount = 0;

            /** In the center
             W */
            if (data[rollIdx][rowIdx] == CHEST_IDX)
            {
                LogUtil.d(this, "CenterChest was found.");
                // Centre chest: opened in place with no swimmer; the post-increment gives it the
                // current score index and moves the counter on.
                addWinningChest(boatAnimationManager.getAnimationCoordinate(), chain, mLastAnimationListener, fgScoreIdx++);
            }
            /**Bottom
             B */
            if (chestSearcher.hasBottomChest(data, rollIdx, rowIdx, CHEST_IDX))
            {
                LogUtil.d(this, "BottomChest was found.");
                // Bottom is +elShiftY from the boat, so y grows downward in this scene; top chests
                // use -elShiftY.
                Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX(), boatAnimationManager.getAnimationCoordinate().getY() + elShiftY);
                // Outbound leg uses the direction toward the chest without incrementing; the
                // return leg uses the opposite direction and post-increments both counters. E.g. a
                // first boat with only a bottom chest: both calls get fgScoreIdx 0 and chestIdx 0,
                // and 1 is stored for boat 0.
                addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.DOWN, fgScoreIdx, boatIdx, winChestCount);
                swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.UP, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
            }

            /**Left side
             Left Bottom
             LB    */
            if (chestSearcher.hasLeftNeighbor(rollIdx, 0))
            {
                LogUtil.d(this, "Boat has neighbors on the left. Checking all neighbors");
                if (chestSearcher.hasLeftBottomChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "LeftBottomChest was found.");
                    // Diagonal cell one step left and one down, (x - elShiftX, y + elShiftY); the
                    // return leg therefore goes RIGHT_UP.
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() - elShiftX, boatAnimationManager.getAnimationCoordinate().getY() + elShiftY);
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.LEFT_DOWN, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.RIGHT_UP, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }
                /**Left chest
                 L  */
                if (chestSearcher.hasLeftChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "LeftChest was found.");
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() - elShiftX, boatAnimationManager.getAnimationCoordinate().getY());
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.LEFT, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.RIGHT, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }
                /**Left Top
                 LT     */
                if (chestSearcher.hasLeftTopChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "LeftTopChest was found.");
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() - elShiftX, boatAnimationManager.getAnimationCoordinate().getY() - elShiftY);
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.LEFT_UP, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.RIGHT_DOWN, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }
            }
            /**Top
             T    */
            if (chestSearcher.hasTopChest(data, rollIdx, rowIdx, CHEST_IDX))
            {
                LogUtil.d(this, "TopChest was found.");
                Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX(), boatAnimationManager.getAnimationCoordinate().getY() - elShiftY);
                addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.UP, fgScoreIdx, boatIdx, winChestCount);
                swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.DOWN, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
            }
            /**Right side
             Right Top
             RT
             Right
             R
             Right Bottom
             RB   */
            if (chestSearcher.hasRightNeighbor(rollIdx, data.length))
            {
                LogUtil.d(this, "Boat has neighbors on the right. Checking all neighbors");
                if (chestSearcher.hasRightTopChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "RightTopChest was found.");
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() + elShiftX, boatAnimationManager.getAnimationCoordinate().getY() - elShiftY);
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.RIGHT_UP, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.LEFT_DOWN, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }

                if (chestSearcher.hasRightChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "RightChest was found.");
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() + elShiftX, boatAnimationManager.getAnimationCoordinate().getY());
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.RIGHT, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.LEFT, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }

                if (chestSearcher.hasRightBottomChest(data, rollIdx, rowIdx, CHEST_IDX))
                {
                    LogUtil.d(this, "RightBottomChest was found.");
                    Coordinate coordinate = new Coordinate(boatAnimationManager.getAnimationCoordinate().getX() + elShiftX, boatAnimationManager.getAnimationCoordinate().getY() + elShiftY);
                    addGetWinningChest(boatAnimationManager.getAnimationCoordinate(), coordinate, chain, DirectionType.RIGHT_DOWN, fgScoreIdx, boatIdx, winChestCount);
                    swimToBoat(coordinate, boatAnimationManager.getAnimationCoordinate(), chain, DirectionType.LEFT_UP, mLastAnimationListener, fgScoreIdx++, boatIdx, winChestCount++);
                }
            }
            //store the count of winningChests of the current boat
            mBoatToChestCount.put(boatIdx, winChestCount);
            // Advanced only after the put, so each count, zero included, is keyed by this boat's
            // own index.
            boatIdx++;
        }
        return chain;
    }

    /**
     * Lets the swimmer swim from the boat to a winning chest and opens it.
     *
     * @param from      - start position
     * @param to        - destination position
     * @param chain     - chain where the animation should be added
     * @param type      - type of direction (from)
     * @param fgScoreIdx - the text messages with won free games is shown on the chest, each chest should have own text with own free game count
     * @param boatIdx  - index of the boat the swimmer starts from
     * @param chestIdx  - index of the chest among the winning chests of the boat
     */
    private void addGetWinningChest(Coordinate from, Coordinate to, AnimationChain chain, final DirectionType type,
            final int fgScoreIdx, int boatIdx, int chestIdx) throws IOException, AnimationNotFoundException
    {
        // Each swim leg lasts 2 seconds whatever the distance, so diagonal legs move faster than
        // straight ones.
        final float mDuration = 2.0f;
        IEntityModifier modifier;
        String animationName;

        // Straight directions move one axis with MoveXModifier or MoveYModifier; diagonals use
        // MoveModifier on both axes.
        switch (type)
        {
            case DOWN:
                modifier = new MoveYModifier(mDuration, from.getY(), to.getY());
                animationName = SW_DOWN;
                break;
            case LEFT_DOWN:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_DOWN_LEFT;
                break;
            case LEFT:
                modifier = new MoveXModifier(mDuration, from.getX(), to.getX());
                animationName = SW_LEFT;
                break;
            case LEFT_UP:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_UP_LEFT;
                break;
            case UP:
                modifier = new MoveYModifier(mDuration, from.getY(), to.getY());
                animationName = SW_UP;
                break;
            case RIGHT_UP:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_UP_RIGHT;
                break;
            case RIGHT:
                modifier = new MoveXModifier(mDuration, from.getX(), to.getX());
                animationName = SW_RIGHT;
                break;
            case RIGHT_DOWN:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_DOWN_RIGHT;
                break;
            default:
                throw new RuntimeException("This type of direction is not supported.");
        }
        // The modifier removes itself when done and is not registered here; it is handed to the
        // swimmer adapter, and its listener plays the swim sound when a leg starts.
        modifier.setAutoUnregisterWhenFinished(true);
        modifier.addModifierListener(new SwimmerModifierListener());

        // Swimmer starts at the boat position, attached hidden, and is recorded so the last close
        // adapter detaches it.
        SlotAnimation swimmerAnim = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(animationName), from);
        swimmerAnim.setVisible(false);
        mObsoleteSprites.add(swimmerAnim);
        mBonusGame.attachChild(swimmerAnim);

        // Open animation sits at the chest cell, attached now but hidden.
        SlotAnimation chestOpen = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(CHEST_OPEN), to);
        chestOpen.setVisible(false);
        mBonusGame.attachChild(chestOpen);
        mObsoleteSprites.add(chestOpen);

        // Not attached here; OpenChestAnimationAdapter attaches it, carrying the score text, when
        // the open animation finishes.
        SlotAnimation chestClose = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(CHEST_CLOSE), to);
        mObsoleteSprites.add(chestClose);

        //the count of won free games for each chest is stored in the fg scores
        int[] fgScores = ((SharkyBonusGameDataSource) mBonusGame.getDataSource()).getFgScores();
        // Text is parented to chestClose by OpenChestAnimationAdapter and detached at frame 2 by
        // CloseChestAnimationAdapter.
        final Text msg = mBonusGame.getActivity().getComponentFactory().createText(mScoreFont, String.valueOf(fgScores[fgScoreIdx]));

        // Chain order for a neighbour chest: swim out, open, close. The close uses the plain
        // adapter, since for neighbour chests the last-listener hook sits on the return swim added
        // by swimToBoat.
        chain.add(swimmerAnim, new SwimmerGetChestAnimationAdapter(this, modifier, chestOpen, chestIdx, boatIdx));
        chain.add(chestOpen, new OpenChestAnimationAdapter(mBonusGame, chestClose, msg));
        chain.add(chestClose, new CloseChestAnimationAdapter(msg));
    }

    /**
     * Centre-chest variant: no swimmer, just open then close at the boat's coordinate; unlike
     * addGetWinningChest, the open animation is left visible.
     */
    private void addWinningChest(Coordinate coordinate, AnimationChain chain, ILastAnimationListener lastAnimationListener, int fgScoreIdx)
            throws IOException, AnimationNotFoundException
    {
        int[] fgScores = ((SharkyBonusGameDataSource) mBonusGame.getDataSource()).getFgScores();
        final Text msg = mBonusGame.getActivity().getComponentFactory().createText(mScoreFont, String.valueOf(fgScores[fgScoreIdx]));

        /**
         * The chest lies under the boat itself, so it is opened in place
         */
        SlotAnimation chestOpen = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(CHEST_OPEN), coordinate);
        mObsoleteSprites.add(chestOpen);
        mBonusGame.attachChild(chestOpen);

        SlotAnimation chestClose = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(CHEST_CLOSE), coordinate);
        mObsoleteSprites.add(chestClose);

        chain.add(chestOpen, new OpenChestAnimationAdapter(mBonusGame, chestClose, msg));
        // If this chest holds the final score index, its close adapter also detaches every sprite
        // in mObsoleteSprites and notifies lastAnimationListener; e.g. with 3 scores, a centre
        // chest is last only when fgScoreIdx is 2.
        chain.add(
                chestClose,
                fgScoreIdx == fgScores.length - 1 ? new CloseChestLastAnimationAdapter(msg, lastAnimationListener, mObsoleteSprites, mBonusGame)
                        : new CloseChestAnimationAdapter(msg));
    }

    /**
     * Direction of a single swim leg from start cell toward destination; buildChain pairs each
     * with its opposite for the return leg.
     */
    private enum DirectionType
    {
        DOWN, LEFT_DOWN, LEFT, LEFT_UP, UP, RIGHT_UP, RIGHT, RIGHT_DOWN
    }


    /**
     * Lets the swimmer swim from a chest back to the boat
     *
     * @param from - start coordinate
     * @param to - finish coordinate
     * @param chain - list of animations
     * @param type - type of direction
     * @param fgScoreIdx - id of win fg
     * @param boatIdx - index of the boat the swimmer returns to
     * @param chestIdx  - index of the chest among the winning chests of the boat
     */
    private void swimToBoat(Coordinate from, Coordinate to, AnimationChain chain, DirectionType type,
            ILastAnimationListener lastAnimationListener, int fgScoreIdx, int boatIdx, int chestIdx) throws IOException, AnimationNotFoundException
    {
        // Same 2-second timing and direction-to-modifier mapping as addGetWinningChest, but here
        // from is the chest cell and to is the boat.
        final float mDuration = 2.0f;
        IEntityModifier modifier;
        String animationName;

        switch (type)
        {
            case DOWN:
                modifier = new MoveYModifier(mDuration, from.getY(), to.getY());
                animationName = SW_DOWN;
                break;
            case LEFT_DOWN:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_DOWN_LEFT;
                break;
            case LEFT:
                modifier = new MoveXModifier(mDuration, from.getX(), to.getX());
                animationName = SW_LEFT;
                break;
            case LEFT_UP:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_UP_LEFT;
                break;
            case UP:
                modifier = new MoveYModifier(mDuration, from.getY(), to.getY());
                animationName = SW_UP;
                break;
            case RIGHT_UP:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_UP_RIGHT;
                break;
            case RIGHT:
                modifier = new MoveXModifier(mDuration, from.getX(), to.getX());
                animationName = SW_RIGHT;
                break;
            case RIGHT_DOWN:
                modifier = new MoveModifier(mDuration, from.getX(), to.getX(), from.getY(), to.getY());
                animationName = SW_DOWN_RIGHT;
                break;
            default:
                throw new RuntimeException("This type of direction is not supported.");
        }
        modifier.setAutoUnregisterWhenFinished(true);
        modifier.addModifierListener(new SwimmerModifierListener());

        // Return swimmer starts at the chest cell, hidden and attached, and is recorded for final
        // detachment.
        SlotAnimation swimmerAnim = mBonusGame.createAnimation(mBonusGame.getSpriteAnimation(animationName), from);
        swimmerAnim.setVisible(false);
        mObsoleteSprites.add(swimmerAnim);
        mBonusGame.attachChild(swimmerAnim);

        int[] fgScores = ((SharkyBonusGameDataSource) mBonusGame.getDataSource()).getFgScores();

        // Only the leg returning from the chest with the last score index gets the constructor
        // that takes lastAnimationListener.
        chain.add(swimmerAnim,
                fgScoreIdx == fgScores.length - 1 ? new SwimmerToBoatAnimationAdapter(modifier, lastAnimationListener, this, chestIdx, boatIdx)
                        : new SwimmerToBoatAnimationAdapter(modifier, this, chestIdx, boatIdx));
    }

    /**
     * One instance per swim modifier; only the start event acts, playing the SWIMMER sound.
     */
    private class SwimmerModifierListener implements IModifier.IModifierListener<IEntity>
    {
        @Override
        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
        {
            mBonusGame.getActivity().getSoundHolder().playEvent(SWIMMER);
        }

        @Override
        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
        {
        }
    }

}
