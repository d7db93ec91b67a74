package com.cocos.lib;

/** Stands in for the game engine's script bridge: prints what the game's script would receive. */
public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        System.out.println("script <- " + value);
    }
}
