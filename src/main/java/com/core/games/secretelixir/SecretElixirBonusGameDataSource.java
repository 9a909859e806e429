package com.core.games.secretelixir;

import android.util.SparseIntArray;

import com.core.games.shared.data.FreeSpinDataSource;

/**
 * Класс для обработки и хранения данных в бонусной игре
 */
public class SecretElixirBonusGameDataSource extends FreeSpinDataSource implements ISecretElixirDataSource {

    /**
     * Соответствие множитель -> позиция
     */
    private static final SparseIntArray sCoefsToIdx = new SparseIntArray() {{
        // Maps each bonus multiplier to its index, e.g. multiplier 9 becomes 15; unlisted
        // multipliers read as 0.
        append(1, 12);
        append(2, 13);
        append(4, 14);
        append(9, 15);
        append(19, 16);
    }};

    /**
     * Предобработка данных: заменяет множители на их позиции
     */
    @Override
    protected void preprocessData() {
        SecretElixirDataSourceHelper.onPreprocess(this);
    }

    @Override
    public Integer[][] getResponse() {
        return mData;
    }

    @Override
    public SparseIntArray getCoefsToIdx() {
        return sCoefsToIdx;
    }

    @Override
    public int[] getPseudoCoefs() {
        // No pseudo-coefficients here; the helper reads this only for a 0 in row 4.
        return null;
    }
}
