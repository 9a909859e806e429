/*
 * Extends the additional-game data source with card state: the selected index, the dealer card,
 * the field cards and the current step.
 */
package com.core.games.interfaces.data;

public interface IDoubleDataSource extends IAdditionGamesDataSource {
    void setSelectedIndex(int selectedIndex);
    void setDealerCard(int dealerCard);
    int getDealerCard();
    Integer[] getCards();
    int getFieldCard(int fieldIndex);
    int getStep();
    @Override
    double getBalance();
}
