// Stand-in for the Baidu game SDK's com.baidu.gamesdk.OnGameExitListener (Baidu's sign-in and
// billing service, which can't be had here): called when the player confirms leaving the game.
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
