/*
 * Shows the user agreement or the privacy policy in a WebView inside a ContainerActivity. The page
 * and host are chosen from the PROFILE bundle value and the SDK's debug flag, and the back button
 * just finishes the activity. The lifecycle hooks do nothing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;

public class ProtocolView implements IContainerView {

    public ProtocolView(final ContainerActivity activity, Bundle bundle) {
        activity.setContentView(activity.getResources().getIdentifier("protocol",
                "layout", activity.getPackageName()));
        TextView tvTile = (TextView) activity.findViewById(activity.getResources()
                .getIdentifier("tv_title", "id", activity.getPackageName()));

        String url = "";
        // Defaults to the user agreement page, on the test host when the SDK is in debug mode; the
        // PROFILE check below may replace it.
        if (YoFiSdkImp.instance().getIsDebug()) {
            url = "http://test.sdk.gateway.example/sdk/api/v1/h5/userAgreement.html";
        } else {
            url = "http://sdk.gateway.example/sdk/api/v1/h5/userAgreement.html";
        }
        // getInt gives 0 for a missing PROFILE. Only the PRIVATE value switches the title and
        // page; any other value keeps the agreement page and the layout's own title.
        int type = bundle.getInt("PROFILE");
        if (type == Constants.PROFILE_TYPE.PRIVATE.getValue()) {
            tvTile.setText(activity.getResources().getString(activity.getResources()
                    .getIdentifier("private_profile",
                            "string", activity.getPackageName())));
            if (YoFiSdkImp.instance().getIsDebug()) {
                url = "http://test.sdk.gateway.example/sdk/api/v1/h5/privacyPolicy.html";
            } else {
                url = "http://sdk.gateway.example/sdk/api/v1/h5/privacyPolicy.html";
            }
        }

        WebView webView = (WebView) activity.findViewById(activity.getResources()
                .getIdentifier("wv_protocol", "id", activity.getPackageName()));
        webView.loadUrl(url);

        Button btnBack = (Button) activity.findViewById(activity.getResources()
                .getIdentifier("btn_back", "id", activity.getPackageName()));
        // Leaving reports nothing to the SDK; the activity simply finishes.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }


    /**
     * Returning false leaves every key event unconsumed by this view.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }
}
