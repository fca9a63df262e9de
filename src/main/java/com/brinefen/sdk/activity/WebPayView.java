/*
 * Runs a web payment page in a WebView for the order given in the intent extras. When the user
 * leaves the screen, it reports the outcome to the pay callback held by YoFiSdkImp. The page
 * reports its result by calling payResult through the JavaScript bridge named android, which sets
 * payResult and paySuccess on the UI thread. The close button or back key then turn those two
 * fields into onSuccess, onFailed(-1) or onFailed(0). Links with the two app schemes checked in
 * shouldOverrideUrlLoading are handed to an installed app instead of being loaded in the page.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayView extends Activity {
    private WebView webView;
    private Button btnClose;
    /**
     * paySuccess is true only after a reported result with code 0. payResult stays null until the
     * page reports parseable JSON, which is how "never reported" is told apart from "reported
     * failure".
     */
    private boolean paySuccess;
    private JSONObject payResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(this.getResources().getIdentifier("yofi_pay_webview", "layout", this.getPackageName()));
        webView = (WebView) findViewById(this.getResources().getIdentifier("wv_pay","id", this.getPackageName()));
        btnClose = (Button) findViewById(this.getResources().getIdentifier("btn_close","id", this.getPackageName()));
        paySuccess = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // When an app answers the scheme, the URL goes to it as a VIEW intent and the
                // WebView does not load it. Otherwise control falls through to the default, which
                // lets the WebView load the URL itself.
                if(url.startsWith("alipay")){

                    // Installation is detected by resolving a VIEW intent for the bare scheme, not
                    // the full URL.
                    if(checkAppInstalled(WebPayView.this, "alipays://")){
                        Log.d("YoFiSdk", "alipay installed");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        WebPayView.this.startActivity(intent);
                        return true;
                    } else {
                        Log.d("YoFiSdk", "alipay not installed");
                    }
                }

                if(url.startsWith("weixin")){
                    if(checkAppInstalled(WebPayView.this, "weixin://")){
                        Log.d("YoFiSdk", "weixin installed");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        WebPayView.this.startActivity(intent);
                        return true;
                    } else {
                        // Same hand-off as above, but a missing app also shows the localized
                        // wechat_app_install message before falling through.
                        Log.d("YoFiSdk", "weixin not installed");
                        Resources res = getResources();
                        String wechatAppInstall = res.getString(res.getIdentifier("wechat_app_install","string",getPackageName()));
                        Toast.makeText(WebPayView.this, wechatAppInstall, Toast.LENGTH_SHORT).show();
                    }

                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
                                       JsResult arg3) {
                Log.i("YiFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback customViewCallback) {
                Log.i("YiFiSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YiFiSdk", "setWebChromeClient onHideCustomView");
                return;
            }

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                     JsResult arg3) {
                Log.i("YiFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, arg1, arg2, arg3);
            }

            @Override
            public void onProgressChanged(WebView arg0, int arg1) {
                super.onProgressChanged(arg0, arg1);
            }
        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Cache and geolocation data go in private app directories that getDir creates with mode
        // 0.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());

        // Exposes this activity to page script as window.android. From API 17 only
        // @JavascriptInterface methods, here payResult, are callable from script.
        webView.addJavascriptInterface(this, "android");

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a page result with code 0 gives onSuccess, code 3 gives
                // onFailed(-1), and no result at all gives onFailed(0).
                if(paySuccess){
                    YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                } else if(payResult != null){
                    YoFiSdkImp.instance().getPayCallback().onFailed(-1);
                }  else{
                    YoFiSdkImp.instance().getPayCallback().onFailed(0);
                }
                WebPayView.this.finish();
                if(webView != null){
                    try {
                        // The WebView is destroyed after finish; any exception from destroy is
                        // ignored.
                        webView.destroy();
                    } catch (Exception ex) {

                    }
                }
            }
        });

        if(this.getIntent() != null){
            Bundle bundle = this.getIntent().getExtras();
            String appOrderId = bundle.getString("APP_ORDER_ID");
            boolean bothH5 = bundle.getBoolean("BOTH_H5");

            int payType = bundle.getInt("PAY_TYPE");

            String url = "https://sdk.gateway.example/";

            // BOTH_H5 selects the index page with only the order id. Otherwise PAY_TYPE is also
            // sent as payChannelId, and getInt gives 0 when it is absent.
            if(bothH5){
                url += "sdk/api/v1/pay/h5/index?orderId=" + appOrderId;
            } else {
                url += "sdk/api/v1/pay/h5?orderId=" + appOrderId
                        + "&payChannelId=" + payType + "";
            }
            webView.loadUrl(url);
        }

        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);

    }

    /**
     * Page script calls this on a WebView background thread, so the field updates are posted to
     * the UI thread where the close and back handlers read them.
     */
    @JavascriptInterface
    public void payResult(final String resultJson){
        Log.d("YoFiSdk", "payResult = " + resultJson);
        WebPayView.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    payResult = new JSONObject(resultJson);
                    // optInt returns 0 when "code" is missing or not numeric, so a JSON object
                    // without a code counts as success.
                    int code = payResult.optInt("code");
                    if(code == 0) {
                        paySuccess = true;
                    } else {
                        paySuccess = false;
                    }
                } catch (JSONException e) {
                    // Unparseable JSON leaves both fields as they were from any earlier report.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when some activity resolves a VIEW intent for the given URI.
     */
    public static boolean checkAppInstalled(Context thisActivity, String uri){
        final PackageManager packageManager = thisActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(packageManager) == null) {
            return false;
        } else {
            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the event's own key code and passes non-back keys to the superclass.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);

        // Back reports the same three outcomes as the close button, then finishes and returns
        // false.
        if(paySuccess){
            YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
        } else if(payResult != null){
            YoFiSdkImp.instance().getPayCallback().onFailed(-1);
        }  else{
            YoFiSdkImp.instance().getPayCallback().onFailed(0);
        }
        this.finish();

        return false;
    }

    public void onResult(int requestCode, int resultCode, Intent data) {

        // Only the request code is logged; resultCode and data are ignored.
        Log.d("YoFiSdk", "requestCode = " + requestCode);

    }

    // Checks whether the url is an app-launch scheme of the form platformapi/startapp
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp")) {
            return true;
        } else {
            // A URL holding both words anywhere also matches, in either order. For example,
            // "startapp?x=platformapi" returns true.
            if (url.contains("platformapi") && url.contains("startapp")) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刘海全屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }
}
