package com.obratix.android.uo.callback;

/**
 * Told when the player confirms leaving the game.
 */
public interface ExiterListener {
    void onExit();
}
