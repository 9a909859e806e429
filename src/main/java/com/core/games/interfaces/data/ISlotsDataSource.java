/*
 * Describes the slot-machine data source. It is initialized and reset with a GameHolder and a reel
 * grid, reports spin outcomes through a server-response listener, and exposes balance, bet and win
 * information. Bets are read and adjusted as BetInfo snapshots of lines and bet per line. Each win
 * is a WinningData tagged by type that carries the reel positions that formed it, each stored as a
 * PositionInfo of roll and element index.
 */
package com.core.games.interfaces.data;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.response.SpinResponse;
import com.core.games.listeners.OnServerResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public interface ISlotsDataSource {

    void init(final GameHolder gameHolder);
    void reset(final GameHolder gameHolder, final Integer[][] data);

    void setOnSlotsSpinResultCallback(OnServerResponseListener onSlotsSpinResultCallback);

    double getDemoBonusProgress();

    boolean isWin();
    boolean isBonusReceived();

    void setFreegameScore(double score);
    void setBalance(final double balance);
    double getBalance();

    Integer[][] getData();
    int getSlotData(final int rollIndex, final int elementIndex);
    GameHolder getGameHolder();
    double getDefaultBet();
    void getResult() throws JSONException;
    double getTotalPrize();
    double getTotalBet();
    SpinResponse getSpinResponse();
    List<WinningData> getWinningData();
    double getMaxBetPerLine();
    double getMinBet();

    BetInfo getNextBetPerLine();

    BetInfo getNextLinesNumber();

    BetInfo getMaxLinesNumberAndBetPerLine();

    BetInfo adjustLinesNumberAndBetPerLine();

    void clear();

    /**
     * Pairs a line count and bet per line with the balance fixed at construction, so it can tell
     * whether that stake is affordable; lines and bet can change afterwards, the balance cannot.
     */
    class BetInfo {
        private int mLines;
        private double mBetPerLine;
        private final double mBalance;

        public BetInfo(final double balance, final int lines, final double betPerLine) {
            mBalance = balance;
            mLines = lines;
            mBetPerLine = betPerLine;
        }

        public void setLines(final int lines) {
            mLines = lines;
        }

        public void setBetPerLine(final double betPerLine) {
            mBetPerLine = betPerLine;
        }

        public int getLines() {
            return mLines;
        }

        public double getBetPerLine() {
            return mBetPerLine;
        }

        public boolean isBankrupt() {
            // Compares the total stake with the balance using a small tolerance so rounding does
            // not flag an exact match: 10 lines at 0.5 against a balance of 5.0 gives 0, not
            // bankrupt; against 4.99 it gives 0.01, bankrupt.
            return mBetPerLine * mLines - mBalance > 0.00001;
        }
    }

    void setLinesNumber(final int linesNumber);
    void setBetPerLine(final double betPerLine);
    int getLinesNumber();
    double getBetPerLine();

    /**
     * Immutable cell coordinate: the roll index and element index come in the same order that
     * getSlotData takes them.
     */
    class PositionInfo {
        private final int mRollIndex;
        private final int mElementIndex;

        public PositionInfo(final int rollIndex, final int elementIndex) {
            mRollIndex = rollIndex;
            mElementIndex = elementIndex;
        }

        public int getRollIndex() {
            return mRollIndex;
        }

        public int getElementIndex() {
            return mElementIndex;
        }
    }

    public enum WinningDataType {
        Line,
        Scatter,
        Special,
        Bonus
    }

    /**
     * A single win entry whose type is fixed by the constructor that built it; each constructor
     * sets the fields its type does not use to 0 or null.
     */
    class WinningData {
        private final List<PositionInfo> mPositions = new ArrayList<>();

        private final int mIndex;
        private final int mLineIndex;
        private final WinningDataType mType;
        private final String mHandlerClassName;
        private final String mKeyword;
        private double mPrize;

        /**
         * The index lands in a different field depending on the flag: new WinningData(3, 2.5,
         * false) gives a Line entry with line index 3 and index 0, while passing true gives a
         * Scatter entry with index 3 and line index 0.
         */
        public WinningData(final int index, final double prize, boolean scatter) {
            if (scatter) {
                mIndex = index;
                mLineIndex = 0;
                mType = WinningDataType.Scatter;
            } else {
                mIndex = 0;
                mLineIndex = index;
                mType = WinningDataType.Line;
            }

            mHandlerClassName = null;
            mKeyword = null;
            mPrize = prize;
        }

        /**
         * A Special entry carries the handler class name and starts with no prize; hasPrize stays
         * false for it whatever setPrize later stores.
         */
        public WinningData(final int index, final String handlerClassName) {
            mIndex = index;
            mLineIndex = 0;
            mType = WinningDataType.Special;
            mHandlerClassName = handlerClassName;
            mKeyword = null;
            mPrize = 0;
        }

        /**
         * A Bonus entry is identified only by its keyword; its prize starts at 0 and can be set
         * later through setPrize.
         */
        public WinningData(final String keyword) {
            mIndex = 0;
            mLineIndex = 0;
            mType = WinningDataType.Bonus;
            mHandlerClassName = null;
            mKeyword = keyword;
            mPrize = 0;
        }

        public WinningDataType getType() {
            return mType;
        }

        public boolean isLine() {
            return WinningDataType.Line.equals(mType);
        }
        public boolean isScatter() {
            return WinningDataType.Scatter.equals(mType);
        }

        public boolean isSpecial() {
            return WinningDataType.Special.equals(mType);
        }

        public boolean isBonus() {
            return WinningDataType.Bonus.equals(mType);
        }

        /**
         * Positions keep their insertion order and duplicates are not rejected, so getCount counts
         * every call made here.
         */
        public void addPosition(final int rollIndex, final int elementIndex) {
            mPositions.add(new PositionInfo(rollIndex, elementIndex));
        }

        public int getCount() {
            return mPositions.size();
        }

        public int getIndex() {
            return mIndex;
        }

        public int getLineIndex() {
            return mLineIndex;
        }

        public String getHandlerClassName() {
            return mHandlerClassName;
        }

        public String getKeyword() {
            return mKeyword;
        }

        public void setPrize(double prize) {
            mPrize = prize;
        }

        public double getPrize() {
            return mPrize;
        }

        /**
         * Special entries never report a prize; every other type reports one only when the prize
         * is strictly positive, so a prize of 0 counts as none.
         */
        public boolean hasPrize() {
            switch (mType) {
                case Special:
                    return false;
                default:
                    return mPrize > 0;
            }
        }

        /**
         * Bonus entries use the event name "bonusWin"; Line, Scatter and Special entries all use
         * "win".
         */
        public String getEventName() {
            switch (mType) {
                case Bonus:
                    return "bonusWin";
                default:
                    return "win";
            }
        }

        /**
         * Returns the internal list itself, not a copy, so changes made by callers alter this
         * entry.
         */
        public List<PositionInfo> getPositions() {
            return mPositions;
        }
    }
}
