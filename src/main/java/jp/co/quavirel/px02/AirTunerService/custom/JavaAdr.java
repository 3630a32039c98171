/*
 * Finds a USB tuner dongle and hands its raw connection data to the caller. The constructor stores
 * a process-wide Context, registers the USB permission receiver once, and copies the firmware
 * asset into the app's files directory. SmsLiteAdrInit then locates the dongle, opens and claims
 * it, and writes its file descriptor and endpoint data into an int array, and SmsLiteAdrTerminate
 * releases it again. All state is static, so a JavaAdr must be constructed before any method that
 * reads mContext, and a later instance replaces the Context of an earlier one. The other static
 * helpers report the dongle's product type and identifiers of the phone itself.
 */
package jp.co.quavirel.px02.AirTunerService.custom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class JavaAdr {
    public static final int DEVICE_MODE_NONE = -1;
    public static final int DEVICE_MODE_DVBT = 0;
    public static final int DEVICE_MODE_DVBH = 1;
    public static final int DEVICE_MODE_DAB_TDMB = 2;
    public static final int DEVICE_MODE_DAB_TDMB_DABIP = 3;
    public static final int DEVICE_MODE_DVBT_BDA = 4;
    public static final int DEVICE_MODE_ISDBT = 5;
    public static final int DEVICE_MODE_ISDBT_BDA = 6;
    public static final int DEVICE_MODE_CMMB = 7;
    public static final int DEVICE_MODE_RAW_TUNER = 8;
    public static final int DEVICE_MODE_MAX = 9;

    public static final int DEVICE_MODE_INVALID = 170;

    public static final int SEGMENT_TYPE_FULLSEG = 0;
    public static final int SEGMENT_TYPE_ONESEG = 1;

    private static final String TAG = "JavaADR";

    private static final String ACTION_USB_PERMISSION = "jp.quavirel.stationtv.localtuner.full.service.USB_PERMISSION";
    /**
     * Device, interface, endpoints and connection are filled in by SmsLiteAdrInit and read by
     * SmsLiteAdrTerminate; being static, they describe a single dongle per process.
     */
    private static UsbManager mManager;
    private static UsbDevice mDevice;
    private static UsbEndpoint mInEndpoint;
    private static UsbEndpoint mOutEndpoint;
    private static PendingIntent mPermissionIntent;
    private static UsbDeviceConnection mCtrlConnection;
    private static UsbInterface mInterface;

    /**
     * Set by every constructor call; getFWFilePath, SmsLiteAdrInit, getDeviceId and getAndroidId
     * dereference it, so they need a JavaAdr to have been built first.
     */
    private static Context mContext;
    private static JavaAdr mInstance;

    private static int mDeviceMode = DEVICE_MODE_INVALID;

    /**
     * Process-wide guard, so the receiver is registered only once however many instances are
     * created.
     */
    private static boolean mReceiverRegistered = false;

    private static final String FW_FILE_NAME = "isdbt_rio.inp";

    public JavaAdr(Context context) {
        Logger.d("Enter JavaAdr()");
        mInstance = this;
        mContext = context;

        // UsbManager.requestPermission sends this broadcast back once the user answers the
        // permission prompt; it carries the action the filter below matches.
        mPermissionIntent = PendingIntent.getBroadcast(
                mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (!mReceiverRegistered) {
            // Registering on the application context ties the receiver to the process rather than
            // to the passed-in context, which may be a shorter-lived component.
            context.getApplicationContext().registerReceiver(mUsbReceiver, filter);
            mReceiverRegistered = true;
        }

        File fwFile = new File(context.getFilesDir(), FW_FILE_NAME);
        try {
            // The copy happens only once; an existing file is kept as it is, even if its contents
            // differ from the asset.
            if (!fwFile.exists()) { // copy the firmware from assets to the files directory
                try (InputStream is = context.getResources().getAssets().open(FW_FILE_NAME);
                     FileOutputStream os = new FileOutputStream(fwFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // Removes a partly written copy, so the exists() check fails next time and a later
            // construction tries again instead of keeping a truncated file.
            fwFile.delete();
            e.printStackTrace();
        }
    }

    /**
     * Writes the absolute firmware path, encoded in the platform default charset, into the start
     * of strAdr. The caller must pass an array at least as long as the encoded path, and bytes
     * after it are left untouched; for example, a 40-byte path fills strAdr[0] to strAdr[39].
     */
    private static void getFWFilePath(byte[] strAdr) {
        File f = new File(mContext.getFilesDir(), FW_FILE_NAME);
        byte[] strTemp = f.getAbsolutePath().getBytes(Charset.defaultCharset());

        for (int i = 0; i < strTemp.length; i++) {
            strAdr[i] = strTemp[i];
        }
    }

    /**
     * Picks the first attached device that isUSBDongle accepts, takes its interface 0, checks
     * permission, opens and claims it, and reports the handle data through DeviceHandleInfo, which
     * needs at least six slots. Returns 0 on success and -1 at the first step that fails.
     */
    private static int SmsLiteAdrInit(int[] DeviceHandleInfo) {
        Logger.d("Enter SmsLiteAdrInit()");

        mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // Cleared first so that a failed search cannot leave behind a device or endpoints from an
        // earlier call.
        mDevice = null;
        mInEndpoint = null;
        mOutEndpoint = null;
        Iterator<UsbDevice> iterator = mManager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            Logger.d("USB Device is found: vendor = " + device.getVendorId() + ", product = " + device.getProductId());
            if (ControlInterface.ProductTypeT.isUSBDongle(device.getVendorId(), device.getProductId())) {
                mDevice = device;
                break;
            }
        }

        if (mDevice == null) {
            Logger.d("Target Device is not found!!");
            onEventMessage("Target Device is not found!!");
            return -1;
        }

        Logger.d("Found Target Device!!");
        mInterface = mDevice.getInterface(0);
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            // 0x80 is the IN direction bit (UsbConstants.USB_DIR_IN); every other endpoint counts
            // as OUT, and if several endpoints share a direction, the one with the highest index
            // wins.
            if (ep.getDirection() == 0x80) {
                mInEndpoint = ep;
            } else {
                mOutEndpoint = ep;
            }
        }

        if (mInEndpoint == null || mOutEndpoint == null) {
            Logger.w("UsbEndPoint is null. In=" + mInEndpoint + ", out=" + mOutEndpoint);
            return -1;
        }

        // Get permission
        if (!mManager.hasPermission(mDevice)) {
            // Without the device permission, request it and fail this init.
            mManager.requestPermission(mDevice, mPermissionIntent);
            Logger.d("No permission for the device");
            // requestPermission only shows the prompt and returns at once, so this call fails; the
            // caller has to call again after the user grants access.
            return -1;
        }
        Logger.d("Succeeded to get permission!!");

        mCtrlConnection = mManager.openDevice(mDevice);
        if (mCtrlConnection == null) {
            Logger.d("Failed to openDevice");
            return -1;
        }

        // Passing true forces any kernel driver already bound to the interface to be detached
        // first.
        if (!mCtrlConnection.claimInterface(mInterface, true)) {
            Logger.d("failed to claimInterface");
            return -1;
        }

        // Slot 0 is the connection's file descriptor, slots 1 and 2 are the IN and OUT endpoint
        // addresses, slot 3 is the IN max packet size less 8, and slots 4 and 5 are the IN
        // endpoint's attributes and polling interval; for example, a 512-byte IN endpoint gives
        // 504 in slot 3.
        DeviceHandleInfo[0] = mCtrlConnection.getFileDescriptor();
        DeviceHandleInfo[1] = mInEndpoint.getAddress();
        DeviceHandleInfo[2] = mOutEndpoint.getAddress();
        DeviceHandleInfo[3] = mInEndpoint.getMaxPacketSize() - 8;
        DeviceHandleInfo[4] = mInEndpoint.getAttributes();
        DeviceHandleInfo[5] = mInEndpoint.getInterval();

        String msg = "Leave SmsLiteAdrInit() " + DeviceHandleInfo[0] + "," + DeviceHandleInfo[1] + ","
                + DeviceHandleInfo[2] + "," + DeviceHandleInfo[3] + "," + DeviceHandleInfo[4] + "," +
                DeviceHandleInfo[5];

        Logger.d(msg);

        return 0;
    }

    /**
     * Only mode 1 releases interface 0 and closes the connection, and only if SmsLiteAdrInit got
     * that far; any other mode just logs. Returns 0 in every case.
     */
    static int SmsLiteAdrTerminate(int mode) {
        Logger.d("Enter SmsLiteAdrTerminate() : releaseResourceFlag = " + mode);

        if (1 == mode) {
            if (null != mCtrlConnection && null != mInterface) {
                mCtrlConnection.releaseInterface(mInterface);
                mCtrlConnection.close();
            }
        }

        Logger.d("Leave SmsLiteAdrTerminate()");
        return 0;
    }

    static void onEventMessage(String event) {
        Logger.d(event);
    }

    /**
     * Scans attached devices on its own, without needing SmsLiteAdrInit, and maps the first dongle
     * the device list yields to its product type; a null context, a missing UsbManager or no
     * matching device all give PRODUCT_DEFAULT.
     */
    static ControlInterface.ProductTypeT getProductType(Context context) {
        ControlInterface.ProductTypeT productType = ControlInterface.ProductTypeT.PRODUCT_DEFAULT;
        Logger.d("Enter getProductType()");

        if (context == null) {
            Logger.w("context is null");
            return productType;
        }

        final UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            Logger.w("UsbManager is null");
            return productType;
        }

        Iterator<UsbDevice> iterator = manager.getDeviceList().values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            Logger.d("USB Device is found: vendor = " + device.getVendorId() + ", product = " + device.getProductId());
            if (ControlInterface.ProductTypeT.isUSBDongle(device.getVendorId(), device.getProductId())) {
                productType = ControlInterface.ProductTypeT.getProductType(device.getVendorId(), device.getProductId());
                break;
            }
        }

        Logger.d("Leave getProductType() productType = " + productType.toValue());
        return productType;
    }


    /**
     * Returns the phone identifier only for GSM and CDMA radios and null for no radio, SIP or
     * unknown types. On M and later, a missing READ_PHONE_STATE grant also gives null, and from O
     * on getImei is used instead of getDeviceId.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    static String getDeviceId() {
        String imeistring = null;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();

        switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_NONE):
                Logger.d("No phone radio. do nothing");
                break;

            case (TelephonyManager.PHONE_TYPE_GSM):
                Logger.d("Phone radio is GSM");
                // fall through
            case (TelephonyManager.PHONE_TYPE_CDMA):
                Logger.d("Phone radio is CDMA or GSM");
                // Runtime permissions start at M, so older releases read the ID directly, relying
                // on the permission granted at install.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imeistring = telephonyManager.getDeviceId();
                    break;
                }
                int check = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imeistring = telephonyManager.getImei();
                } else {
                    imeistring = telephonyManager.getDeviceId();
                }
                break;

            case (TelephonyManager.PHONE_TYPE_SIP):
                Logger.d("Phone is via SIP. do nothing");
                break;

            default:
                Logger.d("unknown type. do nothing");
                break;
        }

        Logger.d("imeistring: " + imeistring);
        return imeistring;
    }

    static String getSerialNumber() {
        Logger.d("serial number: " + Build.SERIAL);
        return Build.SERIAL;
    }

    static String getAndroidId() {
        // Settings.Secure.getString returns null when the setting is absent, and that null is
        // passed on to the caller.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            Logger.d("android_id not present. return null.");
            return null;
        }
        Logger.d("android_id: " + androidId);
        return androidId;
    }

    static String getDeviceName() {
        Logger.d("device name: " + Build.DEVICE);
        return Build.DEVICE;
    }

    static String getModelName() {
        Logger.d("model name: " + Build.MODEL);
        return Build.MODEL;
    }

    private static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                }
            }
        }
    };
}
