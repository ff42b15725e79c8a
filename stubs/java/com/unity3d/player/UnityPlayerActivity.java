// Stand-in for the Unity engine's UnityPlayerActivity (com.unity3d.player), which is not served:
// a plain Activity with the member the game's activity overrides. It runs no engine; it shows an
// empty view and hands Unity's command line through updateUnityCommandLineArguments as Unity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String commandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        Log.i("Unity", "player started, command line: " + commandLine);
        setContentView(new FrameLayout(this));
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
