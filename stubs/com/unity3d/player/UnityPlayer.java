// Stand-in for Unity's player: the engine is not rebuilt here, so it holds no game.
package com.unity3d.player;

import android.content.Context;

public class UnityPlayer {
    /**
     * Loads no engine and creates no view, unlike Unity's player.
     */
    public UnityPlayer(Context context) {
    }

    public void quit() {
    }
}
