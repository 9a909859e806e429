/*
 * Exposes only the starting card for a five-card double game.
 */
package com.core.games.interfaces.data;

public interface IFiveCardDoubleDataSource {
    int getInitialDoubleCard();
}
