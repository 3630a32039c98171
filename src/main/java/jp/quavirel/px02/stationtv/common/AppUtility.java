/*
 * Static helpers and app-wide state shared by the app's activities, services and dialogs.
 * Activities add and remove themselves in the nested BootActivityList, and most lookups here
 * (isExists…, getActivity, getLT…Activity, the sleep-mode and condition checks) scan that set by
 * exact class name or by instanceof. Fixed sets of class names sort each activity into preview,
 * play or setting screens, and theme choice, media-key handling and wake-lock decisions build on
 * them. Other members convert text for Shift_JIS, gate features on tuner type and API level, reset
 * damaged data files, and run a timed key-disable window. The static fields are not synchronized,
 * except in PreReservationControlEnableKey.
 */
package jp.quavirel.px02.stationtv.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.quavirel.px02.AirTunerService.Message.TunerStateManager;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.PlayActivityPauseEvent;
import jp.quavirel.px02.stationtv.common.events.PlayActivityResumeEvent;
import jp.quavirel.px02.stationtv.common.events.PlayActivityStopEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityPauseEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityResumeEvent;
import jp.quavirel.px02.stationtv.common.events.ScreenActivityStopEvent;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.ServiceLocator;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.HelpActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTGestureGuideActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSdContentDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.custom.USBDeviceManager;
import jp.quavirel.px02.stationtv.localtuner.custom.WalkthroughActivity;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTBmlNvramListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTBmlNvramStationActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTFirstActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTPlayActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTProgramDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTProgramListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationListActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTReservationResultDetailActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTTvLinkBmlActivity;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public final class AppUtility {
    /**
     * Tag string exposed to other classes; nothing in this class logs with it, since logging goes
     * through Logger.
     */
    public static final String TAG = "StationTV";
    /**
     * Holds the single unlock receiver that WakeLockManager.resume registers while the screen is
     * locked. WakeLockManager.pause and the receiver itself set it back to null after
     * unregistering it.
     */
    private static BroadcastReceiver mReceiver;
    /**
     * A constant true, so isStartServiceInAnotherThread always returns true.
     */
    private static final boolean sIsStartServiceInAnotherThread =
            true;

    // Replacement pairs: key_word[i] is replaced by key_word[i + 1]
    private static final String[] key_word = {
            String.valueOf("\n")
            , String.valueOf("\u3000")
            , String.valueOf('?')

            , String.valueOf("\n")
            , String.valueOf((char) 165)
            , String.valueOf((char) 92)
            , String.valueOf((char) 8254)
            , String.valueOf((char) 126)
            , String.valueOf((char) 12316)
            , String.valueOf((char) 65374)
            , String.valueOf((char) 8214)
            , String.valueOf((char) 8741)
            , String.valueOf((char) 8722)
            , String.valueOf((char) 65293)
            , String.valueOf((char) 162)
            , String.valueOf((char) 65504)
            , String.valueOf((char) 163)
            , String.valueOf((char) 65505)
            , String.valueOf((char) 172)
            , String.valueOf((char) 65506)
    };

    /**
     * Stores the flag that isToastCanceledWhenFinishApp reads back. It starts as true and is not
     * persisted, so it resets when the process restarts.
     */
    public static void setToastCanceledWhenFinishApp(boolean isEnabled) {
        sIsToastCanceledWhenFinishApp = isEnabled;
    }

    public static boolean isToastCanceledWhenFinishApp() {
        return sIsToastCanceledWhenFinishApp;
    }

    /**
     * Yields 0 unless isEnabled is true and isCaption is false. In that one case it yields
     * Long.decode of the hex literal, narrowed to int, which keeps the low 32 bits. The
     * getTranceColor call's result is not used.
     */
    public static int getJimakuSurfaceBgColor(boolean isCaption, boolean isEnabled) {
        getTranceColor();
        return (int) (isEnabled ?
                isCaption ? Long.decode("0x00000000").longValue() : Long.decode("0x000000FF").longValue()
                : Long.decode("0x00000000").longValue());
    }

    /**
     * Decodes the hex literal as a long and narrows it to int. The literal fits in 32 bits, so the
     * narrowing changes nothing.
     */
    public static int getTranceColor() {
        return (int) Long.decode("0x000000FF").longValue();
    }

    private static final Map<String, String> sDictionary = new Hashtable<String, String>() {

        private static final long serialVersionUID = 1L;

        {
            // 大文字
            put("\u2160", "I");
            put("\u2161", "II");
            put("\u2162", "III");
            put("\u2163", "IV");
            put("\u2164", "V");
            put("\u2165", "VI");
            put("\u2166", "VII");
            put("\u2167", "VIII");
            put("\u2168", "IX");
            put("\u2169", "X");
            put("\u216a", "XI");
            put("\u216b", "XII");
            // 小文字
            put("\u2170", "i");
            put("\u2171", "ii");
            put("\u2172", "iii");
            put("\u2173", "iv");
            put("\u2174", "v");
            put("\u2175", "vi");
            put("\u2176", "vii");
            put("\u2177", "viii");
            put("\u2178", "ix");
            put("\u2179", "x");
            put("\u217a", "xi");
            put("\u217b", "xii");
        }
    };

    private AppUtility() {
    }

    public static CharSequence replaceRomanNumerals(CharSequence source, int maxLength) {
        if (source == null) {
            Logger.w("source == null");
            return null;
        }

        // String concatenation in the loop builds a new String on each step, so the cost grows
        // with the square of the source length. An empty source returns "".
        String dest = "";
        for (int i = 0; i < source.length(); i++) {
            CharSequence subSeq = filterRomanNumerals(source.subSequence(i, i + 1));
            // Checked before appending, so an expansion is never cut off partway: a multi-letter
            // numeral either fits whole or ends the result.
            if (maxLength < dest.length() + subSeq.length()) {
                Logger.w("too long. maxLength: " + maxLength);
                return dest;
            }
            dest += subSeq;
        }

        Logger.v("source: " + source + ", dest: " + dest);
        return dest;
    }

    /**
     * Returns the dictionary spelling when source is a key, otherwise the same object. Hashtable
     * lookup uses equals and hashCode, so only a String equal to a key matches; another
     * CharSequence type with the same characters is returned as is. A null source throws from
     * Hashtable.
     */
    public static CharSequence filterRomanNumerals(CharSequence source) {
        CharSequence dest;

        if (sDictionary.containsKey(source)) {
            dest = sDictionary.get(source);
            Logger.v("source: " + source + ", dest: " + dest);
        } else {
            dest = source;
        }
        return dest;
    }

    public static String changeUnicodeString(String utf16_string) {
        if (utf16_string == null) return null;
        for (int i = 0; i < key_word.length; i += 2) {
            utf16_string = utf16_string.replace(key_word[i], key_word[i + 1]);
        }
        // Any match of the range (surrogates, private-use area and what lies between) becomes a
        // single space before encoding. If the encoding is unsupported, this is the value
        // returned.
        String utf16_string_strbeforeconver = utf16_string.replaceAll("[\uD800-\uf8ff]", " ");

        try {
            byte[] utf16_string_strbeforekonver;

            utf16_string_strbeforekonver = utf16_string_strbeforeconver.getBytes("Shift_JIS");
            utf16_string_strbeforeconver = new String(utf16_string_strbeforekonver, "Shift_JIS");
            // Only question marks produced by the encode step remain here, because input question
            // marks are still newlines at this point. Both kinds of loss markers become spaces.
            utf16_string_strbeforeconver = utf16_string_strbeforeconver.replace("?", " ");
            utf16_string_strbeforeconver = utf16_string_strbeforeconver.replace("\ufffd", " ");
            // Restores the input's original question marks, which have been carried through the
            // conversion as newlines.
            utf16_string_strbeforeconver = utf16_string_strbeforeconver.replace("\n", "?");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return utf16_string_strbeforeconver;
    }

    /**
     * Defaults to true. It is read and written only through the accessors above.
     */
    private static boolean sIsToastCanceledWhenFinishApp = true;

    /**
     * Class name of the last activity passed to setCurrentActivity, or null until the first call.
     * isForgroundActivity dereferences it, so setCurrentActivity has to have run first.
     */
    private static String mCurrentActivity = null;

    /**
     * Class names of the setting-style screens. The array is copied into both the preview and play
     * sets below, so every setting screen counts as both preview and play for isPreviewActivity,
     * isPlayActivity and shouldConsumeKeyEvent.
     */
    private static final String[] mSettingClassName = {
            SettingActivity.class.getName(),
            PreferenceSegmentChangeActivity.class.getName(),
            PreferenceBmlSettingActivity.class.getName(),
            PreferenceAlarmSettingActivity.class.getName(),
            PreferenceWebSettingActivity.class.getName(),
            PreferenceCasInfoActivity.class.getName(),
            PreferenceAppInfoActivity.class.getName(),
            PreferenceRecSettingActivity.class.getName(),
            LTBmlNvramStationActivity.class.getName(),
            LTBmlNvramListActivity.class.getName(),
            PreferenceRegionSettingActivity.class.getName(),
            LTGestureGuideActivity.class.getName(),
            WalkthroughActivity.class.getName()};

    /**
     * Exact class names of screens treated as preview screens. Membership is tested by string
     * equality on getClass().getName(), so a subclass of a listed activity is not a member.
     */
    private static final Set<String> sPreviewClassNameSet = new HashSet<>();
    static {
        sPreviewClassNameSet
                .add(LTFirstActivity.class.getName());
        // This entry holds the name of the class that ClassResolver.getType returns for an empty
        // LTScreenActivity array, not LTScreenActivity.class directly.
        sPreviewClassNameSet
                .add(ClassResolver.getType(new LTScreenActivity[0]).getName());
        sPreviewClassNameSet.add(LTReservationListActivity.class.getName());
        sPreviewClassNameSet.add(LTReservationEditActivity.class.getName());
        sPreviewClassNameSet.add(LTReservationDetailActivity.class.getName());
        sPreviewClassNameSet.add(LTReservationResultDetailActivity.class.getName());
        sPreviewClassNameSet.add(LTProgramListActivity.class.getName());
        sPreviewClassNameSet.add(LTProgramDetailActivity.class.getName());
        sPreviewClassNameSet.add(WebBookmarkActivity.class.getName());
        // Merges the setting screens into the preview set, so isPreviewActivity is true for them
        // as well.
        sPreviewClassNameSet.addAll(Arrays.asList(mSettingClassName));
    }

    /**
     * Exact class names treated as play screens. WebBookmarkActivity and the setting screens are
     * in both this set and the preview set.
     */
    private static final Set<String> sPlayClassNameSet = new HashSet<>();
    static {
        sPlayClassNameSet
                .add(ClassResolver.getType(new LTPlayActivity[0]).getName());
        sPlayClassNameSet.add(LTSdContentDetailActivity.class.getName());
        sPlayClassNameSet.add(WebBookmarkActivity.class.getName());
        sPlayClassNameSet.addAll(Arrays.asList(mSettingClassName));
    }

    /**
     * Activities allowed to stay open while sleep mode is permitted;
     * isExistOnlyActivitiesPermitSleepMode reads it. It is not final, but nothing in the shown
     * code reassigns it.
     */
    private static Set<String> sListOfActivitiesPermitSleepMode = new HashSet<>();
    static {
        sListOfActivitiesPermitSleepMode.add(
                ClassResolver.getType(new LTFirstActivity[0]).getName());
        sListOfActivitiesPermitSleepMode.add(
                ClassResolver.getType(new LTTvLinkBmlActivity[0]).getName());
    }

    /**
     * Only the class name is kept, so no reference to the activity outlives it. A null argument is
     * logged and leaves the previous name unchanged.
     */
    public static void setCurrentActivity(Activity activity) {
        if (activity == null) {
            Logger.w("setCurrentActivity null.");
            return;
        }
        mCurrentActivity = activity.getClass().getName();
    }

    public static String getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Linear scan of the preview set by exact class name. It returns false for null and logs the
     * result on each call.
     */
    public static boolean isPreviewActivity(Activity activity) {
        if (activity == null) {
            Logger.d("activity is null");
            return false;
        }

        String clsName = activity.getClass().getName();
        boolean ret = false;
        for (String cName : sPreviewClassNameSet) {
            if (cName.equals(clsName)) {
                ret = true;
                break;
            }
        }

        Logger.d("isPreviewActivity = " + ret);
        return ret;
    }

    /**
     * True only when the activity's exact class name matches the name ClassResolver resolves for
     * LTScreenActivity.
     */
    public static boolean isScreenActivity(Activity activity) {
        if (activity == null) {
            Logger.w("isScreenActivity null.");
            return false;
        }
        String clsName = activity.getClass().getName();

        boolean ret = ClassResolver.getType(new LTScreenActivity[0])
                .getName().equals(clsName);

        Logger.d("isScreenActivity = " + ret);
        return ret;
    }

    /**
     * Scans mSettingClassName directly, so the result depends only on that array and not on the
     * preview or play sets.
     */
    public static boolean isSettingActivity(Activity activity) {
        if (activity == null) {
            Logger.w("isSettingActivity null.");
            return false;
        }

        String clsName = activity.getClass().getName();
        boolean isSetting = false;
        for (String settingName : mSettingClassName) {
            if (settingName.equals(clsName)) {
                isSetting = true;
                break;
            }
        }
        return isSetting;
    }

    /**
     * No null check: a null activity throws NullPointerException.
     */
    public static boolean isSdContentDetailActivity(Activity activity) {
        String clsName = activity.getClass().getName();
        boolean isSdContent = LTSdContentDetailActivity.class.getName().equals(clsName);
        return isSdContent;
    }

    /**
     * Same exact-name scan as isPreviewActivity, but over the play set.
     */
    public static boolean isPlayActivity(Activity activity) {
        if (activity == null) {
            Logger.d("context is null");
            return false;
        }

        String clsName = activity.getClass().getName();
        boolean ret = false;
        for (String cName : sPlayClassNameSet) {
            if (cName.equals(clsName)) {
                ret = true;
                break;
            }
        }

        Logger.d("isPlayActivity = " + ret);
        return ret;
    }

    /**
     * Asks BootActivityList, so the result depends on activities having added themselves there and
     * not yet removed themselves.
     */
    public static boolean isExistsScreenActivity() {
        boolean ret = BootActivityList.isExists(ClassResolver.getType(new LTScreenActivity[0]));

        Logger.d("isExistsScreenActivity = " + ret);
        return ret;
    }

    public static boolean isExistsPlayActivity() {
        boolean ret = BootActivityList.isExists(ClassResolver.getType(new LTPlayActivity[0]));

        Logger.d("isExistsPlayActivity = " + ret);
        return ret;
    }

    /**
     * Preview screens always need the wake lock back. For any other activity, it needs it only
     * while an LTPlayActivity found in BootActivityList is not finishing.
     */
    public static boolean isWakeLockResumeNeeded(Activity activity) {
        boolean ret;
        if (isPreviewActivity(activity)) {
            ret = true;
        } else {
            Activity playAct = getLTPlayActivity();
            ret = (playAct != null && !playAct.isFinishing());
        }
        Logger.d("isWakeLockResumeNeeded = " + ret);
        return ret;
    }

    public static boolean isExistsTvLinkBmlActivity() {
        boolean ret = BootActivityList.isExists(ClassResolver.getType(new LTTvLinkBmlActivity[0]));

        Logger.d("isExistsTvLinkBmlActivity = " + ret);
        return ret;
    }

    public static boolean isExistsAppInfoActivity() {
        boolean ret = BootActivityList.isExists(ClassResolver.getType(new PreferenceAppInfoActivity[0]));

        Logger.d("isExistsAppInfoActivity = " + ret);
        return ret;
    }

    public static boolean isExistsProgramDetailActivity() {
        boolean ret = BootActivityList.isExists(ClassResolver.getType(new LTProgramDetailActivity[0]));
        
        Logger.d("isExistsProgramDetailActivity = " + ret);
        return ret;
    }

    /**
     * Compares the context's class with the name stored by setCurrentActivity. An application or
     * service context never matches, and a null stored name throws.
     */
    public static boolean isForgroundActivity(Context context) {
        String clsName = context.getClass().getName();
        boolean ret = mCurrentActivity.equals(clsName);
        return ret;
    }

    /**
     * The activity must first be a preview screen. LTFirstActivity then qualifies on its own; any
     * other preview screen qualifies only while a screen activity is registered in
     * BootActivityList.
     */
    public static boolean isCurrentPreviewActivity(Activity activity) {
        if (!isPreviewActivity(activity)) {
            return false;
        }

        // activity can no longer be null here, because isPreviewActivity returned false for null
        // above.
        String clsName = null == activity ? null : activity.getClass().getName();
        if(LTFirstActivity.class.getName().equals(clsName))
        {
            return true;
        }
        
        // 画面表示中
        return BootActivityList.isExists(ClassResolver.getType(new LTScreenActivity[0]));
    }

    /**
     * No null check: a null activity throws NullPointerException.
     */
    public static boolean isCurrentFirstActivity(Activity activity)
    {
        String clsName = activity.getClass().getName();
        return LTFirstActivity.class.getName().equals(clsName);
    }
    /**
     * Both the resolved screen activity class and LTFirstActivity count as the screen being shown.
     * A null activity throws NullPointerException.
     */
    public static boolean isCurrentScreenActivity(Activity activity)
    {
        String clsName = activity.getClass().getName();
        boolean retFlg = false;

        if (ClassResolver.getType(new LTScreenActivity[0]).getName().equals(clsName)
        		|| LTFirstActivity.class.getName().equals(clsName))
        	{
        	//画面表示中
            retFlg = true;
        }

        return retFlg;
    }

    /**
     * Asks the ActivityManager for at most one running task and returns the first entry. It
     * returns null when the manager or the list is missing or the list is empty.
     */
    public static final ActivityManager.RunningTaskInfo getForegroundTaskInfo() {
        ActivityManager mgr = ServiceLocator.getActivityManager(App.getInstance());
        if (null == mgr)
            return null;
        List<ActivityManager.RunningTaskInfo> infos = mgr.getRunningTasks(1);
        if (null == infos || infos.isEmpty())
            return null;
        return infos.get(0);
    }

    /**
     * True only when the base activity of the first running task belongs to this app's package. A
     * missing task, a missing base activity or a blank package name all yield false.
     */
    public static final boolean isApplicationForeground() {
        ActivityManager.RunningTaskInfo info = getForegroundTaskInfo();
        if (null == info)
            return false;
        if (null == info.baseActivity)
            return false;

        String pkg = info.baseActivity.getPackageName();
        if (StringUtility.isNullOrWhiteSpace(pkg))
            return false;

        return pkg.equals(App.getInstance().getPackageName());
    }


    /**
     * Reads an EnumSet of tuner states stored in the message's bundle under the key "EnumSet" (the
     * simple class name). A value of any other type makes the cast throw ClassCastException. True
     * when the set contains any of the three recording-start states.
     */
    public static boolean isReservationRecordStarting(Message msg){
        Bundle bundle = msg.getData();
        if(bundle == null) {
            return false;
        }
        // The generic type cannot be checked at runtime. Only the EnumSet part of the cast is
        // verified; the element type is trusted.
        EnumSet<TunerStateManager.TunerState> emEnumSet =
                (EnumSet<TunerStateManager.TunerState>) bundle.getSerializable(EnumSet.class.getSimpleName());
        if (emEnumSet != null && (
                // 録画開始直前
                emEnumSet.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
                        // 録画開始中
                        || emEnumSet.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
                        // 録画中の予約開始保留中
                        || emEnumSet.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING))) {
            return  true;
        }
        return false;
    }

    /**
     * Same test as isReservationRecordStarting plus RESERVATION_PRE_RECOR_WAITING, so it also
     * covers the waiting period before recording starts. A null set yields false.
     */
    public static boolean isReservationRecordState(EnumSet<TunerStateManager.TunerState> state){
        if(state == null) {
            return false;
        }
        boolean result = false;
        if (state != null && (
                // 録画開始待ち
                state.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_WAITING)
                        // 録画開始直前
                        || state.contains(TunerStateManager.TunerState.RESERVATION_PRE_RECOR_COMP)
                        // 録画中
                        || state.contains(TunerStateManager.TunerState.RESERVATION_RECORD)
                        // 録画中の予約開始保留中
                        || state.contains(TunerStateManager.TunerState.RESERVATION_RECORD_PENDING))) {
            return  true;
        }
        return result;
    }

    /**
     * Maps orientation to degrees: portrait gives 0 and landscape gives 90. Undefined or other
     * values, and null resources, also give 0.
     */
    public static int getRotation(Resources resources) {
        if (null == resources)
            return 0;

        int orientation = resources.getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return 0;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 90;
            default:
                break;
        }

        return 0;
    }

    /**
     * Stops any load that the shared BaseWebViewClient reports as in progress, then records this
     * view as the loading one, then either reloads or loads. A null or empty url means reload the
     * current page.
     */
    public static void loadUrl(WebView webView, String url) {
        Logger.v("in: url=" + url);
        if (null == webView) {
            Logger.w("out: webView is null.");
            return;
        }

        // Only the passed webView is stopped, even though the loading flag comes from the shared
        // client and may belong to a different view.
        if (BaseWebViewClient.getInstance().isLoading()) {
            Logger.v("webView stopLoading");
            webView.stopLoading();
        }
        // Registered before the load starts, so the client already knows which view is loading
        // when the load begins.
        BaseWebViewClient.getInstance().setLoadingWebView(webView);

        if (StringUtility.isNullOrEmpty(url)) {
            Logger.v("webView reload");
            webView.reload();
        } else {
            Logger.v("webView load");
            webView.loadUrl(url);
        }
        Logger.v("out");
    }

    /**
     * Takes effect only for the landscape-only tablet setting. It reads the FLAG_NEEDS_MENU_KEY
     * constant by reflection and adds it to the window. If the platform has no such field, nothing
     * happens and nothing is logged.
     */
    public static void setOverflowMenu(Activity activity) {

        AppGeneralSetting appSetteing = AppGeneralSetting.getInstance();
        if (appSetteing.isLandscapeOnlyTablet()) {
            Window window = activity.getWindow();
            try {
                // getField finds public fields only. A null instance is passed to getInt because
                // the field is static.
                Field layoutParams = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                window.addFlags(layoutParams.getInt(null));
            } catch (NoSuchFieldException e) {
                // Ignored
            } catch (IllegalAccessException e) {
                Logger.w("Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
            }
        }
    }

    /**
     * Undoes setOverflowMenu under the same landscape-only tablet condition and by the same
     * reflective lookup, clearing the flag instead of adding it.
     */
    public static void clearOverflowMenu(Activity activity) {

        AppGeneralSetting appSetteing = AppGeneralSetting.getInstance();
        if (appSetteing.isLandscapeOnlyTablet()) {
            Window window = activity.getWindow();
            try {
                Field layoutParams = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                window.clearFlags(layoutParams.getInt(null));
            } catch (NoSuchFieldException e) {
                // Ignored
            } catch (IllegalAccessException e) {
                Logger.w("Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
            }
        }
    }

	/**
	 * True when BootActivityList is empty or every non-null entry's exact class name is in the
	 * sleep-mode set. It returns false at the first entry that is not in the set. A set holding
	 * only nulls also yields true.
	 */
	public static boolean isExistOnlyActivitiesPermitSleepMode(){
		if(BootActivityList.getCount() <= 0){
			Logger.d("no activity is exist, so true");
			return true;
		}
		boolean ret = true;

		// Reads the registry's set directly. Iteration order is that of a HashSet, so which
		// disallowed activity gets logged first is not fixed.
		for (Activity activity : BootActivityList.mActivitySet) {
			if(activity == null){
				continue;
			}
			String clsname = activity.getClass().getName();
			boolean havingMode = false;
			// 許可しているアクティビティ名情報に格納されているか
			for (String cName : sListOfActivitiesPermitSleepMode) {
				if (cName.equals(clsname)) {
					havingMode = true;
					break;
				}
			}
			if(!havingMode){
				Logger.d("activity "+activity+" is not permitted sleep mode, so false");
				ret = false;
				break;
			}
		}

		Logger.d("isExist="+ret);
		return ret;
	}

	/**
	 * 条件に沿ったActivityが存在するか
	 * @param clazz 調べるActivityのClass
	 * @param isExclusiveOperation 「指定したActivityのみ起動している」を条件にする場合にtrue
	 * @param isVisible 表示状態の条件, 指定しない場合はnull
	 * @param isRunning 実行状態の条件, 指定しない場合はnull
	 * @param isFinished 終了状態の条件, 指定しない場合はnull
	 * @return 条件に沿ったActivityが存在すればtrue, なければfalse
	 */
	public static boolean isFoundActivityAppropriateForConditions(Class<?> clazz, boolean isExclusiveOperation,
			Boolean isVisible, Boolean isRunning, Boolean isFinished) {
		// classが無ければfalse
		if (clazz == null) {
			Logger.d("error: class object is null!");
			return false;
		}
		// totalActivityCount includes null entries and activities that lack
		// IActivityLifecycleManager, so both count as "other" in the exclusive check below.
		int totalActivityCount, targetActivityCount, otherActivityCount;
		// 現在起動中のActivity数が0ならfalse
		totalActivityCount = BootActivityList.getCount();
		if (totalActivityCount <= 0) {
			Logger.d("no activity is exist");
			return false;
		}

		targetActivityCount = 0;
		boolean visible = false;
		boolean running = false;
		boolean finishing = true;
		String clsName = clazz.getName();
		// Across all matching activities, visible and running become true if any one of them is,
		// while finishing stays true only if every one of them is finishing.
		for (Activity activity : BootActivityList.mActivitySet) {
			if (activity == null){
				continue;
			}
			// classNameが一致したActivityに値を格納する
			if(clsName.equals(activity.getClass().getName())){
				// A matching activity without the lifecycle interface is skipped and not counted
				// as a target. If it is the only match, the method returns false.
				if(!(activity instanceof IActivityLifecycleManager)){
					Logger.d(activity+"is not implement IActivityLifecycleManager");
					continue;
				}
				targetActivityCount++;
				IActivityLifecycleManager lifeMgr = (IActivityLifecycleManager) activity;
				if (lifeMgr.isVisible()) {
                    visible = true;
                }
				if (lifeMgr.isRunning()) {
                    running = true;
                }
				// The local variable is called finishing but is compared against the isFinished
				// argument below. Activity.isFinishing is what feeds it.
				if (!activity.isFinishing()) {
                    finishing = false;
                }
			}
		}
		// Activityが存在しなかったらfalse
		if(targetActivityCount <= 0){
			Logger.d("not exist "+clsName);
			return false;
		}
		// Activityが2つ以上存在したらログを出しておく
		if(targetActivityCount > 1){
			Logger.d(targetActivityCount+" same name activities exist");
		}
		// isExclusiveOperationがtrueの時に、指定したActivityのみ起動しているかチェック
		otherActivityCount = totalActivityCount - targetActivityCount;
		if(isExclusiveOperation && otherActivityCount > 0){
			Logger.d("exist another "+ otherActivityCount +" activities");
			return false;
		}
		// isVisibleが設定されていたら表示状態のチェック
		if(isVisible != null && visible != isVisible){
			Logger.d(clsName+": isVisible is not "+isVisible);
			return false;
		}
		// isRunningが設定されていたら実行状態のチェック
		if(isRunning != null && running != isRunning){
			Logger.d(clsName+": isRunning is not "+isRunning);
			return false;
		}
		// isFinishedが設定されていたら終了状態のチェック
		if(isFinished != null && finishing != isFinished){
			Logger.d(clsName+": isFinished is not "+isFinished);
			return false;
		}
		
		// すべての条件にクリアしたらtrue
		Logger.d("exist activity appropriate for conditions");
		return true;
	}

	/**
	 *
	 * @param clazz 取得するActivityのClass
	 * @return Activity
	 */
	public static Activity getActivity(Class<?> clazz){
		// Returns the first registered activity whose exact class name matches, or null. With
		// several matches, HashSet order decides which one comes back.
		if (clazz == null) {
			return null;
		}
		String cName = clazz.getName();
		Activity activity = null;
		// Unlike getLTScreenActivity below, this matches exact names only, so subclasses of clazz
		// are not found.
		for (Activity element : BootActivityList.mActivitySet) {
			if (element == null){
				continue;
			}
			// classNameが一致したActivityを返す
			if(cName.equals(element.getClass().getName())){
				activity = element;
				break;
			}
		}
		return activity;
	}

    /**
	 *
	 * @return LTScreenActivity のActivity
	 */
	public static LTScreenActivity getLTScreenActivity(){

		// Uses instanceof, so any subclass of LTScreenActivity also matches. It returns the first
		// one found, or null.
		LTScreenActivity screenActivity = null;
		for (Activity activity : BootActivityList.mActivitySet) {
			if (activity == null){
				continue;
			}
			if(activity instanceof LTScreenActivity){
				screenActivity = (LTScreenActivity)activity;
				break;
			}
		}
		return screenActivity;
	}
	
	/**
	 *
	 * @return LTPlayActivity のActivity
	 */
	public static LTPlayActivity getLTPlayActivity(){

		// Matches by instanceof, so subclasses count. isWakeLockResumeNeeded and the theme choice
		// rely on its result.
		LTPlayActivity playActivity = null;
		for (Activity activity : BootActivityList.mActivitySet) {
			if (activity == null){
				continue;
			}
			if(activity instanceof LTPlayActivity){
				playActivity = (LTPlayActivity)activity;
				break;
			}
		}
		return playActivity;
	}
	
    /**
     * Same instanceof scan for LTFirstActivity. stopLockTask and superFinishFirstActivity use it.
     */
    public static LTFirstActivity getLTFirstActivity() {

        LTFirstActivity firstActivity = null;
        for (Activity activity : BootActivityList.mActivitySet) {
            if (activity == null){
                continue;
            }
            if (activity instanceof LTFirstActivity) {
                firstActivity = (LTFirstActivity) activity;
                break;
            }
        }
        return firstActivity;
    }

	/**
	 * Shared guard for isRunning and isVisible: a null activity or one without the lifecycle
	 * interface is reported as not running and not visible.
	 */
	private static boolean instanceOfIActivityLifecycleManager(Activity activity) {
		if (activity == null) {
			Logger.v("activity == null");
			return false;
		}
		if (!(activity instanceof IActivityLifecycleManager)) {
			Logger.v("!(activity instanceof IActivityLifecycleManager)");
			return false;
		}
		return true;
	}

	/**
	 * Delegates to the activity's own lifecycle tracking. Activities without
	 * IActivityLifecycleManager yield false.
	 */
	public static boolean isRunning(Activity activity) {
		if (!instanceOfIActivityLifecycleManager(activity)) {
			return false;
		}
		return ((IActivityLifecycleManager) activity).isRunning();
	}

	public static boolean isVisible(Activity activity) {
		if (!instanceOfIActivityLifecycleManager(activity)) {
			return false;
		}
		return ((IActivityLifecycleManager) activity).isVisible();
	}

	/**
	 * 実行中のActivityを返すメソッド
	 * @return 実行中のactivity、もしくは見つからなかった場合はnull
	 */
	public static Activity getRunningActivity() {
		// Returns the first registered activity reporting isRunning. If several report it, HashSet
		// order picks the one returned.
		Activity resultActivity = null;
		for (Activity activity : BootActivityList.mActivitySet) {
			if (activity == null){
				continue;
			}
			if(!(activity instanceof IActivityLifecycleManager)){
				Logger.d(activity+"is not implement IActivityLifecycleManager");
				continue;
			}
			boolean isRunning = ((IActivityLifecycleManager)activity).isRunning();
			if(isRunning == true){
				resultActivity = activity;
				break;
			}
		}
		return resultActivity;
	}

	/**
	 * 表示状態になっているActivityを返すメソッド
	 * @return 表示状態のActivity, Activityがなかった場合には空のSet
	 */
	public static Set<Activity> getVisibleActivity() {
		// Always returns a new set, never null. Activities without the lifecycle interface are
		// left out.
		Set<Activity> resultSet = new HashSet<>();
		for (Activity activity : BootActivityList.mActivitySet) {
			if (activity == null){
				continue;
			}
			if(!(activity instanceof IActivityLifecycleManager)){
				Logger.d(activity+"is not implement IActivityLifecycleManager");
				continue;
			}
			IActivityLifecycleManager lifeMgr = (IActivityLifecycleManager) activity;
			if (lifeMgr.isVisible()) {
                resultSet.add(activity);
            }
		}
		return resultSet;
	}

	/**
	 * True when the top activity of the first running task belongs to a different package than the
	 * context, compared case-insensitively. A null context, manager, task list or package name
	 * yields false.
	 */
	public static boolean isApplicationTransision(Context context) {
    	Logger.v("call context=" + context);

    	// エラーチェック
    	if (context == null) {
    		Logger.v("context == null");
    		return false;
    	}

    	ActivityManager actManager = (ActivityManager) context.getSystemService(
    			Context.ACTIVITY_SERVICE);
    	if (actManager == null) {
    		Logger.v("actManager == null");
    	} else {
    		// Five tasks are requested, but only the first is read below.
    		List<ActivityManager.RunningTaskInfo> runTask = actManager.getRunningTasks(5);
    		if (runTask == null) {
    			Logger.v("runTask == null");
    		} else {
    			// Assumes the list has at least one entry and that topActivity is set.
    			String topPackageName = runTask.get(0).topActivity.getPackageName();
    			if (topPackageName == null) {
    				Logger.v("topPackageName == null");
    			} else {
    				Logger.v("Package name of topActivity :" + topPackageName);
    				// A match means the top task is still this app, so no transition to another
    				// app has happened.
    				if (topPackageName.equalsIgnoreCase(context.getPackageName())) {
    					Logger.v("false");
    					return false;
    				} else {
    					Logger.v("true");
    					return true;
    				}
    			}
    		}
    	}
    	Logger.v("false");
    	return false;
	}

    /**
     * No null check: a null activity throws NullPointerException.
     */
    public static boolean isWebBookmarkActivty(Activity activity) {
        String clsName = activity.getClass().getName();
        boolean isEquals = WebBookmarkActivity.class.getName().equals(clsName);
        return isEquals;
    }

    /**
     * Exact class-name comparison against a caller-supplied name. Either argument null yields
     * false.
     */
    public static boolean isEqualsActivity(final Activity activity, final String cls) {
        if (activity == null || cls == null) {
            return false;
        }
        boolean isEquasl = cls.equals(activity.getClass().getName());
        return isEquasl;
    }

    /**
     * Plain static flag with logging on set. Nothing in this class reads it apart from the getter.
     */
    private static boolean mStartFromScreen = false;

    public static boolean getStartFromScreen() {
        return mStartFromScreen;
    }

    public static void setStartFromScreen(boolean value){
        Logger.i("setStartFromScreen value:"+value);
        mStartFromScreen = value;
    }

    public static boolean isHelpActivity(Activity activity) {
        String clsName = activity.getClass().getName();
        boolean isHelp = HelpActivity.class.getName().equals(clsName);
        return isHelp;
    }

    /**
     * Returns false only when all checks pass: application info is found, the API level is 18 or
     * higher, and isOEMProduct is true. Every missing object, lookup failure, older platform or
     * non-OEM product returns true.
     */
    public static boolean isForegroundProcess(ContextWrapper context){
        if(context == null){
            Logger.i("ContextWrapper is null.");
            return true;
        }
        PackageManager manager = context.getPackageManager();
        if(manager == null){
            Logger.i("PackageManager is null.");
            return true;
        }
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Logger.i("success to get applicationInfo");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.i("failed to get applicationInfo");
            e.printStackTrace();
        }
        if(applicationInfo == null){
            Logger.i("applicationInfo is null");
            return true;
        }
        // The log prints SDK_INT in hex, so level 17 is written as 0x11.
        if(Build.VERSION.SDK_INT  < 18) {
            Logger.i("os version is old. version:%#x < 0x12 (4.3 JELLY_BEAN_MR2)",Build.VERSION.SDK_INT);
            return true;
        }
        // isOEMProduct reads the tuner type from AppGeneralSetting; type 0 counts as OEM.
        if(!isOEMProduct()){
            Logger.i("retail product");
            return true;
        }
        return false;
    }

    /**
     * The annotation only silences lint for the API 26 call; the runtime checks below keep older
     * levels off that path.
     */
    @TargetApi(26)
    public static Notification getNotification(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            Notification.Builder builder = new Notification.Builder(context);
            Logger.i("if Android 8.0 then setChannelId(TV_SERVICE_CHANNEL_ID).");
            if (Build.VERSION.SDK_INT >= 26) {
                Logger.i("Set TV_SERVICE_CHANNEL_ID.");
                // From API 26 the notification is tied to this channel id and given a small icon.
                // Below 26 it only gets minimum priority. Below 21 a bare Notification is
                // returned.
                builder.setChannelId("NotificationChanneTV_Service");
                builder.setSmallIcon(R.drawable.ic_status_oneseg_lv_0);
            } else {
                builder.setPriority(Notification.PRIORITY_MIN);
            }
            Notification notification = builder.build();
            return notification;
        } else {
            return new Notification();
        }
    }

    /**
     * Tuner type 0 identifies the OEM build; any other value counts as another product.
     */
    public static final boolean isOEMProduct() {
        return AppGeneralSetting.getInstance().getSupportTunerType() == 0;
    }

    /**
     * Allowed only for tuner type 1, and only when USBDeviceManager does not report the DT300
     * device.
     */
    public static boolean isEnablePlayingMusicWhileWatchingTV() {
        if (AppGeneralSetting.getInstance().getSupportTunerType()
                == 1
                && !USBDeviceManager.isDT300TunerDevice()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static flag with logging accessors. The setter logs the old value and the new one. It starts
     * as false and resets with the process.
     */
    private static boolean isCheckPlayingMusicWhileWatchingTVOnResume = false;

    public static boolean isCheckPlayingMusicWhileWatchingTVOnResume() {
        Logger.v("isCheck: " + isCheckPlayingMusicWhileWatchingTVOnResume);
        return isCheckPlayingMusicWhileWatchingTVOnResume;
    }

    public static void setCheckPlayingMusicWhileWatchingTVOnResume(
            boolean isCheckPlayingMusicWhileWatchingTVOnResume) {
        Logger.v("set: " + AppUtility.isCheckPlayingMusicWhileWatchingTVOnResume
                + " -> " + isCheckPlayingMusicWhileWatchingTVOnResume);
        AppUtility.isCheckPlayingMusicWhileWatchingTVOnResume =
                isCheckPlayingMusicWhileWatchingTVOnResume;
    }
    
    /**
     * Uses exactly the same condition as isEnablePlayingMusicWhileWatchingTV.
     */
    public static boolean isEnableGpsMeasuring() {
        if (AppGeneralSetting.getInstance().getSupportTunerType()
                == 1
                && !USBDeviceManager.isDT300TunerDevice()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always true, because the backing field is a compile-time constant.
     */
    public static final boolean isStartServiceInAnotherThread() {
        return sIsStartServiceInAnotherThread;
    }

    /**
     * A null builder is ignored. App style 1 forces outside touches to leave the dialog open,
     * whatever canceled says.
     */
    public static void setCanceledOnTouchOutside(AlertDialogFragment.Builder builder, boolean canceled) {
        if (builder == null) return;
        int appStyle = App.getAppStyle();

        if (appStyle == 1) {

            builder.setCanceledOnTouchOutside(false);
        } else {
            builder.setCanceledOnTouchOutside(canceled);
        }
    }

    /**
     * Reads the raw privacy_policy resource line by line in the platform default charset. A
     * newline is appended after every line, including the last. On an IOException, whatever text
     * was read before the failure is returned.
     */
    public static String getPrivacyPolicyText(Context context) {
        StringBuilder builder = new StringBuilder();

        Resources resources = context.getResources();
        InputStream is = null;
        BufferedReader reader = null;

        try
        {
            is = resources.openRawResource(R.raw.privacy_policy);
            // readLine strips line terminators, so CRLF files come back with plain "\n" endings.
            reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));

            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Both objects are closed outside the try so they are released even after a read error.
        // Closing the reader also closes the stream it wraps.
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) { e.printStackTrace(); }
        }

        if(is != null) {
            try {
                is.close();
            } catch (IOException e) { e.printStackTrace(); }
        }

        return builder.toString();
    }

    /**
     * Detects and resets damaged app data files under /data/data/<package>. appFileCheck is the
     * only public entry point.
     */
    public static class AppInitCheck {

        /**
         * Cached path strings, each built on first use. Later calls reuse them whatever context is
         * passed.
         */
        private static String mAppFilePath;
        private static String mAppDataBaseFilePath;
        private static String mChannelListFilePath;
        private static String mSharedPrefFilePath;

        /**
         * Each path template is filled with the previous level. Package "p" gives "/data/data/p",
         * then "/data/data/p/files/channellistdata.xml" for the channel list.
         */
        private static final String APP_FILE_PATH = "/data/data/%s";
        private static final String APP_DATABASE_FILE_PATH = "%s/database/test.db";
        private static final String APP_CHANNEL_LIST_FILE_PATH = "%s/files/channellistdata.xml";
        private static final String APP_SHAREDPREF_FILE_PATH = "%s/shared_prefs/jp.quavirel.px02.stationtv.localtuner.full.app_preferences.xml";

        /**
         * Deletes the data files only when isBrokenFile reports true.
         */
        public static void appFileCheck(Context context) {
            boolean isBroken = AppInitCheck.isBrokenFile(context);
            if (isBroken) {
                AppInitCheck.initFile(context);
            }
        }

        /**
         * Logs whether the channel list was created before and whether the database, channel list
         * and preference files exist. It returns the local isBroken value.
         */
        private static boolean isBrokenFile(Context context) {

            boolean isBroken = false;

            boolean ret = LTSharedPreferences.getInstance().getFirstCreateChannelList(context);
            Logger.d("first create channelList = " + ret);

            boolean portableDataBafer = isExistsFile(getDatabasesFilePath(context));
            Logger.d("databaseFile exists = " + portableDataBafer);

            boolean portableChannelListBufer = isExistsFile(getChannelListFilePath(context));
            Logger.d("channelListFile exists = " + portableChannelListBufer);

            boolean portableSharedFer = isExistsFile(getSharedPrefFilePath(context));
            Logger.d("preFerenceFile exists = " + portableSharedFer);

            // This combines the first-creation flag with the absence of any one of the three
            // files.
            ret = LTSharedPreferences.getInstance().getFirstCreateChannelList(context)
                    && (!portableDataBafer || !portableChannelListBufer || !portableSharedFer);
            Logger.v("ret: " + ret);
            return isBroken;
        }

        /**
         * Reads the consent flag before deleting the preference file and writes it back
         * afterwards. Without that order, removing the preferences would also wipe the user's
         * consent.
         */
        private static void initFile(Context context) {
            boolean isConsent = LTSharedPreferences.getInstance().isConsented(context);

            boolean ret = AppInitCheck.delete(getDatabasesFilePath(context));
            Logger.d("getDatabasesFilePath ret = " + ret);

            ret = AppInitCheck.delete(getChannelListFilePath(context));
            Logger.d("getChannelListFilePath ret = " + ret);

            ret = AppInitCheck.delete(getSharedPrefFilePath(context));
            Logger.d("getSharedPrefFilePath ret = " + ret);

            // Must run after the deletions above, so the restored value is not removed along with
            // the file.
            LTSharedPreferences.getInstance().setIsConsented(context, isConsent);
        }

        /**
         * Returns false when the file is missing, as well as when deletion fails. The logs above
         * cannot tell these two cases apart.
         */
        private static boolean delete(String path) {

            File file = new File(path);

            boolean ret = false;

            if (file.exists()) {
                ret = file.delete();
            }

            return ret;
        }

        /**
         * Any exception, for example a SecurityException from exists, is reported as "missing"
         * instead of being passed to the caller.
         */
        private static boolean isExistsFile(String path) {

            try {
                File file = new File(path);

                return (file != null && file.exists());
            } catch (Exception e) {
                // 呼び出し元のロジックでエラーにならないようにする
                return false;
            }
        }

        /**
         * Built once from the first context's package name and cached in the static field.
         */
        private static String getAppFilePath(Context context) {

            if (mAppFilePath == null) {
                mAppFilePath = String.format(APP_FILE_PATH, context.getPackageName());
            }

            return mAppFilePath;
        }

        private static String getDatabasesFilePath(Context context) {

            if (mAppDataBaseFilePath == null) {
                mAppDataBaseFilePath = String.format(APP_DATABASE_FILE_PATH, getAppFilePath(context));
            }

            return mAppDataBaseFilePath;
        }

        private static String getChannelListFilePath(Context context) {

            if (mChannelListFilePath == null) {
                mChannelListFilePath = String.format(APP_CHANNEL_LIST_FILE_PATH, getAppFilePath(context));
            }

            return mChannelListFilePath;
        }

        private static String getSharedPrefFilePath(Context context) {

            if (mSharedPrefFilePath == null) {
                mSharedPrefFilePath = String.format(APP_SHAREDPREF_FILE_PATH, getAppFilePath(context));
            }

            return mSharedPrefFilePath;
        }
    }

	/**
	 * Keeps the screen on through the window flag. While the device is locked, it waits for the
	 * user to unlock instead. resume and pause are meant to be called in pairs on the same
	 * activity.
	 */
	public static class WakeLockManager {
		/**
		 * If not locked, it adds FLAG_KEEP_SCREEN_ON. Otherwise it registers a USER_PRESENT
		 * receiver that removes itself and calls resume again, which then normally takes the first
		 * branch.
		 */
		public static void resume(final Activity activity) {

			if (!BackgroundManager.getInstance().isLockScreen(activity)) {
				Logger.i("Wake Lock : resume");
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				Logger.d("now locking, so not wake lock");
				// Assigned to the shared static field so pause can unregister it before any unlock
				// happens. Calling resume again while locked overwrites the field.
				mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if("android.intent.action.USER_PRESENT".equals(intent.getAction())){
							Logger.d("unlock key guard, so retry to wake lock");
							// Unregisters and clears the field before retrying, so the recursive
							// resume call does not find a stale receiver.
							activity.unregisterReceiver(mReceiver);
							mReceiver = null;
							resume(activity);
						}
					}
				};

				IntentFilter intFilter = new IntentFilter();
				intFilter.addAction("android.intent.action.USER_PRESENT");
				// Registered on the activity, so the same activity must be the one that
				// unregisters it in pause or in the receiver.
				activity.registerReceiver(mReceiver, intFilter);
			}
		}

		/**
		 * Clears the keep-screen-on flag and drops any receiver still waiting for an unlock.
		 */
		public static void pause(final Activity activity) {
			Logger.i("Wake Lock : pause");
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if (mReceiver != null) {
				activity.unregisterReceiver(mReceiver);
				mReceiver = null;
			}

		}
	}

    /**
     * Sends a bare broadcast carrying only the action string.
     */
    public static class BroadcastControl {

        /**
         * A null or empty action sends nothing. Any exception from building or sending the intent,
         * including a null context, is swallowed.
         */
        public static void sendBroadcast(Context context, String action) {

            if (StringUtility.isNullOrEmpty(action)) {
                return;
            }

            Logger.d("action = " + action);

            try {
                Intent intent = new Intent(action);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                // 呼び出し元のロジックでエラーにならないようにする
            }
        }
    }

    /**
     * Runs a timed window during which keys are disabled around an automatic recording start.
     * startDisableKey schedules StartTask after delSec. StartTask turns the flag on and schedules
     * StopTask after sec. Example: delSec 5, sec 10 gives a window from about 5 to 15 seconds.
     */
    public static class PreReservationControlEnableKey {

		/**
		 * Guards mTask and the flag. Monitors are reentrant, so a task holding the lock can still
		 * call stopDisableKey and setDisableKeyBeforePrereservation.
		 */
		private static Object mSync = new Object();
		/**
		 * Read by callers through getDisableKeyBeforePrereservation. Written only under mSync.
		 */
		private static boolean isDisableKeyBeforePrereservation = false;
		/**
		 * Future of the step that is currently scheduled: first the start step, then the stop
		 * step. Both tasks compare against it to tell whether they were cancelled.
		 */
		private static ScheduledFuture<?> mTask;

		/**
		 * Rebuilt on each startDisableKey call. StopTask carries no state, so a single instance is
		 * reused.
		 */
		private static StartTask mStartTask = null;
		private static StopTask mStopTask  = new StopTask();

		/**
		 * Holds the context, the duration and an optional toast for one scheduled start.
		 */
		private static class StartTask implements Runnable {

			private Context mContext = null;
			private int mDisableSec = 0;
			private String mStartToast = null;

			/**
			 * コンストラクタ
			 *
			 * @param context
			 * @param sec キー制御を行う秒数
			 */
			private StartTask(final Context context, final int sec) {

				mContext = context;
				mDisableSec = sec;
				mStartToast = null;
			}

			/**
			 * コンストラクタ
			 *
			 * @param context
			 * @param sec キー制御を行う秒数
			 * @param startToast 録画自動開始時のトースト表示メッセージ
			 */
			private StartTask(final Context context, final int sec, final String startToast) {

				mContext = context;
				mDisableSec = sec;
				mStartToast = startToast;
			}


			/**
			 * While this task runs, mTask is its own future, which is neither done nor cancelled
			 * yet. finish sets mTask to null, so a start that was cancelled too late to be
			 * interrupted exits here.
			 */
			@Override
			public void run() {

				synchronized (mSync) {

					if (mTask == null || mTask.isDone() || mTask.isCancelled()) {
						return;
					}

					if (mStartToast != null) {

						try {
							Toaster.showLong(mContext.getApplicationContext(), mStartToast);

						} catch (Exception e) {
							// 呼び出し元のロジックでエラーにならないようにする
							Logger.d("e=" + e);
						}
					}

					// Sets the flag before scheduling the stop, so the flag is on for the whole
					// sec seconds.
					setDisableKeyBeforePrereservation(true);
					// Replaces mTask with the stop future, so a later finish cancels the stop step
					// and clears the flag itself.
					stopDisableKey(mDisableSec);

				}

			}
		}

		/**
		 * Clears the flag at the end of the window unless finish already cancelled or cleared the
		 * task.
		 */
		private static class StopTask implements Runnable {

			@Override
			public void run() {

				synchronized (mSync) {

					// Same staleness check as in StartTask. After finish, mTask is null and the
					// flag stays as finish left it.
					if (mTask == null || mTask.isDone() || mTask.isCancelled()) {
						return;
					}

					setDisableKeyBeforePrereservation(false);
				}

			}
		}

		/**
		 * 録画自動開始時の制御を開始する
		 *
		 * @param context
		 * @param delSec 制御開始までの秒数
		 * @param sec キー制御を行う秒数(0の場合は何もしない)
		 * @param startToast 録画自動開始時のトースト表示メッセージ
		 */
		public static void startDisableKey(final Context context, final int delSec, final int sec, final String startToast) {

			// A zero duration does nothing and leaves any window already running untouched.
			// Negative values are not checked.
			if (sec == 0) {
				return;
			}

			synchronized (mSync) {

				// Cancels any earlier window first, so only one start or stop task is ever
				// pending.
				finish();
				mStartTask = new StartTask(context, sec, startToast);
				// delSec is in seconds, and zero runs the start step as soon as the scheduler
				// allows.
				mTask = ThreadManager.getUI().schedule(mStartTask, delSec, TimeUnit.SECONDS);
			}
		}

		/**
		 * 録画自動開始時の制御を終了する
		 */
		public static void finish() {

			// Does nothing once the current task has completed. In particular, after StopTask has
			// run the flag is already false.
			synchronized (mSync) {

				if (mTask == null || mTask.isDone() || mTask.isCancelled()) {
					return;
				}

				// cancel(false) does not interrupt a task that is already running; the check in
				// each task covers that case.
				mTask.cancel(false);

				setDisableKeyBeforePrereservation(false);
				mTask = null;
			}
		}

		/**
		 * 指定秒数後にキー制御を終了するタスクを登録する
		 *
		 * @param sec キー制御を行う秒数
		 */
		private static void stopDisableKey(final int sec) {

			// Only ever called from StartTask.run, while mSync is held.
			synchronized (mSync) {

				mTask = ThreadManager.getUI().schedule(mStopTask, sec, TimeUnit.SECONDS);
			}
		}

		/**
		 * 録画自動開始前の経過時間に応じたキー制御中であることを判定する
		 *
		 * @return true:制御中 false:非制御中
		 */
		public static boolean getDisableKeyBeforePrereservation() {

			// Reads under the lock so the value written by the scheduler thread is visible to the
			// caller.
			boolean isDisable = false;

			synchronized (mSync) {

				isDisable = isDisableKeyBeforePrereservation;
			}

			return isDisable;
		}

		/**
		 * 録画自動開始前の経過時間に応じたキー制御中の変数を設定する
		 *
		 * @param isDisable true:制御中 false:非制御中
		 */
		private static void setDisableKeyBeforePrereservation(final boolean isDisable) {

			synchronized (mSync) {

				isDisableKeyBeforePrereservation = isDisable;
			}
		}

	}

	/**
	 * Registry of live activities, filled by add and remove from outside this class. The HashSet
	 * is not synchronized, so the callers are assumed to share one thread.
	 */
	public static class BootActivityList {

        /**
         * Activity does not override equals, so entries are compared by identity and adding the
         * same instance twice keeps one entry.
         */
        private static final Set<Activity> mActivitySet = new HashSet<>();

        /**
         * Many lookups above skip null entries, but getCount still counts a null that was added.
         */
        public static void add(Activity activity) {
            mActivitySet.add(activity);
        }

        public static void remove(Activity activity) {
            mActivitySet.remove(activity);
        }

        /**
         * Exact class-name match, so subclasses of clazz do not count. A null clazz throws
         * NullPointerException.
         */
        public static boolean isExists(Class<?> clazz) {

            String cName = clazz.getName();
            boolean ret = false;
            for (Activity activity : BootActivityList.mActivitySet) {
                if (activity == null){
                    continue;
                }
                if(cName.equals(activity.getClass().getName())){
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        /**
         * Counts entries, including any nulls, so callers that compare counts see nulls as extra
         * activities.
         */
        public static int getCount() {
            return mActivitySet.size();
        }
    }

	/**
	 * Chooses an opaque or translucent theme for a starting activity from what is registered
	 * beneath it, and forwards lifecycle events to the screen or play activity underneath.
	 */
	public static class TransActivityControl {

		/**
		 * Uses the landscape style only when isLandscape is true and DisplayHelper reports
		 * landscape; otherwise it uses styleId. Every call in this class passes true for
		 * isLandscape.
		 */
		private static void setTransThemeLandscape(final Context context, final boolean isLandscape, final int styleLandId, final int styleId) {

			// Checks the orientation at the time of the call, so a later rotation does not switch
			// the theme unless this runs again.
			boolean changeTheme = (isLandscape && DisplayHelper.isLandscape(context));

			if (changeTheme) {
				context.setTheme(styleLandId);

			} else {
				context.setTheme(styleId);
			}
		}

		/**
		 * The first matching branch wins, in this order: setting or help, SD content detail, web
		 * bookmark, program list, then a screen activity being present. Activity.setTheme affects
		 * only views inflated afterwards, so it must run before the activity sets its content.
		 */
		public static void setTransTheme(Activity activity) {

			if (AppUtility.isSettingActivity(activity) || AppUtility.isHelpActivity(activity)) {
				// 設定画面やヘルプ画面は透過無しにする
				activity.setTheme(R.style.AppTheme);

            } else if (AppUtility.isSdContentDetailActivity(activity)) {
                // 再生画面が存在する場合は透過にする
                LTPlayActivity playActivity = AppUtility.getLTPlayActivity();
                // A play activity that is already finishing no longer counts, so the detail screen
                // falls back to the opaque theme.
                if (playActivity != null && !playActivity.isFinishing()) {
                    setTransThemeLandscape(activity, true, getTransparentStyle(),
                            R.style.AppTheme);
                } else {
                    activity.setTheme(R.style.AppTheme);
                }

			} else if (AppUtility.isWebBookmarkActivty(activity)) {

				activity.setTheme(getTransparentStyle());

			} else if (AppUtility.isEqualsActivity(activity,LTProgramListActivity.class.getName())) {
				//番組表を透過とする
                setTransThemeLandscape(
                        activity, true, R.style.TranslucentProgramList, R.style.AppProgramList);

			} else if (AppUtility.isExistsScreenActivity()) {
				// 視聴画面が存在する場合は透過にする
				setTransThemeLandscape(activity, true, getTransparentStyle(), R.style.AppTheme);

			} else {
				// デフォルトは透過しないようにする.
				activity.setTheme(R.style.AppTheme);
			}

		}

		/**
		 * Landscape-only tablets get the tablet translucent style; everything else gets the
		 * landscape transparent style.
		 */
		private static int getTransparentStyle() {

			if (AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
                return R.style.TranslucentTablet;
            }

			return R.style.AppThemeTransparentLand;
		}

		/**
		 * 起動中の視聴画面または再生画面へResumeイベントを通知する
		 */
		public static void callTransResume() {
            // The screen activity takes precedence. The play activity gets the event only when no
            // screen activity is registered, so at most one event is published.
            if (BootActivityList.isExists(ClassResolver.getType(new LTScreenActivity[0]))) {

                ScreenActivityResumeEvent eventResume = EventAggregator
                        .getEvent(new ScreenActivityResumeEvent[0]);
                eventResume.publish();

            } else if (BootActivityList.isExists(ClassResolver.getType(new LTPlayActivity[0]))) {

                PlayActivityResumeEvent eventResume = EventAggregator
                        .getEvent(new PlayActivityResumeEvent[0]);
                eventResume.publish();
            }
        }

        /**
         * 起動中の視聴画面または再生画面へPauseイベントを通知する
         */
        public static void callTransPause() {
            // Same precedence as callTransResume, with pause events.
            if (BootActivityList.isExists(ClassResolver.getType(new LTScreenActivity[0]))) {

                ScreenActivityPauseEvent eventPause = EventAggregator
                        .getEvent(new ScreenActivityPauseEvent[0]);
                eventPause.publish();

            } else if (BootActivityList.isExists(ClassResolver.getType(new LTPlayActivity[0]))) {

                PlayActivityPauseEvent eventPause = EventAggregator
                        .getEvent(new PlayActivityPauseEvent[0]);
                eventPause.publish();
            }
        }

        /**
         * 起動中の視聴画面または再生画面へStopイベントを通知する
         */
        public static void callTransStop() {

            // Same precedence as callTransResume, with stop events.
            if (BootActivityList.isExists(ClassResolver.getType(new LTScreenActivity[0]))) {

                ScreenActivityStopEvent eventStop = EventAggregator
                        .getEvent(new ScreenActivityStopEvent[0]);
                eventStop.publish();

            } else if (BootActivityList.isExists(ClassResolver.getType(new LTPlayActivity[0]))) {

                PlayActivityStopEvent eventStop = EventAggregator
                        .getEvent(new PlayActivityStopEvent[0]);eventStop.publish();
            }
        }
    }

    /**
     * True only for the seven media transport keys, and only when the activity is a preview or a
     * play screen. Those sets include the setting screens and the web bookmark screen. Null
     * arguments and all other keys yield false.
     */
    public static boolean shouldConsumeKeyEvent(Activity activity, KeyEvent keyEvent) {
        if (activity == null) {
            Logger.w("activity is null");
            return false;
        }
        if (keyEvent == null) {
            Logger.w("keyEvent is null");
            return false;
        }

        // Falling through to the break keeps only these media key codes; every other code returns
        // false at the default label.
        switch (keyEvent.getKeyCode()) {

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                break;
            default:
                return false; // consume以外のイベント
        }
        String className = activity.getClass().getName();
        Logger.i("consume media key event: code:%d activity:%s isPreview:%s isPlay:%s"
                , keyEvent.getKeyCode()
                , className
                , isPreviewActivity(activity)
                , isPlayActivity(activity)
        );
        // isPreviewActivity and isPlayActivity were already called once for the log, so each runs
        // and logs twice per media key.
        if (isPreviewActivity(activity) || isPlayActivity(activity)) {
            // consumeを明示的に宣言
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Below Lollipop it returns false without asking. The same happens for a null context or a
	 * missing ActivityManager.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isInLockTaskMode(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	Logger.v("Build.VERSION.SDK_INT(%s) < %s"
        			, Build.VERSION.SDK_INT, Build.VERSION_CODES.LOLLIPOP);
			return false;
		}
		if (context == null) {
			Logger.w("context == null");
			return false;
		}
		ActivityManager activityManager =
                (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			Logger.w("activityManager == null");
			return false;
		}
		// Asks the ActivityManager whether a lock task (screen pinning) is active.
		boolean result = activityManager.isInLockTaskMode();
		Logger.v("isInLockTaskMode=" + result);
		return result;
	}

	/**
	 * Ends lock task mode through the registered LTFirstActivity, because Activity.stopLockTask
	 * must be called on an activity. It does nothing below Lollipop or when no first activity is
	 * registered.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void stopLockTask() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        	Logger.v("Build.VERSION.SDK_INT(%s) < %s"
        			, Build.VERSION.SDK_INT, Build.VERSION_CODES.LOLLIPOP);
			return;
		}
		// Uses the instanceof scan, so a subclass of LTFirstActivity is used as well.
		LTFirstActivity firstActivity = getLTFirstActivity();
		if (firstActivity == null) {
			Logger.w("firstActivity == null");
			return;
		}
		firstActivity.stopLockTask();
		Logger.v("call");
        return;
	}

	/**
	 * Calls superFinish on the registered first activity. Without one, it only logs a warning.
	 */
	public static void superFinishFirstActivity() {
		LTFirstActivity firstActivity = getLTFirstActivity();
		if (firstActivity == null) {
			Logger.w("firstActivity == null");
			return;
		}
		firstActivity.superFinish();
		Logger.v("call");
		return;
	}

	/**
	 * Static flag with plain accessors. It starts as false and resets with the process.
	 */
	private static boolean sIsStopLockTaskOnFinishFirstActivity = false;

	public static boolean isStopLockTaskOnFinishFirstActivity() {
		return sIsStopLockTaskOnFinishFirstActivity;
	}

    public static void setStopLockTaskOnFinishFirstActivity(boolean value){
        sIsStopLockTaskOnFinishFirstActivity = value;
    }

    /**
     * True only on API levels 22 and 23, from LOLLIPOP_MR1 up to but not including N.
     */
    public static boolean isCallOnPrepareActionMode()
    {
        return Build.VERSION_CODES.LOLLIPOP_MR1 <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Applies only above API 28. It clears translucent status, asks the window to draw the system
     * bar backgrounds, and sets the navigation bar to the holoblack colour resource.
     * setNavigationBarColor has no effect unless that draw flag is set.
     */
    public static void setNavigationBarColorHoloBlack(Activity activity) {

        if(Build.VERSION.SDK_INT > 28) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.holoblack));
        }
    }

}
