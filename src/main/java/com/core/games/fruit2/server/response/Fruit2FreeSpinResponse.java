/*
 * Parses a free-spin reply and, beyond the base parsing, pushes bonus state into the static fields
 * of Fruit2BonusDataSource: the bonus entries when present, the lives derived from how many bonus
 * symbols the spin shows, and the balance at this spin as the bonus start balance. Missing symbols
 * or malformed bonus entries throw JSONException from the constructor.
 */
package com.core.games.fruit2.server.response;

import com.core.engine.loader.GameHolder;
import com.core.games.fruit2.data.Fruit2BonusDataSource;
import com.core.games.fruit2.server.entity.BonusData;
import com.core.games.shared.server.response.FreeSpinSpinResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fruit2FreeSpinResponse extends FreeSpinSpinResponse {

    private static final long serialVersionUID = -1535441375711834254L;

    private Double[] mScores;
    private Integer[] mSymbols;
    private Integer[] mWinSymbolsPositions;
    private int mOffset;
    /**
     * Symbol value whose occurrences in the spin's symbols decide the number of lives.
     */
    private static final int BONUS_GAME_SYMBOL = 9;


    public Fruit2FreeSpinResponse(GameHolder gameHolder, JSONObject pJson) throws JSONException {
        super(gameHolder, pJson);

        // bonusData is optional; when it is absent or empty the shared list keeps whatever an
        // earlier reply stored.
        if (pJson.has("bonusData")) {
            JSONArray j = pJson.getJSONArray("bonusData");
            if (j != null && j.length() > 0) {
                initBonusData(j);
            }
        }

        // Установили количество "жизней"
        JSONArray spinSymbols = pJson.getJSONArray("symbols");
        // Lives are written on every reply, and are 0 unless three to five bonus symbols appear.
        initLives(spinSymbols);

        // Сохранили стартовый баланс
        initStartBalance();
    }

    private void initStartBalance() {
        // getBalance comes from the base response, so this runs after super has parsed the reply.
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

            // Example: symbols [9, 1, 9, 9, 4] count three and give one life; four give two, five
            // give three, and any other count gives none.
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
     * Builds a fresh list and replaces the shared one; each entry gets its own new arrays, while
     * the instance fields end up holding only the last entry's values.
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

            mOffset = object.getInt("offset");

            bonusData.setScores(mScores);
            bonusData.setOffset(mOffset);
            bonusData.setSymbols(mSymbols);
            bonusData.setWinSymbolsPositions(mWinSymbolsPositions);

            bonusDataList.add(bonusData);
        }

        Fruit2BonusDataSource.setBonusDataList(bonusDataList);


    }
}
