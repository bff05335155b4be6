/*
 * Each lifecycle callback lets the engine handle the step first and then passes it to
 * CommonFunction. onDestroy is the exception: CommonFunction and the application let go of the
 * activity before the engine tears it down.
 */
package com.dorsatro.kitakubu;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorsatro.gameengine.CommonFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine's view with the ads layout over it. Its lifecycle and results
 * are handed to CommonFunction.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come after super.onCreate, which sets up the engine's frame layout. Being
        // added last, the layout is drawn over the game view and fills it.
        FrameLayout adsLayout = new FrameLayout(this);
        mFrameLayout.addView(adsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This is registered before CommonFunction.onCreate, so anything started there can already
        // get the activity and its ads layout from SmartApplication.
        SmartApplication.getInstance().setActivity(this, adsLayout);
        CommonFunction.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CommonFunction.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonFunction.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonFunction.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonFunction.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        CommonFunction.getInstance().onDestroy();
        // This is cleared before the engine's teardown. Callers such as GameShareManager.start
        // check getActivity for null and then stop using the finished activity.
        SmartApplication.getInstance().setActivity(null, null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonFunction.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonFunction.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonFunction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
