package com.cocos.service;

import android.content.Context;

/** Stands in for the game engine's SDK registry: only the interface an SDK class implements. */
public class SDKWrapper {
    public interface SDKInterface {
        void init(Context context);
    }
}
