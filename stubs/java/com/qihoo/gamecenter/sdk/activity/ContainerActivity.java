// Stand-in for the 360 game SDK's activity (only named in the game's intents and the manifest).
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
