/*
 * Hosts the Cocos game. On create it becomes the shared instance and starts TapTapManager with the
 * client id and token from string resources. The back key goes to SDKClass.onSystemBack instead of
 * the default handling. On destroy it releases TapTapManager and RewardAdManager.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.weltebex.saiji.ad.R;
import com.weltebex.sdk.RewardAdManager;
import com.weltebex.sdk.SDKClass;
import com.weltebex.sdk.TapTapManager;

/** The game's activity: starts the SDK, hands the back key to the script, lets go on destroy. */
public class AppActivity extends CocosActivity {
    private static AppActivity sInstance;

    public static AppActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        TapTapManager.getInstance().init(this, getString(R.string.tap_client_id), getString(R.string.tap_client_token));
    }

    @Override
    public void onBackPressed() {
        SDKClass.onSystemBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TapTapManager.getInstance().destroy();
        RewardAdManager.getInstance().destroy();
        // The static is cleared only while it still points at this activity, so a newer instance
        // set in onCreate before this one is destroyed stays reachable.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
