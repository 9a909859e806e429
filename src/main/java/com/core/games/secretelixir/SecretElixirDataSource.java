/*
 * Holds base-game data with a red-black double, and in preprocessData rewrites row 4 through
 * SecretElixirDataSourceHelper using this class's tables: coefficients 1, 2 and 4 map to positions
 * 12, 13 and 14, while a 0 becomes a random pick from the pseudo positions 15, 16 and 17.
 */
package com.core.games.secretelixir;

import android.util.SparseIntArray;

import com.core.games.shared.data.BaseDataSourceWithRedBlackDouble;

/**
 * Класс для обработки и хранения данных
 */
public class SecretElixirDataSource extends BaseDataSourceWithRedBlackDouble implements ISecretElixirDataSource {

    /**
     * Массив псевдо множетелей
     */
    private static final int[] sPseudoCoefs = {15,16,17};

    /**
     * Соответствие множитель -> позиция
     */
    private static final SparseIntArray sCoefsToIdx = new SparseIntArray() {{
        append(1, 12);
        append(2, 13);
        append(4, 14);
    }};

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
        return sPseudoCoefs;
    }
}
