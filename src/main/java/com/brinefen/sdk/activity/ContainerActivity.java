/*
 * Hosts a view object built by the SDK loader from the launch intent's extras and passes
 * lifecycle, key, back and activity-result events on to it. onCreate must build the view before
 * any forwarded callback runs, because every forwarding method uses the view field without a null
 * check.
 */
package com.brinefen.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;

public class ContainerActivity extends FragmentActivity {

    private IContainerView view;
    private int functionCode;

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        createView(bundle);

        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onResume() {
        // The hosted view is resumed before the superclass onResume runs.
        view.onResume();
        super.onResume();
        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    private void createView(Bundle bundle) {
        // Bundle.getInt yields 0 when FUNCTION_CODE is absent.
        this.functionCode = bundle.getInt("FUNCTION_CODE");
        this.view = SDKLoader.instance().getViewBuilder().create(this, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets false before the view or the superclass sees it, so the view's
        // onKeyDown never receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        // A true return from the view consumes the key; otherwise default activity handling runs.
        if (this.view.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The view may consume back; only when it returns false does the activity run its default
        // back handling.
        if (this.view.onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.view.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {

        this.view.onDestory();
        super.onDestroy();

    }
}
