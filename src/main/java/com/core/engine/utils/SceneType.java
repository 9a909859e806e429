package com.core.engine.utils;

/**
 * Scene kinds. Reordering the constants changes their ordinals.
 */
public enum SceneType {
	// Scene types
	Gamehall,
	Slot,
	Cashier
}
