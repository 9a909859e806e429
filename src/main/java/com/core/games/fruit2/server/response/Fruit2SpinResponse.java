/*
 * Parses a main-game spin reply and writes bonus state into Fruit2BonusDataSource's static fields:
 * the bonus entries when the reply carries them, lives from the count of bonus symbols, the
 * balance at this spin as the bonus start balance, and free spins from the count of free-game
 * symbols. Every step after super reads data already parsed, and the symbols array is required.
 */
package com.core.games.fruit2.server.response;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.response.SpinResponse;
import com.core.games.fruit2.data.Fruit2BonusDataSource;
import com.core.games.fruit2.server.entity.BonusData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fruit2SpinResponse extends SpinResponse {

    private static final long serialVersionUID = -1535441375711834254L;

    private Double[] mScores;
    private Integer[] mSymbols;
    private Integer[] mWinSymbolsPositions;
    private int mOffset;
    /**
     * Symbol values counted in the spin's symbols: the first sets lives, the second sets free
     * spins.
     */
    private static final int BONUS_GAME_SYMBOL = 9;
    private static final int FREE_GAME_SYMBOL = 10;


    public Fruit2SpinResponse(GameHolder gameHolder, JSONObject pJson) throws JSONException {
        super(gameHolder, pJson);

        // Optional key; an absent or empty bonusData leaves the previously stored list in place.
        if (pJson.has("bonusData")) {
            JSONArray j = pJson.getJSONArray("bonusData");
            if (j != null && j.length() > 0) {
                initBonusData(j);
            }
        }

        // Установили количество "жизней"
        JSONArray spinSymbols = pJson.getJSONArray("symbols");
        // symbols is read once and shared by the lives and free-spin counts; both are written on
        // every reply, even when the count is zero.
        initLives(spinSymbols);

        // Сохранили стартовый баланс
        initStartBalance();

        // Установили количество "фриспинов"
        initFreeSpins(spinSymbols);
    }

    private void initStartBalance() {
        // Uses the balance parsed by the base response, so the bonus balance starts from the value
        // at this spin.
        Fruit2BonusDataSource.setStartBalance(getBalance());
    }

    private void initLives(JSONArray spinSymbols) {
        if (spinSymbols != null) {
            int bonusSymbolCounter = 0;
            int lives = 0;

            for (int i = 0; i < spinSymbols.length(); i++) {
                try {
                    if (spinSymbols.getInt(i) == BONUS_GAME_SYMBOL) {
                        bonusSymbolCounter++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Three to five bonus symbols give one to three lives; for example [9, 9, 2, 9, 9]
            // counts four and gives two. Other counts give zero.
            switch (bonusSymbolCounter) {
                case 3:
                    lives = 1;
                    break;
                case 4:
                    lives = 2;
                    break;
                case 5:
                    lives = 3;
                    break;
            }
            Fruit2BonusDataSource.setLives(lives);
        }
    }

    /**
     * Replaces the shared list with a fresh one; every entry gets new score, symbol and position
     * arrays, and a missing key throws JSONException.
     */
    private void initBonusData(JSONArray j) throws JSONException {
        List<BonusData> bonusDataList = new ArrayList<>();

        for (int i = 0; i < j.length(); i++) {
            BonusData bonusData = new BonusData();
            JSONObject object = j.getJSONObject(i);

            JSONArray scores = object.getJSONArray("scores");
            mScores = new Double[scores.length()];

            for (int b = 0; b < scores.length(); b++) {
                mScores[b] = scores.getDouble(b);
            }

            JSONArray symbols = object.getJSONArray("symbols");
            mSymbols = new Integer[symbols.length()];
            for (int b = 0; b < symbols.length(); b++) {
                mSymbols[b] = symbols.getInt(b);
            }

            JSONArray winSymbolsPositions = object.getJSONArray("winSymbolsPositions");
            mWinSymbolsPositions = new Integer[winSymbolsPositions.length()];
            for (int b = 0; b < winSymbolsPositions.length(); b++) {
                mWinSymbolsPositions[b] = winSymbolsPositions.getInt(b);
            }

            // The instance fields are overwritten on each pass, so afterwards they only hold the
            // last entry's values.
            mOffset = object.getInt("offset");

            bonusData.setScores(mScores);
            bonusData.setOffset(mOffset);
            bonusData.setSymbols(mSymbols);
            bonusData.setWinSymbolsPositions(mWinSymbolsPositions);

            bonusDataList.add(bonusData);
        }

        Fruit2BonusDataSource.setBonusDataList(bonusDataList);


    }

    private void initFreeSpins(JSONArray spinSymbols) {
        if (spinSymbols != null) {
            int freeSpinCounter = 0;
            int freeSpins = 0;

            for (int i = 0; i < spinSymbols.length(); i++) {
                try {
                    if (spinSymbols.getInt(i) == FREE_GAME_SYMBOL) {
                        freeSpinCounter++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Free-game symbol counts map 3 to 10, 4 to 20 and 5 to 50 free spins; for example
            // [10, 3, 10, 10, 7] counts three and gives 10. Any other count stores 0.
            switch (freeSpinCounter) {
                case 3:
                    freeSpins = 10;
                    break;
                case 4:
                    freeSpins = 20;
                    break;
                case 5:
                    freeSpins = 50;
                    break;
            }
            Fruit2BonusDataSource.setSpins(freeSpins);
        }
    }
}
