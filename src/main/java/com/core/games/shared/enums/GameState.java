/*
 * Enumerates game states: play, spin, win and lose, bonus, doubling and bankruptcy.
 */
package com.core.games.shared.enums;

public enum GameState {
    None,
    Normal,
    Spin,
    Lose,
    WinAnimation,
    Win,
    Bonus,
    BonusWin,
    Double,
    DoubleWin,
    DoubleLose,
    DoubleWait,
    Bankrupt;
}
