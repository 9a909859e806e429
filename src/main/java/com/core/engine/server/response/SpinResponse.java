package com.core.engine.server.response;

import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollsAreaHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Результаты проведения самого вращения.
 */
public class SpinResponse extends BaseResponse {

    private static final long serialVersionUID = -3771814103189943735L;

    // Двумерный массив элементов
    private final Integer[][] mElements;
    // Коэффициенты, указывающие какой выигрыш на какой линии.
    private final Double[] mWinScores;
    // Выигрышные линии, по которым коэффициенты.
    private final Integer[] mWinLines;
    // Длина выигрышной линии.
    private final Integer[] mWinLineLength;
    // Выигрыш по scatter.
    private final double mScatterWin;
    // Список активных бонусов.
    private final List<String> mKeywords = new ArrayList<String>();
    // Карта для удвоения.
    private final int mDoubleCard;
    // Актуальный баланс.
    private final double mBalance;
    // Текущий прогресс на demoBonusModule.
    private final double mDemoBonusPropgress;
	// Если получен бонус
	private final boolean mIsBonusReceived;

    /**
     * Parses one spin result. The grid shape comes from the rolls area of gameHolder, so the
     * response must match the game it was requested for.
     */
    public SpinResponse(GameHolder gameHolder, JSONObject jsonObject) throws JSONException {
        // super runs first, so session updates happen even if the parsing below throws.
        super(jsonObject);
        // Текущий баланс
        mBalance = jsonObject.getDouble("balance");
        // Карта для удвоения.
        mDoubleCard = jsonObject.optInt("cardForDouble", -1);
        // Текущий прогресс на demoBonusModule.
        mDemoBonusPropgress = jsonObject.optDouble("vega_mobi_fun_progress", 0);
		// Если получен бонус
        mIsBonusReceived = jsonObject.optInt("bonus_ready", 0) == 1;
        // ************************************************
        // Чтение элементов из полученного ответа.
        // Будет разбиваться на двумерный массив.
        final JSONArray symbolsJSON = jsonObject.getJSONArray("symbols");
        final RollsAreaHolder rollsAreaHolder = gameHolder.getRollsAreaHolder();
        final int elementsPerRoll = rollsAreaHolder.getElementsPerRoll();
        final int rollsCount = rollsAreaHolder.getRollsCount();
        // For example, 3 elements per roll and 5 rolls need at least 15 symbols. Symbols beyond
        // maxCount are ignored.
        final int maxCount = elementsPerRoll * rollsCount;
        // Контроль того, что элементов в ответе не меньше, чем нужно.
        if (maxCount <= symbolsJSON.length()) {
            // Symbols fill the grid roll by roll. The first elementsPerRoll values go to roll 0,
            // the next ones to roll 1, and so on.
            mElements = new Integer[rollsCount][elementsPerRoll];
            int elementIndex = 0;
            for (int r = 0; r < rollsCount; r++) {
                for (int i = 0; i < elementsPerRoll; i++) {
                    // ПРИМЕЧАНИЕ: Сервер отдает значения от 1 до N, а клиенту нужно от 0 до (N-1).
                    int current = symbolsJSON.getInt(elementIndex++) - 1;
                    mElements[r][i] = current;
                }
            }
        } else {
            throw new JSONException("Неожиданное количество элементов в ответе от сервера.");
        }
        // ***********************************************
        // Вычисление коэффициентов выигрыша на каждой линии.
        final JSONArray winScoresJSON = jsonObject.getJSONArray("scores");
        // The lengths of scores, winLines and winLinesLenght are never checked against each other.
        mWinScores = new Double[winScoresJSON.length()];
        for (int i = 0; i < winScoresJSON.length(); i++) {
            mWinScores[i] = winScoresJSON.getDouble(i);
        }
        // ************************************************
        // Парсинг выигрышных линий
        final JSONArray winLinesJSON = jsonObject.getJSONArray("winLines");
        mWinLines = new Integer[winLinesJSON.length()];
        for (int i = 0; i < winLinesJSON.length(); i++) {
            mWinLines[i] = winLinesJSON.getInt(i);
        }
        // Парсинг длины выигрышных линий
        final JSONArray winLineLengthJSON = jsonObject.getJSONArray("winLinesLenght");
        // The key must match the response text exactly, spelling included.
        mWinLineLength = new Integer[winLineLengthJSON.length()];
        for (int i = 0; i < winLineLengthJSON.length(); i++) {
            String length = winLineLengthJSON.getString(i);
            // The marker "m" is stored as length 0. Any other non-numeric string makes
            // Integer.parseInt throw NumberFormatException, which is not a JSONException.
            if ("m".equals(length)) {
                mWinLineLength[i] = 0;
            } else {
                mWinLineLength[i] = Integer.parseInt(length);
            }
        }
        // ***********************************************
        mScatterWin = jsonObject.optDouble("scatter_win", 0);
        // Проверка активности на сервере ключевых слов.
        for (GameHolder.BonusHolder bonus : gameHolder.getBonuses()) {
            // Ключевое слово ищется в ответе от сервера.
            String keywordForBonus = bonus.getKeyword();
            // A bonus counts as active when its keyword is present as a key, whatever its value.
            // The list keeps the order of gameHolder.getBonuses().
            if (jsonObject.has(keywordForBonus)) {
                mKeywords.add(keywordForBonus);
            }
        }
    }

    // Перевод двумерного массива в строку, переданную через запятые.
    public String getElementsString() {
        // Flattens roll by roll in parsing order, so [[0,2],[1,3]] gives "0,2,1,3". The values are
        // already zero-based.
        final StringBuilder stringBuilder = new StringBuilder();
        for (Integer[] currentArrElements : mElements) {
            for (Integer result : currentArrElements) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(result);
            }
        }
        return stringBuilder.toString();
    }

    // Двумерный массив элементов
    public Integer[][] getElements() {
    	// Returns the internal array itself, so changes made by callers alter this response.
    	return this.mElements;
    }
    
    // Коэффициенты, указывающие какой выигрыш на какой линии.
    public Double[] getWinScores() {
    	return this.mWinScores;
    }

    // Выигрышные линии, по которым коэффициенты.
    public Integer[] getWinLines() {
    	return this.mWinLines;
    }

    // Карта для удвоения.
    public int getDoubleCard() {
        // -1 when cardForDouble is absent.
        return mDoubleCard;
    }

    // Баланс.
    public double getBalance() {
        return mBalance;
    }

    // Длина линий.
    public Integer[] getWinLineLength() {
    	return this.mWinLineLength;
    }
    
    /**
     * Zero when scatter_win is absent.
     */
    public double getScatterWin() {
        return mScatterWin;
    }

    // Прогресс на demoBonusModule.
    public double getDemoBonusProgress() {
        // Zero when the progress field is absent.
        return this.mDemoBonusPropgress;
    }

	// Если получен бонус
	public boolean isBonusReceived() {
		// True only when bonus_ready is exactly 1. An absent field counts as false.
		return mIsBonusReceived;
	}

	/**
	 * Never null. The list is empty when no bonus keyword is present.
	 */
	public List<String> getKeywords() {
        return mKeywords;
    }

}
