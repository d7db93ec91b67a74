package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/** Stands in for the game engine's helper: the game thread is the main thread here. */
public class CocosHelper {
    private static final Handler gameThread = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        gameThread.post(runnable);
    }
}
