/*
 * Shows a checkout screen inside a ContainerActivity, lets the user pick Alipay, WeChat or (when
 * enabled) a sandbox payment, and starts the chosen payment. The constructor reads the order id,
 * pay info and sandbox flag from the launch bundle, fills in product name and amount, and wires
 * the radio buttons to onClick, which keeps payType and the row highlight in step. The pay button
 * dispatches on payType. The Alipay path fetches order data from the server, runs the Alipay SDK
 * on a worker thread and gets the result back through mHandler. The other two paths hand the order
 * to WebPayView and finish. Outcomes reach the caller through the SDK-wide pay callback.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.web.PayResult;
import com.brinefen.sdk.web.RPC;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayView implements IContainerView, View.OnClickListener {

    RelativeLayout layoutAli;
    RelativeLayout layoutWechat;
    RelativeLayout layoutSandBox;
    RadioButton radioAli;
    RadioButton radioWechat;
    RadioButton radioSandBox;
    private Button btnClose;
    private PayInfo payInfo;
    /**
     * Replaced in the constructor by the APP_ORDER_ID extra, which is null if the bundle lacks
     * that key.
     */
    private String orderId = "";
    /**
     * Holds a Constants.PAY_TYPE value. It starts as ALI and is changed only by onClick, so it
     * decides which payment method the pay button runs.
     */
    private int payType;
    private ContainerActivity activity;


    public PayView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // getInt yields 0 when SANDBOX is absent, so the sandbox row is made visible only when the
        // caller passes exactly 1.
        int isSandBoxOpen = bundle.getInt("SANDBOX");
        payType = Constants.PAY_TYPE.ALI.getValue();
        // Resources are resolved by name with getIdentifier, so every layout, id, string and
        // drawable name used in this class must exist in the host app's package; an unknown name
        // resolves to 0.
        activity.setContentView(activity.getResources().getIdentifier(
                "payview", "layout", activity.getPackageName()));
        btnClose = (Button) activity.findViewById(activity.getResources()
                .getIdentifier("wypay_bt_close", "id", activity.getPackageName()));

        layoutAli = activity.findViewById(activity.getResources()
                .getIdentifier("layout_ali", "id", activity.getPackageName()));

        layoutWechat = activity.findViewById(activity.getResources()
                .getIdentifier("layout_wechat", "id", activity.getPackageName()));

        layoutSandBox = activity.findViewById(activity.getResources()
                .getIdentifier("layout_sandbox", "id", activity.getPackageName()));

        if (isSandBoxOpen == 1) {
            layoutSandBox.setVisibility(View.VISIBLE);
        }

        radioAli = activity.findViewById(activity.getResources()
                .getIdentifier("radio_ali", "id", activity.getPackageName()));
        radioAli.setOnClickListener(this);

        radioWechat = activity.findViewById(activity.getResources()
                .getIdentifier("radio_wechat", "id", activity.getPackageName()));
        radioWechat.setOnClickListener(this);

        radioSandBox = activity.findViewById(activity.getResources()
                .getIdentifier("radio_sandbox", "id", activity.getPackageName()));
        radioSandBox.setOnClickListener(this);

        orderId = bundle.getString("APP_ORDER_ID");
        // payInfo must be present, because its product name and amount are read unconditionally
        // below.
        payInfo = bundle.getParcelable("PAY_INFO");

        TextView txProductName = (TextView) activity.findViewById(activity.getResources().getIdentifier
                ("tx_product_name", "id", activity.getPackageName()));
        TextView txAmount = (TextView) activity.findViewById(activity.getResources().getIdentifier
                ("tx_amount", "id", activity.getPackageName()));

        txProductName.setText(payInfo.getProductName());
        txAmount.setText(payInfo.getAmount());


        // Closing counts as an abandoned payment: the caller gets a failure with code 0 before the
        // activity finishes.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                YoFiSdkImp.instance()
                        .getPayCallback().onFailed(0);
                activity.finish();
            }
        });

        Button btnPay = (Button) activity.findViewById(activity.getResources().getIdentifier
                ("btn_pay", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No branch matches an unexpected payType, in which case the click does nothing.
                if (payType == Constants.PAY_TYPE.ALI.getValue()) {
                    //jump alipay
                    doAlipay();
                } else if (payType == Constants.PAY_TYPE.WECHAT.getValue()) {
                    //jump first payHtml
                    doWechatPay();
                } else if (payType == Constants.PAY_TYPE.SANDBOX.getValue()) {
                    doSandBoxPay();
                }
            }
        });
    }

    private void toBindView() {

    }


    /**
     * Serves the three radio buttons. It compares the clicked view's id with each name-resolved
     * id, checks that radio, clears the other two explicitly and moves the highlight drawable to
     * its row; background resource 0 removes the highlight from the others.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName())) {
            radioAli.setChecked(true);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.ALI.getValue();
            layoutAli.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(0);
        } else if (v.getId() == activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(true);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.WECHAT.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutSandBox.setBackgroundResource(0);
        } else if (v.getId() == activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(true);
            payType = Constants.PAY_TYPE.SANDBOX.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
        }
    }

    /**
     * Needs an app that handles the alipays scheme. Without one it only shows a toast and the user
     * stays on this screen; otherwise it shows a loading dialog and asks the server for the Alipay
     * order string for orderId.
     */
    private void doAlipay() {

        if (!checkAppInstalled(activity, "alipays://")) {
            Log.d("YoFiSdk", "zhifubao not installed");
            Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("alipay_app_install", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
        } else {
            final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources()
                    .getIdentifier("paying", "string", activity.getPackageName())));
            dialog.show();
            LittleApiImp.alipay(orderId, new RPC.Callback() {
                @Override
                public void onSuccess(JSONObject res, Header[] headers) {
                    // If parsing throws, code keeps its default 0 and info stays empty, so the
                    // branch below proceeds as it does for code 0.
                    int code = 0;
                    String info = "";
                    try {
                        code = res.getInt("code");
                        info = res.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed before branching so the dialog clears on both the success and the
                    // error-code paths.
                    dialog.dismiss();
                    if (code == 0) {
                        final String orderInfo = info;
                        // payV2 blocks until the Alipay flow ends. Its result map is posted to
                        // mHandler with what = 1, so handling continues off this worker thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A nonzero code means the server refused the order; its msg text is shown
                        // and the screen stays open for another try.
                        try {
                            Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    dialog.dismiss();
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Hands the order to WebPayView with PAY_TYPE WECHAT and BOTH_H5 false, then finishes this
     * screen, so this view reports no result on this path.
     */
    private void doWechatPay() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.WECHAT.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same hand-off as doWechatPay, differing only in PAY_TYPE SANDBOX.
     */
    private void doSandBoxPay() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, WebPayView.class);
        bundle.putString("APP_ORDER_ID", orderId);
        bundle.putBoolean("BOTH_H5", false);
        bundle.putInt("PAY_TYPE", Constants.PAY_TYPE.SANDBOX.getValue());
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Receives the map posted by the Alipay thread; msg.what is not checked. Only the success
     * status fires the pay callback and closes the screen. Any other status leaves the screen open
     * with no callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if ("9000".equals(resultStatus)) {
                YoFiSdkImp.instance()
                        .getPayCallback().onSuccess("pay success");
                activity.finish();
            }

        }
    };

    public static boolean checkAppInstalled(Context context, String pkgName) {

        boolean bResult = false;

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pkgName));

        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            bResult = true;
        }
        return bResult;
    }


    /**
     * True when url contains "platformapi/startapp", or contains both "platformapi" and "startapp"
     * anywhere. For example, "x/startapp?platformapi" matches through the second test.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startapp"))
            return true;
        else if (url.contains("platformapi") && url.contains("startapp"))
            return true;
        return false;
    }

    /**
     * Any key passed here reports failure code 0 to the pay callback, and returning true marks the
     * event as handled; the activity itself is not finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        YoFiSdkImp.instance()
                .getPayCallback().onFailed(0);
        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("YoFiSdk", "requestCode = " + requestCode);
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
