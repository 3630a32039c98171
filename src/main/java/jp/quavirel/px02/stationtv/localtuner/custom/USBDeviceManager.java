/*
 * Detects a single supported USB tuner dongle, follows its attach, detach and permission
 * broadcasts, and shows the matching error dialogs, toasts and firmware-update dialogs. A caller
 * first calls register with a listener, then checkUsbDevice. That scan stores the found dongle's
 * vendor and product ids in static fields, which the receiver uses to match broadcasts and the
 * static product-type queries read. When permission is missing, checkUsbDevice asks the system for
 * it, and the answer arrives later through the listener's onUsbPermissionResult. unregister drops
 * the listener, so broadcasts that arrive after it are ignored.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.android.AndroidUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.LTDialogUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class USBDeviceManager {

    /**
     * Routes USB broadcasts to the listener; every branch returns quietly when no listener is set,
     * so broadcasts arriving after unregister have no effect.
     */
    private class UsbDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d("UsbDeviceReceiver onReceive():" + action);

            // A detach reports NOT_CONNECTED only when the removed device matches the ids saved by
            // the last checkUsbDevice, so unplugging some other USB device is ignored.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                UsbDevice device = (UsbDevice) intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    if (AndroidUtility.isTargetUsbDevice(device, mVendorId,
                            mProductId)) {
                        if (mUSBManagerInterface == null) {
                            return;
                        }
                        LoggerRTM.e("tuner detached");

                        mUSBManagerInterface
                                .onUsbDeviceError(USB_DEVICE_NOT_CONNECTED);
                    }
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                // Handles the answer to the request made in checkUsbDevice, which is also where
                // this action's filter is registered. A missing grant extra counts as denied.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (device != null) {
                        if (AndroidUtility.isTargetUsbDevice(device, mVendorId,
                                mProductId)) {
                            if (mUSBManagerInterface == null) {
                                return;
                            }
                            boolean isPermitted = intent.getBooleanExtra(
                                    UsbManager.EXTRA_PERMISSION_GRANTED, false);
                            Logger.d("EXTRA_PERMISSION_GRANTED:"
                                    + isPermitted);
                            mUSBManagerInterface.onUsbPermissionResult(isPermitted);
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // An attach is reported only when it leaves two or more supported dongles plugged
                // in; a single new dongle is left for the caller to find with checkUsbDevice.
                if (isConnectedMultiUsbDevice(context)== true) {
                    if (mUSBManagerInterface == null) {
                        return;
                    }
                    LoggerRTM.e("connect multi tuner");
                    mUSBManagerInterface.onUsbDeviceError(USB_DEVICE_MULTIPLE_CONNECTED);
                }
            }

        }

        /**
         * Listens for attach and detach only; the permission action is added by checkUsbDevice
         * when it requests access.
         */
        public void register(Context context) {

            IntentFilter filter =  new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            context.registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            context.unregisterReceiver(this);
        }

    }

    /**
     * Result codes of checkUsbDevice; NOT_CONNECTED and MULTIPLE_CONNECTED are also passed to
     * onUsbDeviceError and accepted by showUsbDeviceErrorMessage.
     */
    public final static int USB_DEVICE_CONNECTED = 0;
    public final static int USB_DEVICE_NOT_CONNECTED = 1;
    public final static int USB_DEVICE_NOT_PERMISSION = 2;
    public final static int USB_DEVICE_MULTIPLE_CONNECTED = 3;

    /**
     * Callback set by register; onUsbDeviceError gets NOT_CONNECTED on a matching detach and
     * MULTIPLE_CONNECTED when an attach leaves several dongles.
     */
    public interface USBDeviceManagerInterface {
        public void onUsbDeviceError(int errorType);
        public void onUsbPermissionResult(boolean isPermitted);
    }

    private UsbDeviceReceiver mUsbReceiver = null;
    private USBDeviceManagerInterface mUSBManagerInterface = null;
    /**
     * Static, so the ids found by the last checkUsbDevice on any instance are the ones
     * getProductTypeT and the receiver's device matching use.
     */
    private static int mVendorId;
    private static int mProductId;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private UpdateFirmwareProgressDialog mUpdateFirmwareProgressDialog = null;
    private boolean mIsUsableFirmwareUpdate = true;
    /**
     * Process-wide flag, set and read only through the static accessors below.
     */
    private static boolean mIsUpdatingFirmware = false;

    /**
     * The receiver is created here, so register must run before checkUsbDevice needs to register
     * the permission filter on it.
     */
    public void register(Context context, USBDeviceManagerInterface listener) {
        mUsbReceiver = new UsbDeviceReceiver();
        if (mUsbReceiver != null) {
            mUsbReceiver.register(context);
        }
        mUSBManagerInterface = listener;
    }

    /**
     * The listener is cleared before unregistering, so a broadcast already in flight finds it null
     * and returns.
     */
    public void unregister(Context context) {
        mUSBManagerInterface =  null;
        if (mUsbReceiver != null) {
            mUsbReceiver.unregister(context);
        }
    }

    /**
     * Runs the same scan as checkUsbDevice(Context). For no dongle or several, it also shows a
     * two-button error dialog wired to the given close and help runnables. NOT_PERMISSION and
     * CONNECTED show nothing.
     */
    public int checkUsbDevice(Activity activity, Runnable closeRun,
                               Runnable sendEmailRun){

        int state = checkUsbDevice(activity);

        if (state == USB_DEVICE_NOT_CONNECTED) {
            String msg = activity.getResources().getString(R.string.error_not_connect_tuner_device);

            LTDialogUtility.showErrorConfirmTwoButton(activity,
                    msg,
                    closeRun, R.string.label_general_close,
                    sendEmailRun, R.string.label_show_help, null);
        } else if (state == USB_DEVICE_MULTIPLE_CONNECTED) {
            String msg = activity.getResources().getString(R.string.error_connect_multi_tuner);

            LTDialogUtility.showErrorConfirmTwoButton(activity,
                    msg,
                    closeRun, R.string.label_general_close,
                    sendEmailRun, R.string.label_show_help, null);
        }
        return state;
    }

    public int checkUsbDevice(Context context) {

        // Clears the saved ids first, so product-type queries do not keep reporting a device that
        // has since been removed.
        setUsbDeviceId(0, 0);

        /*
         * USBデバイスの接続状態を確認
         */
        if (context == null) {
            Logger.w("context is null.");
            return USB_DEVICE_NOT_CONNECTED;
        }

        UsbManager usbManager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            Logger.w("UsbManager is null");
            return USB_DEVICE_NOT_CONNECTED;
        }

        // Counts only supported dongles, and the loop stops at the second because only zero, one
        // or more matters. Example: with two dongles, num reaches 2, the break fires, and
        // MULTIPLE_CONNECTED is returned.
        int num = 0;
        UsbDevice device = null;
        for (Object value : usbManager.getDeviceList().values()) {
            if ((value instanceof UsbDevice) == false) {
                continue;
            }

            UsbDevice current = (UsbDevice) value;
            Logger.d("checkUsbDevice() vendorId=" +
                    current.getVendorId() + ", productId=" + current.getProductId());
            if (ControlInterface.ProductTypeT.isUSBDongle(current.getVendorId(), current.getProductId())) {
                device = current;
                if (++num > 1) {
                    break;
                }
            }
        }

        // With exactly one dongle, its ids are saved even when permission is still missing.
        if (num == 1 && device != null) {
            setUsbDeviceId(device.getVendorId(), device.getProductId());
            if (usbManager.hasPermission(device) == true) {
                return USB_DEVICE_CONNECTED;
            } else {
                // Without access, the receiver is registered for the permission action and the
                // system is asked for permission. The result reaches the listener via
                // onUsbPermissionResult, and the caller gets NOT_PERMISSION for now.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(
                        context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                context.registerReceiver(mUsbReceiver, filter);
                usbManager.requestPermission(device, permissionIntent);
                return USB_DEVICE_NOT_PERMISSION;
            }
        }

        if (num > 1) {
            return USB_DEVICE_MULTIPLE_CONNECTED;
        }

        return USB_DEVICE_NOT_CONNECTED;
    }

    /**
     * Toast counterpart of the dialogs in checkUsbDevice(Activity, ...); other states show
     * nothing.
     */
    public void showUsbDeviceErrorMessage(Context context, int connectState) {
        if (connectState == USB_DEVICE_NOT_CONNECTED) {
            Toaster.showLong(context, R.string.toast_disconnected_tuner_device);

        } else if (connectState == USB_DEVICE_MULTIPLE_CONNECTED) {
            Toaster.showLong(context, R.string.toast_connect_multi_tuner);
        }
    }

    /**
     * Counts the same way as checkUsbDevice but leaves the saved ids and permissions untouched; a
     * null context or UsbManager reads as not multiple.
     */
    private boolean isConnectedMultiUsbDevice(Context context) {

        /*
         * USBデバイスの接続状態を確認
         */
        if (context == null) {
            Logger.w("context is null.");
            return false;
        }

        UsbManager usbManager = (UsbManager) context
                .getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            Logger.w("UsbManager is null");
            return false;
        }

        int num = 0;
        for (Object value : usbManager.getDeviceList().values()) {
            if ((value instanceof UsbDevice) == false) {
                continue;
            }

            UsbDevice current = (UsbDevice) value;
            Logger.d("isConnectedMultiUsbDevice() vendorId=" +
                    current.getVendorId() + ", productId=" + current.getProductId());
            if (ControlInterface.ProductTypeT.isUSBDongle(current.getVendorId(), current.getProductId())) {
                if (++num > 1) {
                    break;
                }
            }
        }

        if (num > 1) {
            return true;
        }

        return false;
    }



    private static void setUsbDeviceId(int vendorId, int productId) {
        mVendorId = vendorId;
        mProductId = productId;
    }

    /**
     * Both product-type queries depend on the ids saved by the last checkUsbDevice.
     */
    public static int getProductType() {
        return getProductTypeT().toValue();
    }

    public static ControlInterface.ProductTypeT getProductTypeT(){
        return ControlInterface.ProductTypeT.getProductType(mVendorId, mProductId);
    }

    /**
     * True only when updates have not been switched off through setUpdateFirmwareUsable and the
     * last-found dongle is a DT36x type.
     */
    public boolean getUpdateFirmwareUsable() {
        return mIsUsableFirmwareUpdate && getProductTypeT().isDT36xProductType();
    }

    public void setUpdateFirmwareUsable(boolean usable) {
        mIsUsableFirmwareUpdate = usable;
    }

    /**
     * The two dialogs differ only in text and the final flag passed to showOneButtonDialog;
     * closeRun fills both runnable slots.
     */
    public static void showFirmwareUpdateCompleteDialog(Activity activity, Runnable closeRun) {
        Resources res = activity.getResources();
        LTDialogUtility.showOneButtonDialog(activity,
                res.getString(R.string.label_fw_update_complete),
                res.getString(R.string.dlg_title_check),
                res.getString(R.string.label_general_close), closeRun, closeRun, false);
    }

    public static void showAppUpdateDialog(Activity activity, Runnable closeRun) {
        Resources res = activity.getResources();
        LTDialogUtility.showOneButtonDialog(activity,
                res.getString(R.string.label_app_update),
                res.getString(R.string.dlg_title_check),
                res.getString(R.string.label_general_close), closeRun, closeRun, true);
    }

    /**
     * Keeps the dialog so dismissFirmwareUpdateDilaog can close it; a second call replaces the
     * reference without dismissing the first.
     */
    public void showFirmwareUpdateDilaog(Activity activity, String tag) {
        mUpdateFirmwareProgressDialog = new UpdateFirmwareProgressDialog();
        mUpdateFirmwareProgressDialog.show(activity.getFragmentManager(), tag);
    }

    public void dismissFirmwareUpdateDilaog() {
        if (mUpdateFirmwareProgressDialog != null) {
            mUpdateFirmwareProgressDialog.dismiss();
            mUpdateFirmwareProgressDialog = null;
        }
    }

    /**
     * Progress dialog with no buttons that cannot be cancelled or closed by touching outside; it
     * closes only through dismiss.
     */
    public static final class UpdateFirmwareProgressDialog extends
            BaseDialogFragment implements DialogInterface.OnKeyListener {

        @Override
        protected Dialog createDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.dialog_update_firmware, null);
            Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(this);
            return dialog;
        }

        // Swallow the back key so the update dialog cannot be closed
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    }

    public static boolean isUpdatingFirmware() {
        return mIsUpdatingFirmware;
    }

    public static void setUpdatingFirmware(boolean isUpdating) {
        mIsUpdatingFirmware = isUpdating;
    }

    public static boolean isDT300TunerDevice() {
        return getProductTypeT().isDT300ProductType();
    }
}
