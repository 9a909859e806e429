/*
 * Plain holder for one bonus entry parsed from a spin reply: its scores, symbols, winning symbol
 * positions and offset, plus the total of its scores.
 */
package com.core.games.fruit2.server.entity;

public class BonusData {

    private Double[] mScores;
    private Integer[] mSymbols;
    private Integer[] mWinSymbolsPositions;
    private int mOffset;

    public Integer[] getSymbols() {
        return mSymbols;
    }

    public void setSymbols(Integer[] pSymbols) {
        this.mSymbols = pSymbols;
    }


    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int pOffset) {
        mOffset = pOffset;
    }


    public Integer[] getWinSymbolsPositions() {
        return mWinSymbolsPositions;
    }

    public void setWinSymbolsPositions(Integer[] pWinSymbolsPositions) {
        mWinSymbolsPositions = pWinSymbolsPositions;
    }

    public Double[] getScores() {
        return mScores;
    }

    public void setScores(Double[] pScores) {
        mScores = pScores;
    }

    /**
     * Null or empty scores give 0; otherwise every element is added, so scores {2.0, 3.5} give
     * 5.5.
     */
    public double getScoresSum() {
        double result = 0D;
        if (mScores != null && mScores.length > 0) {
            for (int i = 0; i < mScores.length; i++) {
                result += mScores[i];
            }
        }
        return result;
    }
}
