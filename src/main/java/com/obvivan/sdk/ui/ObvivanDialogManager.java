/*
 * Maps menu codes to singleton dialogs and keeps one of them on screen at a time. show looks up
 * the shared instance for a code and, if it is not already showing, runs a main-thread task that
 * dismisses every dialog recorded in ObjManager and then shows the chosen one; the instance is
 * then recorded under its code. dismiss hides one dialog by code and leaves the map alone.
 * onDestory drops the map and destroys each singleton, after which show rebuilds both on demand.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.view.WindowManager;

import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ObvivanDialogManager {
    /**
     * Codes 1 to 11 are the only values show and dismiss act on, and they double as ObjManager
     * keys. Any other code falls through both switches, so show then only sets the flag and the
     * soft-input mode.
     */
    public static final int MenuLogin = 0x01;
    public static final int MenuRegister = 0x02;
    public static final int MenuIdentify = 0x03;
    public static final int MenuValidatePhone = 0x04;
    public static final int MenuFindPassWordAccountList = 0x05;
    public static final int MenuFindPasswordValidateCode = 0x06;
    public static final int MenuBinePhoneValidateCode = 0x07;
    public static final int MenuFloatWindow = 0x08;
    public static final int MenuAppPay = 0x09;
    public static final int MenuOrderConfirm  = 0x0A;
    public static final int MenuQRcodeLogin  = 0x0B;

    /**
     * Keys are the menu codes boxed as Integer. TreeMap needs mutually comparable keys, so putting
     * a key of another type would throw ClassCastException. Each code keeps only the last instance
     * put for it, and iteration runs in ascending code order.
     */
    public static SortedMap<Object, BaseDialog> ObjManager = new TreeMap();
    public static boolean obvivanDialogIsShow = false;

    /**
     * ctx is handed to each dialog's getInstance. For IdentifyDialog it must be non-null unless an
     * instance already exists, since getInstance otherwise returns null.
     */
    public static void show(final Context ctx, int menuName) {
        obvivanDialogIsShow = true;
        // onDestory sets the map to null, so the first show afterwards recreates it.
        if (ObjManager == null){
            ObjManager = new TreeMap();
        }
        // ADJUST_NOTHING stops the keyboard from resizing or panning the plugin activity's window.
        // It is set on that activity's window, not on the dialog's own window.
        GFSDKPlugin.getInstance().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        switch (menuName) {
            case MenuLogin:
                // The isShowing check runs on the caller's thread, while showing happens on the
                // main thread. If the dialog is already visible, nothing is posted, but the map
                // entry is still refreshed below.
                if (!LoginDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // CloseDialog comes before show inside the same task, so recorded
                            // dialogs, the target's earlier state included, are dismissed before
                            // the target appears, whether the task runs at once or later.
                            CloseDialog();
                            LoginDialog.getInstance(ctx).show();
                        }
                    });
                }
                // getInstance is called again here. For IdentifyDialog with the same ctx, this
                // returns the same object that the check and the task used.
                ObjManager.put(menuName, LoginDialog.getInstance(ctx));
                break;
            case MenuRegister:
                if (!RegisterDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            RegisterDialog.getInstance(ctx).show();
                        }
                    });
                }

                ObjManager.put(menuName, RegisterDialog.getInstance(ctx));
                break;
            case MenuIdentify:
                if (!IdentifyDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            IdentifyDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, IdentifyDialog.getInstance(ctx));
                break;
            // This case and every one after it repeat the login pattern: check visibility, post
            // close-then-show, and record the instance under its code.
            case MenuValidatePhone:
                if (!ValidatePhoneDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            ValidatePhoneDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, ValidatePhoneDialog.getInstance(ctx));
                break;
            case MenuFindPassWordAccountList:
                if (!FindPasswordAccountListDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            FindPasswordAccountListDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, FindPasswordAccountListDialog.getInstance(ctx));
                break;
            case MenuFindPasswordValidateCode:
                if (!FindPasswordValidateCodeDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            FindPasswordValidateCodeDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, FindPasswordValidateCodeDialog.getInstance(ctx));
                break;
            case MenuBinePhoneValidateCode:
                if (!BinePhoneValidateCodeDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            BinePhoneValidateCodeDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, BinePhoneValidateCodeDialog.getInstance(ctx));
                break;
            // The float window is also recorded in ObjManager, so showing any other menu dialog
            // dismisses it through CloseDialog.
            case MenuFloatWindow:
                if (!FloatWindowDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            FloatWindowDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, FloatWindowDialog.getInstance(ctx));
                break;
            case MenuAppPay:
                if (!AppPayDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            AppPayDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, AppPayDialog.getInstance(ctx));

                break;
            case MenuOrderConfirm:
                if (!OrderConfirm.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            OrderConfirm.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, OrderConfirm.getInstance(ctx));

                break;
            // The QR login dialog is the highest code, so CloseDialog reaches it last.
            case MenuQRcodeLogin:
                if (!QrcodeLoginDialog.getInstance(ctx).isShowing()) {
                    ThreadUtil.executeOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CloseDialog();
                            QrcodeLoginDialog.getInstance(ctx).show();
                        }
                    });
                }
                ObjManager.put(menuName, QrcodeLoginDialog.getInstance(ctx));

                break;
        }
    }

    /**
     * Dismisses every recorded dialog in ascending code order, whether it is showing or not.
     * Entries stay in the map, so later calls dismiss them again. Returns at once after onDestory
     * has cleared the map.
     */
    public static void CloseDialog() {
        if (ObjManager == null){
            return;
        }
        for (Map.Entry<Object, BaseDialog> entry : ObjManager.entrySet()) {
            entry.getValue().dismiss();
        }
    }
    /**
     * Nulls each value through the entry view, then drops the whole map. It then calls
     * DestoryInstance on the eleven dialog classes, one per menu code, so the next show builds new
     * instances.
     */
    public static void onDestory(){
        if (ObjManager == null){
            return;
        }
        for (SortedMap.Entry<Object, BaseDialog> entry : ObjManager.entrySet()) {
            entry.setValue(null);
        }
        ObjManager = null;
        // Each DestoryInstance dismisses the dialog before dropping it, so no managed dialog stays
        // on screen after this call.
        IdentifyDialog.DestoryInstance();
        LoginDialog.DestoryInstance();
        RegisterDialog.DestoryInstance();
        ValidatePhoneDialog.DestoryInstance();
        FindPasswordAccountListDialog.DestoryInstance();
        FindPasswordValidateCodeDialog.DestoryInstance();
        BinePhoneValidateCodeDialog.DestoryInstance();
        OrderConfirm.DestoryInstance();
        QrcodeLoginDialog.DestoryInstance();
        FloatWindowDialog.DestoryInstance();
        AppPayDialog.DestoryInstance();
    }
    /**
     * Hides only the dialog for the given code through its DismissInstance. The instance and its
     * map entry are kept for reuse, and unknown codes are ignored.
     */
    public static void dismiss(int menuName) {

        switch(menuName){
            case MenuLogin:
                LoginDialog.DismissInstance();
                break;
            case MenuRegister:
                RegisterDialog.DismissInstance();
                break;
            case MenuIdentify:
                IdentifyDialog.DismissInstance();
                break;
            case MenuValidatePhone:
                ValidatePhoneDialog.DismissInstance();
                break;
            case MenuFindPassWordAccountList:
                FindPasswordAccountListDialog.DismissInstance();
                break;
            case MenuFindPasswordValidateCode:
                FindPasswordValidateCodeDialog.DismissInstance();
                break;
            case MenuBinePhoneValidateCode:
                BinePhoneValidateCodeDialog.DismissInstance();
                break;
            case MenuFloatWindow:
                FloatWindowDialog.DismissInstance();
                break;
            case MenuAppPay:
                AppPayDialog.DismissInstance();
                break;
            case MenuOrderConfirm:
                OrderConfirm.DismissInstance();
                break;
            case MenuQRcodeLogin:
                QrcodeLoginDialog.DismissInstance();
                break;
        }

    }
    /**
     * Returns the static flag that show sets to true on every call, whatever the code.
     */
    public static boolean obvivanDialogIsShow(){
        return obvivanDialogIsShow;
    }
}
