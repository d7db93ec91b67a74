package com.cocos.lib;

import androidx.appcompat.app.AppCompatActivity;

/** Stands in for the game engine's activity: the base class of AppActivity. The engine's view is not here. */
public class CocosActivity extends AppCompatActivity {
}
