// Stand-in for prime31's UnityPlayerNativeActivity: the activity that creates and hosts Unity's player.
package com.prime31;

import android.app.Activity;
import android.os.Bundle;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike prime31's activity, this one shows no player view and passes no lifecycle calls
        // to the player.
        mUnityPlayer = new UnityPlayer(this);
    }
}
