package com.core.games.secretelixir;

import android.util.SparseIntArray;

/**
 * Интерфейс с нужными методами в "Секретном эликсире"
 */
public interface ISecretElixirDataSource {

    /**
     * Получить соответствие множитель -> позиция
     * @return соответствие, определяющее позицию каждого множителя
     */
    public SparseIntArray getCoefsToIdx();

    /**
     * Получить массив псевдомножителей
     * @return массив псевдомножителей
     */
    public int[] getPseudoCoefs();

    /**
     * Получить данные
     * @return двумерный массив данных; в строке 4 значение 0 заменяется на псевдомножитель,
     * остальные значения - реальные множители
     */
    public Integer[][] getResponse();
}
