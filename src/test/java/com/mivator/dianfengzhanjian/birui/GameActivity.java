/*
 * Hands each lifecycle callback, plus new intents, activity results, focus, configuration changes
 * and back presses, to MivaTorHelper's static methods. onCreate first calls init with this
 * activity, then initSdk with an empty JSON object and the init id, then login with the login and
 * logout ids. The helper runs after super in the start-up callbacks, but before super in onPause,
 * onStop, onDestroy and onBackPressed.
 */
package com.mivator.dianfengzhanjian.birui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brasafen.plugin.mivator.MivaTorHelper;

/**
 * The example game's part: it hands its lifecycle to the plug-in and, as a game does when it
 * starts, calls init, initSdk and login. The numbers stand for the game's Lua callbacks.
 */
public class GameActivity extends Activity {
    /**
     * The three ids are distinct, so the callbacks can be told apart.
     */
    static final int INIT_CALLBACK = 1;
    static final int LOGIN_CALLBACK = 2;
    static final int LOGOUT_CALLBACK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MivaTorHelper.init(this, this);
        MivaTorHelper.initSdk("{}", INIT_CALLBACK);
        MivaTorHelper.login(LOGIN_CALLBACK, LOGOUT_CALLBACK);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MivaTorHelper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MivaTorHelper.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MivaTorHelper.onResume();
    }

    @Override
    protected void onPause() {
        MivaTorHelper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        MivaTorHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MivaTorHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MivaTorHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MivaTorHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MivaTorHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MivaTorHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // This call comes before super because Activity.onBackPressed by default finishes the
        // activity.
        MivaTorHelper.onBackPressed();
        super.onBackPressed();
    }
}
