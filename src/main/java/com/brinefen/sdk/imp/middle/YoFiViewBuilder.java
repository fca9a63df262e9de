/*
 * Picks the page an activity hosts. It reads the function code from the bundle and constructs the
 * matching view, handing it the activity and that same bundle. Codes with no case produce null, so
 * the caller decides what to do when no page exists for a code.
 */
package com.brinefen.sdk.imp.middle;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.view.AccountView;
import com.brinefen.sdk.imp.middle.view.AddicitionAlertView;
import com.brinefen.sdk.imp.middle.view.AddicitionView;
import com.brinefen.sdk.imp.middle.view.BindPhoneView;
import com.brinefen.sdk.imp.middle.view.CertificationView;
import com.brinefen.sdk.imp.middle.view.ChangePasswordView;
import com.brinefen.sdk.imp.middle.view.CheckUpdateView;
import com.brinefen.sdk.imp.middle.view.ContactView;
import com.brinefen.sdk.imp.middle.view.FloatView;
import com.brinefen.sdk.imp.middle.view.LoginView;
import com.brinefen.sdk.imp.middle.view.LogingView;
import com.brinefen.sdk.imp.middle.view.ModifyPasswordView;
import com.brinefen.sdk.imp.middle.view.PayView;
import com.brinefen.sdk.imp.middle.view.ProtocolView;
import com.brinefen.sdk.imp.middle.view.RegisterView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

/**
 * Description:页面工厂
 *
 */
public class YoFiViewBuilder implements IViewBuilder {

    @Override
    public IContainerView create(ContainerActivity activity, Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, and 0 matches no case, so the result is null;
        // the bundle itself must not be null.
        int functionCode = savedInstanceState.getInt(Constants.FUNCTION_CODE);

        IContainerView containerView = null;

        // Example: a bundle with FUNCTION_CODE 3, which is FUNC_CODE_PAY, yields a PayView built
        // from the same bundle.
        switch (functionCode) {
            case Constants.FUNC_CODE_LOGIN:
                containerView = new LoginView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_REGISTER:
                containerView = new RegisterView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_PAY:
                containerView = new PayView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_FLOAT:
                containerView = new FloatView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_BIND_PHONE:
                containerView = new BindPhoneView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_CHANGE_PASSWORD:
                containerView = new ChangePasswordView(activity,savedInstanceState);
                break;
            // The switch-account code opens AccountView.
            case Constants.FUNC_CODE_SWITCH_ACCOUNT:
                containerView = new AccountView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_PROTOCOL:
                containerView = new ProtocolView(activity,savedInstanceState);
                break;
            case Constants.FUNC_CODE_CERTIFICATION:
                containerView = new CertificationView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_MODIFY_PASSWORD:
                containerView = new ModifyPasswordView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_ADDICTION_POLICY:
                containerView = new AddicitionView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_ADDICTION_ALERT:
                containerView = new AddicitionAlertView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_CONTACT:
                containerView = new ContactView(activity, savedInstanceState);
                break;
            case Constants.FUNC_CODE_CHECK_UPDATE:
                containerView = new CheckUpdateView(activity, savedInstanceState);
                break;
            // Only 18 reaches LogingView; FUNC_CODE_LOGING_NOTCANCEL, 1801, has no case here.
            case Constants.FUNC_CODE_LOGING:
                containerView = new LogingView(activity, savedInstanceState);
                break;
            // Codes defined in Constants but absent above leave containerView null. Examples are
            // FUNC_CODE_SETTINGS (4), FUNC_CODE_FIND_PASSWORD (7) and
            // FUNC_CODE_CERTIFICATION_FINISH (1201).
            default:
                break;
        }

        // Callers must handle a null return.
        return containerView;
    }
}
