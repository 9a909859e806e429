/*
 * Exposes bonus-round results to the shared additional-games flow, backed mostly by static state
 * that the spin response classes fill while parsing: lives, free spins, start balance and the list
 * of bonus entries. The balance is the start balance plus every entry's score sum, and the round
 * counts as a win while lives stay above zero.
 */
package com.core.games.fruit2.data;

import com.core.games.fruit2.server.entity.BonusData;
import com.core.games.fruit2.server.response.Fruit2FreeGameResponse;
import com.core.games.shared.data.AbstractAdditionalGamesDataSource;
import com.core.games.shared.enums.WinResult;

import java.util.List;

public class Fruit2BonusDataSource extends AbstractAdditionalGamesDataSource {

    private Fruit2FreeGameResponse mResponse;
    private double mInitialPrize;
    /**
     * Static, so one value is shared by every instance and written by response parsing before any
     * instance reads it.
     */
    private static int mLives;
    private static int mSpins;
    private static double mStartBalance;
    private static List<BonusData> bonusDataList;

    public static List<BonusData> getBonusDataList() {
        return bonusDataList;
    }

    public static void setBonusDataList(List<BonusData> bonusDataList) {
        Fruit2BonusDataSource.bonusDataList = bonusDataList;
    }

    public static void resetBonusDataList() {
        Fruit2BonusDataSource.bonusDataList.clear();
    }

    public static int getLives() {
        return mLives;
    }

    /**
     * No lower bound: repeated calls can go below zero, which getWinResult still reads as Lose.
     */
    public static void decreaseLive() {
        mLives--;
    }

    public static void setLives(int pLives) {
        Fruit2BonusDataSource.mLives = pLives;
    }

    public static void setStartBalance(double pStartBalance) {
        Fruit2BonusDataSource.mStartBalance = pStartBalance;
    }

    public static int getSpins() {
        return mSpins;
    }

    public static void setSpins(int spins) {
        Fruit2BonusDataSource.mSpins = spins;
    }

    @Override
    public void reset() {
        mResponse = null;
    }

    @Override
    public void setInitialPrize(double pValue) {
        mInitialPrize = pValue;
    }

    @Override
    public void turnOnGame() {
    }

    @Override
    public Fruit2FreeGameResponse getResultData() {
        return mResponse;
    }

    @Override
    public WinResult getWinResult() {
        return getLives() > 0 ? WinResult.Win : WinResult.Lose;
    }

    @Override
    public double getBalance() {
        // Example: a start balance of 100 with entries whose scores sum to 5 and 2.5 gives 107.5;
        // the static list must be set before this is called.
        return mStartBalance + getScoresSum();
    }

    private double getScoresSum() {
        double result = 0;
        for (BonusData bonusData : bonusDataList)
            result += bonusData.getScoresSum();
        return result;
    }

    @Override
    public double getTotalPrize() {
        return 0;
    }

    public Fruit2BonusDataSource() {
        super();
    }
}
