/*
 * Enumerates three outcomes a result can take: win, forward or lose.
 */
package com.core.games.shared.enums;

public enum WinResult {
    Win,
    Forward,
    Lose
}
