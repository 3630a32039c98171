/*
 * Builds the row of action keys shown under a BML data-broadcast screen or under a web view, and
 * routes each press either to the tuner service or to the WebView. In BML mode the keys send
 * key-down and key-up states through TunerServiceMessage. controlBmlKey turns groups of keys on or
 * off from a small bit-coded type and remembers the last type so it can be reapplied later. The
 * pop-up ten-key pad's views are looked up from the activity layout each time the pad is opened,
 * and a static field holds the pad's frame so any instance can hide it. In web mode the row drives
 * back, forward, home, a program-title search and a typed search/URL bar; when bookmarks are
 * enabled it also offers pop-up menus for searching and bookmarking. create builds the row for a
 * given type and stores the WebView that the search and bookmark paths read later; those paths
 * check for it and do nothing useful while it is null.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEYCODE_RETURN_START_UP;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_0;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_1;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_2;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_3;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_4;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_5;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_6;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_7;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_8;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_9;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_ASTERISK;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_BACK;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_DOWN;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_ENTER;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_NUMBER_SIGN;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyCode.KEY_CODE_UP;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyState.KEY_STATE_DOWN;
import static jp.co.quavirel.px02.AirTunerService.common.BmlType.KeyState.KEY_STATE_UP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.quavirel.px02.stationtv.common.ActionKeyView;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseWebViewClient;
import jp.quavirel.px02.stationtv.common.IActivityLifecycleManager;
import jp.quavirel.px02.stationtv.common.Param;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.WebBookmarkActivity;
import jp.quavirel.px02.stationtv.common.WebBookmarkManager;
import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.common.events.EventAggregator;
import jp.quavirel.px02.stationtv.common.events.FullsegBmlControllerEvent;
import jp.quavirel.px02.stationtv.common.events.WebViewSizeChangeEvent;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.DisplayHelper;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.LTCurrentProgramManager;
import jp.quavirel.px02.stationtv.localtuner.full.LTSplitWebView;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * WEB画面,BML画面用アクションキー
 *
 */
public class LTActionKeyView extends ActionKeyView {

    /**
     * Type codes accepted by create. BML builds the broadcast key row; WEB and WEB_FULL both build
     * the browser row and differ only in which image and action the size-toggle key starts with.
     */
    public static final int KEY_VIEW_BML = 0;
    public static final int KEY_VIEW_WEB = 1;
    public static final int KEY_VIEW_WEB_FULL = 2;
    /**
     * Full-string pattern used by isUrl: a scheme of http, https or ftp, then "://" and one or
     * more characters from a fixed ASCII set. Anything containing whitespace or characters outside
     * that set fails.
     */
    public static final String MATCH_URL = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
    /**
     * Search URL template. The single %s receives a query that searchEvent or searchByKeyword has
     * already percent-encoded.
     */
    private static final String URL_GOOGLE_SEARCH_FORMAT = "https://www.google.co.jp/search?q=%s";
    /**
     * Context saved by every constructor. It is cast to Activity for TunerServiceMessage, for the
     * fragment manager and for window metrics, so these paths need the view to live inside an
     * Activity.
     */
    private Context mContext;
    /**
     * Row built by create and added as this view's child.
     */
    private View actionKeyView_ = null;
    /**
     * Inflated search bar that stays detached until addSearchView places it into the activity's
     * search container. removeSearchView detaches it again, and isSearchShow tests for that
     * attachment.
     */
    private View searchView_ = null;
    /**
     * WebView passed to create for the two web types. It stays null in BML mode, and loadUrl,
     * searchEvent and showAddBookmarkDialog check for that before use.
     */
    private WebView mWebView = null;

    /* WEB検索ワード */
    private String mProgramSearch = null;
    /* BMLキー */
    private LTActionKey bmlKeyBack;
    /**
     * Keys of the BML row. setBmlBasic, setBmlTen and setBmlTop switch them and return early while
     * the row has not been built.
     */
    private LTActionKey bmlKeyDown;
    private LTActionKey bmlKeyUp;
    private LTActionKey bmlKeyEnter;
    private LTActionKey bmlKeyTen;
    private LTActionKey bmlKeyTop;

    /**
     * Enable states for the digit keys and for the asterisk/sharp pair. setBmlNum and setBmlSharp
     * compare against these so they redraw only on a change, and the ten-key views read them again
     * each time the views are bound.
     */
    private boolean bmlNumberEnable;
    private boolean bmlSharpEnable;

    /**
     * Digit keys of the landscape control panel, bound by getOnBMLLandscapeTenkeyKeyClickListener.
     * There are no landscape asterisk or sharp keys.
     */
    private ImageView bmlLandKey0;
    private ImageView bmlLandKey1;
    private ImageView bmlLandKey2;
    private ImageView bmlLandKey3;
    private ImageView bmlLandKey4;
    private ImageView bmlLandKey5;
    private ImageView bmlLandKey6;
    private ImageView bmlLandKey7;
    private ImageView bmlLandKey8;
    private ImageView bmlLandKey9;

    /**
     * Keys of the pop-up ten-key pad. They are bound again from the layout each time the pad is
     * opened.
     */
    private ImageView bmlViewKey0;
    private ImageView bmlViewKey1;
    private ImageView bmlViewKey2;
    private ImageView bmlViewKey3;
    private ImageView bmlViewKey4;
    private ImageView bmlViewKey5;
    private ImageView bmlViewKey6;
    private ImageView bmlViewKey7;
    private ImageView bmlViewKey8;
    private ImageView bmlViewKey9;
    private ImageView bmlViewKeyS;
    private ImageView bmlViewKeyA;

    /* WEBキー */
    private LTActionKey mWebActionKeyF = null;

    /**
     * Static, so every instance shares it: it holds the last ten-key frame opened by any key row.
     * clearTenKey and the outside-touch case of touchBMLTenkey_ hide it.
     */
    private static FrameLayout mSearchKeyLayout;

    /**
     * Open pop-up menus. Each dismiss listener resets its field to null, so a non-null value means
     * the menu has been shown and not yet dismissed.
     */
    private ListPopupWindow mSearchPopupWindow = null;
    private ListPopupWindow mBookmarkPopupWindow = null;

    /**
     * Clear button of the search bar. Its x position also splits the bar's touch area between
     * focusing the field and emptying it.
     */
    private ImageButton mClearButton = null;

    /* WEB画面縮小時にハーフモードへの切り替えを委ねる */
    private LTSplitWebView mSplitWebView = null;
    // 最後にボタンを操作した状態の保持用
    private int mLastKeyType;

    /* 10キーのタッチイベント */
    private View.OnTouchListener touchBMLTenkey_ = new View.OnTouchListener() {
        // One listener is shared by all ten-key views and by the frame around them, and it routes
        // by view id. The landscape digit ids pass true so that the small images and the
        // controller event are used.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.tenkey_0_image:
                    touchBMLTenkey0((ImageView) v, event, false);
                    break;
                case R.id.tenkey_0_land_image:
                    touchBMLTenkey0((ImageView) v, event, true);
                    break;
                case R.id.tenkey_1_image:
                    touchBMLTenkey1((ImageView) v, event, false);
                    break;
                case R.id.tenkey_1_land_image:
                    touchBMLTenkey1((ImageView) v, event, true);
                    break;
                case R.id.tenkey_2_image:
                    touchBMLTenkey2((ImageView) v, event, false);
                    break;
                case R.id.tenkey_2_land_image:
                    touchBMLTenkey2((ImageView) v, event, true);
                    break;
                case R.id.tenkey_3_image:
                    touchBMLTenkey3((ImageView) v, event, false);
                    break;
                case R.id.tenkey_3_land_image:
                    touchBMLTenkey3((ImageView) v, event, true);
                    break;
                case R.id.tenkey_4_image:
                    touchBMLTenkey4((ImageView) v, event, false);
                    break;
                case R.id.tenkey_4_land_image:
                    touchBMLTenkey4((ImageView) v, event, true);
                    break;
                case R.id.tenkey_5_image:
                    touchBMLTenkey5((ImageView) v, event, false);
                    break;
                case R.id.tenkey_5_land_image:
                    touchBMLTenkey5((ImageView) v, event, true);
                    break;
                case R.id.tenkey_6_image:
                    touchBMLTenkey6((ImageView) v, event, false);
                    break;
                case R.id.tenkey_6_land_image:
                    touchBMLTenkey6((ImageView) v, event, true);
                    break;
                case R.id.tenkey_7_image:
                    touchBMLTenkey7((ImageView) v, event, false);
                    break;
                case R.id.tenkey_7_land_image:
                    touchBMLTenkey7((ImageView) v, event, true);
                    break;
                case R.id.tenkey_8_image:
                    touchBMLTenkey8((ImageView) v, event, false);
                    break;
                case R.id.tenkey_8_land_image:
                    touchBMLTenkey8((ImageView) v, event, true);
                    break;
                case R.id.tenkey_9_image:
                    touchBMLTenkey9((ImageView) v, event, false);
                    break;
                case R.id.tenkey_9_land_image:
                    touchBMLTenkey9((ImageView) v, event, true);
                    break;
                case R.id.tenkey_asterisk_image:
                    touchBMLTenkeyAsterisk((ImageView) v, event);
                    break;
                case R.id.tenkey_sharp_image:
                    touchBMLTenkeySharp((ImageView) v, event);
                    break;
                default:
                    // 10キー以外の領域をタッチしたら10キーを閉じる
                    if ((event.getAction() == MotionEvent.ACTION_UP) && (mSearchKeyLayout != null)) {
                        mSearchKeyLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // Returning true for every event claims the gesture, so its later ACTION_UP reaches
            // this listener and the key-up code is sent. It also stops touches on the open frame
            // from falling through to views beneath it.
            return true;
        }
    };

    /**
     * All three constructors only forward to the superclass and record the context. No keys exist
     * until create runs.
     */
    public LTActionKeyView(Context context) {
        super(context);
        mContext = context;
    }

    public LTActionKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LTActionKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Builds the key row for type and adds it to this view. For the web types, div must be the
     * WebView: it is remembered, and a search bar is prepared as well. For BML, div is passed on,
     * but the row builder does not read it.
     */
    @Override
    public void create(int type, View div, int height) {
        super.create(type, div, height);
        if (type == KEY_VIEW_WEB) {
            WebView webView = (WebView) div;
            mWebView = webView;
            actionKeyView_ = createWEBActionKeyView(webView, height, false);
            searchView_ = createWEBSearchView(webView, height);
        } else if (type == KEY_VIEW_WEB_FULL) {
            WebView webView = (WebView) div;
            mWebView = webView;
            actionKeyView_ = createWEBActionKeyView(webView, height, true);
            searchView_ = createWEBSearchView(webView, height);
        } else if (type == KEY_VIEW_BML) {
            actionKeyView_ = createBMLActionKeyView(div, height);
            // 255 is not one of the cases 0 to 7 in controlBmlKey, so every BML key starts
            // disabled until a later controlBmlKey call. Because 255 is recorded as the last type,
            // a reapply request (250) issued before any other type keeps the keys disabled.
            controlBmlKey(255);
            mLastKeyType = 255;
        }
        addView(actionKeyView_, PARAM_MP_MP);
    }
    /**
     * BML画面用アクションキーの生成
     *
     */
	private View createBMLActionKeyView(final View div, int height) {

        // Builds a horizontal row of six BML keys under a blank filler view. The keys are stored
        // in fields so that controlBmlKey can enable and restyle them later.
        LinearLayout bmlActionKeyView = new LinearLayout(context_);

        final int PADDING_SIDE = 10;
        final int PADDING_BOTTOM = 30;

        // Only on API levels above P does the row get raw-pixel padding (10 at each side, 30 at
        // the bottom) and a black background. Older levels keep the default look.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            bmlActionKeyView.setPadding(PADDING_SIDE, 0, PADDING_SIDE, PADDING_BOTTOM);
            bmlActionKeyView.setBackgroundColor(Color.BLACK);
        }

        bmlActionKeyView.setMinimumHeight(height);

        // The top key is a click key: one tap sends the down state and then the up state of
        // KEYCODE_RETURN_START_UP back to back. The other keys instead send down and up from
        // separate touch events.
        bmlKeyTop = new LTActionKey(context_, 15);
        bmlKeyTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEYCODE_RETURN_START_UP);
               TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEYCODE_RETURN_START_UP);
            }
        });

        bmlKeyBack = createBMLBackKey();
        bmlKeyDown = createBMLDownKey();
        bmlKeyUp = createBMLUpKey();
        bmlKeyEnter = createBMLEnterKey();
        bmlKeyTen = createBMLTenkeyKey();

        // Both flags start true, so the controlBmlKey(255) call in create sees a change to false
        // and redraws whatever ten-key views are bound.
        bmlNumberEnable = true;
        bmlSharpEnable = true;

        // The order of insertion fixes the left-to-right order on screen. PARAM_0_MP and the other
        // PARAM_ constants come from the superclass.
        bmlActionKeyView.addView(bmlKeyBack, PARAM_0_MP);
        bmlActionKeyView.addView(bmlKeyDown, PARAM_0_MP);
        bmlActionKeyView.addView(bmlKeyUp, PARAM_0_MP);
        bmlActionKeyView.addView(bmlKeyEnter, PARAM_0_MP);
        bmlActionKeyView.addView(bmlKeyTen, PARAM_0_MP);
        bmlActionKeyView.addView(bmlKeyTop, PARAM_0_MP);

        // A vertical column holds a blank view above the key row. createWEBActionKeyView wraps its
        // row in the same way.
        LinearLayout divKeyLayout = new LinearLayout(context_);

        divKeyLayout.setOrientation(LinearLayout.VERTICAL);

        View dummy = new View(context_);

        divKeyLayout.addView(dummy, PARAM_MP_0);
        divKeyLayout.addView(bmlActionKeyView, PARAM_MP_WC);

        return divKeyLayout;
    }

    /**
     * FullSegBMLボタン操作
     * @param type
     */
    public void controlBmlKey(int type) {
        // Applies a BML key mode. Values 0 to 7 act as three flags: bit 0 enables
        // back/down/up/enter, bit 1 the digits, and bit 2 asterisk and sharp. The ten-key button
        // is on whenever bit 1 or bit 2 is set, and the top key is on for all eight values.
        // Example: 6 (binary 110) enables the digits, asterisk/sharp, the ten-key button and the
        // top key, and leaves the four basic keys off.
        Logger.v("controlBmlKey type :" + type);

        // 250: 前回の状態を再適用, 254: 状態を保持せずに適用
        if (type == 250) {
            Logger.v("controlBmlKey mLastKeyType :" + mLastKeyType);
            type = mLastKeyType;
        } else {
            // Every type other than 250 and 254, including out-of-range values, becomes the
            // remembered type. 254 is applied without changing it. Example: 3, then 254 (all keys
            // off), then 250 restores type 3.
            if (type != 254) {
                mLastKeyType = type;
            }
        }
        switch (type) {
            case 0:
                setBmlTen(false);
                setBmlBasic(false);
                setBmlNum(false);
                setBmlSharp(false);
                setBmlTop(true);
                break;
            case 1:
                setBmlTen(false);
                setBmlBasic(true);
                setBmlNum(false);
                setBmlSharp(false);
                setBmlTop(true);
                break;
            case 2:
                setBmlTen(true);
                setBmlBasic(false);
                setBmlNum(true);
                setBmlSharp(false);
                setBmlTop(true);
                break;
            case 3:
                setBmlTen(true);
                setBmlBasic(true);
                setBmlNum(true);
                setBmlSharp(false);
                setBmlTop(true);
                break;
            case 4:
                setBmlTen(true);
                setBmlBasic(false);
                setBmlNum(false);
                setBmlSharp(true);
                setBmlTop(true);
                break;
            case 5:
                setBmlTen(true);
                setBmlBasic(true);
                setBmlNum(false);
                setBmlSharp(true);
                setBmlTop(true);
                break;
            case 6:
                setBmlTen(true);
                setBmlBasic(false);
                setBmlNum(true);
                setBmlSharp(true);
                setBmlTop(true);
                break;
            case 7:
                setBmlTen(true);
                setBmlBasic(true);
                setBmlNum(true);
                setBmlSharp(true);
                setBmlTop(true);
                break;
            // Any other value, including 254 and the 255 used by create, turns off every key, the
            // top key included.
            default :
                setBmlTen(false);
                setBmlBasic(false);
                setBmlNum(false);
                setBmlSharp(false);
                setBmlTop(false);
                break;
        }
    }

    private void setBmlNum(boolean enable) {
        // Redraws only when the flag actually flips; a repeat call with the same value just stores
        // it. If no ten-key views are bound yet, updateTenKeyNumber returns early, and the stored
        // flag is applied when a pad is next bound.
        boolean last = bmlNumberEnable;
        bmlNumberEnable = enable;

        if ((enable == false) && (last == true)) {
            updateTenKeyNumber();
        } else if ((enable == true) && (last == false)) {
            updateTenKeyNumber();
        }
    }

    private void setBmlSharp(boolean enable) {
        // Uses the same change-only rule as setBmlNum, for the asterisk and sharp keys.
        boolean last = bmlSharpEnable;
        bmlSharpEnable = enable;

        if ((enable == false) && (last == true)) {
            updateTenKeySharp();
        } else if ((enable == true) && (last == false)) {
            updateTenKeySharp();
        }
    }

    private void setBmlBasic(boolean enable) {
        // Enables or disables back, down, up and enter together and swaps their images. The null
        // check on bmlKeyEnter stands for all four, because createBMLActionKeyView assigns them
        // together.
        Logger.v("setBmlBasic :" + enable);

        if (this.bmlKeyEnter == null) {
            Logger.d("setBmlBasic null;");
            return;
        }

        // Disabling does more than change the look: Android does not call a disabled view's
        // OnTouchListener, so these keys stop sending key codes while they are off.
        bmlKeyBack.setEnabled(enable);
        bmlKeyDown.setEnabled(enable);
        bmlKeyUp.setEnabled(enable);
        bmlKeyEnter.setEnabled(enable);
        if (enable) {
            bmlKeyBack.setImageResource(5);
            bmlKeyDown.setImageResource(11);
            bmlKeyUp.setImageResource(12);
            bmlKeyEnter.setImageResource(13);
        } else {
            bmlKeyBack.setImageResource(0);
            bmlKeyDown.setImageResource(17);
            bmlKeyUp.setImageResource(18);
            bmlKeyEnter.setImageResource(19);
            // Only the disabled branch resets the background. A key disabled during a press would
            // otherwise keep the pressed colour, because its touch listener no longer runs to
            // restore it.
            bmlKeyBack.setBackgroundResource(R.color.web_action_key_nml);
            bmlKeyDown.setBackgroundResource(R.color.web_action_key_nml);
            bmlKeyUp.setBackgroundResource(R.color.web_action_key_nml);
            bmlKeyEnter.setBackgroundResource(R.color.web_action_key_nml);
        }
    }

    private void setBmlTen(boolean enable) {
        // Enables the ten-key button and swaps its image. While it is disabled its click listener
        // does not run, so the pad cannot be opened from this row.
        Logger.v("setBmlTen :" + enable);

        if (this.bmlKeyTen == null) {
            Logger.d("setBmlTen null;");
            return;
        }
        bmlKeyTen.setEnabled(enable);
        if (enable) {
            bmlKeyTen.setImageResource(14);
        } else {
            bmlKeyTen.setImageResource(20);
        }
    }

    private void setBmlTop(boolean enable) {
        // Enables bmlKeyTop and swaps its image. Only the default case of controlBmlKey turns this
        // key off.
        Logger.v("setBmlTop :" + enable);

        if (this.bmlKeyTop == null) {
            Logger.d("setBmlTop null;");
            return;
        }
        bmlKeyTop.setEnabled(enable);
        if (enable) {
            bmlKeyTop.setImageResource(15);
        } else {
            bmlKeyTop.setImageResource(21);
        }
    }

    private void updateTenKey() {
        // Pushes both stored flags onto whatever ten-key views are bound now. It is called right
        // after the views are looked up, so a freshly opened pad matches the current mode.
        Logger.v("updateTenKey");
        updateTenKeyNumber();
        updateTenKeySharp();
    }

    private void updateTenKeyNumber() {
        // Applies bmlNumberEnable to the digit keys. The landscape set is updated only when
        // AppGeneralSetting.getEnableFullsegBml() is true and the set has been bound; the pad set
        // follows if it is bound. bmlLandKey9 and bmlViewKey9 stand for their whole sets, since
        // each set is assigned in one pass that ends with key 9.
        Logger.v("updateTenKeyNumber");
        if (AppGeneralSetting.getInstance().getEnableFullsegBml()) {
            if(null != bmlLandKey9) {
                bmlLandKey0.setEnabled(bmlNumberEnable);
                bmlLandKey1.setEnabled(bmlNumberEnable);
                bmlLandKey2.setEnabled(bmlNumberEnable);
                bmlLandKey3.setEnabled(bmlNumberEnable);
                bmlLandKey5.setEnabled(bmlNumberEnable);
                bmlLandKey6.setEnabled(bmlNumberEnable);
                bmlLandKey7.setEnabled(bmlNumberEnable);
                bmlLandKey8.setEnabled(bmlNumberEnable);
                bmlLandKey9.setEnabled(bmlNumberEnable);
                bmlLandKey4.setEnabled(bmlNumberEnable);
                if (bmlNumberEnable) {
                    bmlLandKey0.setImageResource(R.drawable.btn_tenkey_small_0_nml);
                    bmlLandKey1.setImageResource(R.drawable.btn_tenkey_small_1_nml);
                    bmlLandKey2.setImageResource(R.drawable.btn_tenkey_small_2_nml);
                    bmlLandKey3.setImageResource(R.drawable.btn_tenkey_small_3_nml);
                    bmlLandKey4.setImageResource(R.drawable.btn_tenkey_small_4_nml);
                    bmlLandKey5.setImageResource(R.drawable.btn_tenkey_small_5_nml);
                    bmlLandKey6.setImageResource(R.drawable.btn_tenkey_small_6_nml);
                    bmlLandKey7.setImageResource(R.drawable.btn_tenkey_small_7_nml);
                    bmlLandKey8.setImageResource(R.drawable.btn_tenkey_small_8_nml);
                    bmlLandKey9.setImageResource(R.drawable.btn_tenkey_small_9_nml);
                } else {
                    bmlLandKey0.setImageResource(R.drawable.btn_tenkey_small_0_dis);
                    bmlLandKey1.setImageResource(R.drawable.btn_tenkey_small_1_dis);
                    bmlLandKey2.setImageResource(R.drawable.btn_tenkey_small_2_dis);
                    bmlLandKey3.setImageResource(R.drawable.btn_tenkey_small_3_dis);
                    bmlLandKey4.setImageResource(R.drawable.btn_tenkey_small_4_dis);
                    bmlLandKey5.setImageResource(R.drawable.btn_tenkey_small_5_dis);
                    bmlLandKey6.setImageResource(R.drawable.btn_tenkey_small_6_dis);
                    bmlLandKey7.setImageResource(R.drawable.btn_tenkey_small_7_dis);
                    bmlLandKey8.setImageResource(R.drawable.btn_tenkey_small_8_dis);
                    bmlLandKey9.setImageResource(R.drawable.btn_tenkey_small_9_dis);
                }
            }
        }
        if (bmlViewKey9 == null) {
            Logger.d("updateTenKey null;");
            return;
        }

        // The enabled state and the image are set separately: the _nml and _dis images give the
        // look, while setEnabled decides whether touches reach touchBMLTenkey_ at all.
        bmlViewKey0.setEnabled(bmlNumberEnable);
        bmlViewKey1.setEnabled(bmlNumberEnable);
        bmlViewKey2.setEnabled(bmlNumberEnable);
        bmlViewKey3.setEnabled(bmlNumberEnable);
        bmlViewKey5.setEnabled(bmlNumberEnable);
        bmlViewKey6.setEnabled(bmlNumberEnable);
        bmlViewKey7.setEnabled(bmlNumberEnable);
        bmlViewKey8.setEnabled(bmlNumberEnable);
        bmlViewKey9.setEnabled(bmlNumberEnable);
        bmlViewKey4.setEnabled(bmlNumberEnable);
        if (bmlNumberEnable) {
            bmlViewKey0.setImageResource(R.drawable.btn_tenkey_0_nml);
            bmlViewKey1.setImageResource(R.drawable.btn_tenkey_1_nml);
            bmlViewKey2.setImageResource(R.drawable.btn_tenkey_2_nml);
            bmlViewKey3.setImageResource(R.drawable.btn_tenkey_3_nml);
            bmlViewKey4.setImageResource(R.drawable.btn_tenkey_4_nml);
            bmlViewKey5.setImageResource(R.drawable.btn_tenkey_5_nml);
            bmlViewKey6.setImageResource(R.drawable.btn_tenkey_6_nml);
            bmlViewKey7.setImageResource(R.drawable.btn_tenkey_7_nml);
            bmlViewKey8.setImageResource(R.drawable.btn_tenkey_8_nml);
            bmlViewKey9.setImageResource(R.drawable.btn_tenkey_9_nml);
        } else {
            bmlViewKey0.setImageResource(R.drawable.btn_tenkey_0_dis);
            bmlViewKey1.setImageResource(R.drawable.btn_tenkey_1_dis);
            bmlViewKey2.setImageResource(R.drawable.btn_tenkey_2_dis);
            bmlViewKey3.setImageResource(R.drawable.btn_tenkey_3_dis);
            bmlViewKey4.setImageResource(R.drawable.btn_tenkey_4_dis);
            bmlViewKey5.setImageResource(R.drawable.btn_tenkey_5_dis);
            bmlViewKey6.setImageResource(R.drawable.btn_tenkey_6_dis);
            bmlViewKey7.setImageResource(R.drawable.btn_tenkey_7_dis);
            bmlViewKey8.setImageResource(R.drawable.btn_tenkey_8_dis);
            bmlViewKey9.setImageResource(R.drawable.btn_tenkey_9_dis);
        }
    }

    private void updateTenKeySharp() {
        // Applies bmlSharpEnable to the pad's asterisk and sharp keys, which have no landscape
        // counterparts.
        Logger.v("updateTenKeySharp");
        if ((bmlViewKeyS == null) || (bmlViewKeyA == null)) {
            Logger.d("updateTenKey null;");
            return;
        }
        bmlViewKeyA.setEnabled(bmlSharpEnable);
        bmlViewKeyS.setEnabled(bmlSharpEnable);

        if (bmlSharpEnable) {
            bmlViewKeyA.setImageResource(R.drawable.btn_tenkey_asterisk_nml);
            bmlViewKeyS.setImageResource(R.drawable.btn_tenkey_sharp_nml);
        }else {
            bmlViewKeyA.setImageResource(R.drawable.btn_tenkey_asterisk_dis);
            bmlViewKeyS.setImageResource(R.drawable.btn_tenkey_sharp_dis);
        }
    }

    /**
     * FullSegBMLアクションキーへBackキーを追加
     *
     * @return LTActionKey
     */
    private LTActionKey createBMLBackKey() {
        // Back key of the BML row. Its touch listener sends KEY_CODE_BACK down on ACTION_DOWN and
        // up on ACTION_UP, and flips image and background between pressed and normal. Other
        // actions send nothing. The Down, Up and Enter keys below follow the same pattern with
        // their own key codes and images.
        final LTActionKey bmlBackKey = new LTActionKey(context_, 16);
        bmlBackKey.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_BACK);
                        bmlBackKey.setImageResource(16);
                        bmlBackKey.setBackgroundResource(R.color.web_action_key_nml);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_BACK);
                        bmlBackKey.setImageResource(25);
                        bmlBackKey.setBackgroundResource(R.color.web_action_key_press);
                        break;
                }
                // Consuming ACTION_DOWN is what lets ACTION_UP reach this listener, so the up
                // state gets sent.
                return true;
            }
        });

        return bmlBackKey;
    }

    /**
     * FullSegBMLアクションキーへDownキーを追加
     *
     * @return LTActionKey
     */
    private LTActionKey createBMLDownKey() {
        // Uses the same pattern as createBMLBackKey, with KEY_CODE_DOWN.
        final LTActionKey bmlDownKey = new LTActionKey(context_, 11);
        bmlDownKey.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_DOWN);
                        bmlDownKey.setImageResource(11);
                        bmlDownKey.setBackgroundResource(R.color.web_action_key_nml);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_DOWN);
                        bmlDownKey.setImageResource(22);
                        bmlDownKey.setBackgroundResource(R.color.web_action_key_press);
                        break;
                }
                return true;
            }
        });

        return bmlDownKey;
    }

    /**
     * FullSegBMLアクションキーへUpキーを追加
     *
     * @return LTActionKey
     */
    private LTActionKey createBMLUpKey() {

        // Uses the same pattern as createBMLBackKey, with KEY_CODE_UP.
        final LTActionKey bmlUpKey = new LTActionKey(context_, 12);
        bmlUpKey.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_UP);
                        bmlUpKey.setImageResource(12);
                        bmlUpKey.setBackgroundResource(R.color.web_action_key_nml);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_UP);
                        bmlUpKey.setImageResource(23);
                        bmlUpKey.setBackgroundResource(R.color.web_action_key_press);
                        break;
                }
                return true;
            }
        });

        return bmlUpKey;
    }

    /**
     * FullSegBMLアクションキーへEnterキーを追加
     *
     * @return LTActionKey
     */
    private LTActionKey createBMLEnterKey() {
        // Uses the same pattern as createBMLBackKey, with KEY_CODE_ENTER.
        final LTActionKey bmlEnterKey = new LTActionKey(context_, 13);
        bmlEnterKey.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_ENTER);
                        bmlEnterKey.setImageResource(13);
                        bmlEnterKey.setBackgroundResource(R.color.web_action_key_nml);
                        break;

                    case MotionEvent.ACTION_DOWN:
                        TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_ENTER);
                        bmlEnterKey.setImageResource(24);
                        bmlEnterKey.setBackgroundResource(R.color.web_action_key_press);
                        break;
                }
                return true;
            }
        });
        return bmlEnterKey;
    }

    public void getOnBMLLandscapeTenkeyKeyClickListener(View rootView) {
        // Binds the ten digit keys of the landscape control panel found under rootView, routes
        // them through touchBMLTenkey_, then applies the current enable flags. If the layout has
        // no such panel, nothing is bound and the fields keep their values.
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.landscape_fullbml_color_control);
        if (ll == null) {
            return;
        }
        bmlLandKey0 = (ImageView) ll.findViewById(R.id.tenkey_0_land_image);
        bmlLandKey0.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey1 = (ImageView) ll.findViewById(R.id.tenkey_1_land_image);
        bmlLandKey1.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey2 = (ImageView) ll.findViewById(R.id.tenkey_2_land_image);
        bmlLandKey2.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey3 = (ImageView) ll.findViewById(R.id.tenkey_3_land_image);
        bmlLandKey3.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey4 = (ImageView) ll.findViewById(R.id.tenkey_4_land_image);
        bmlLandKey4.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey5 = (ImageView) ll.findViewById(R.id.tenkey_5_land_image);
        bmlLandKey5.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey6 = (ImageView) ll.findViewById(R.id.tenkey_6_land_image);
        bmlLandKey6.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey7 = (ImageView) ll.findViewById(R.id.tenkey_7_land_image);
        bmlLandKey7.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey8 = (ImageView) ll.findViewById(R.id.tenkey_8_land_image);
        bmlLandKey8.setOnTouchListener(touchBMLTenkey_);

        bmlLandKey9 = (ImageView) ll.findViewById(R.id.tenkey_9_land_image);
        bmlLandKey9.setOnTouchListener(touchBMLTenkey_);
        // Applies both flags. Only the digit part affects these keys, and only while
        // getEnableFullsegBml() is true.
        updateTenKey();
    }

    /**
     * 10キーボタンの登録
     * @param v 10キーレイアウトを含むルートビュー
     * @return 10キーを表示するクリックリスナー
     */
    public View.OnClickListener getOnBMLTenkeyKeyClickListener(final View v) {
        // Returns a listener for an external button. Each click finds the pad frame under v, shows
        // it, makes it the shared static frame, binds every pad key to touchBMLTenkey_ and applies
        // the current flags. It matches the ten-key button from createBMLTenkeyKey, except that
        // the frame is searched under v rather than under this view's root.
        return new View.OnClickListener() {
            public void onClick(View par_v) {
                FrameLayout fl = (FrameLayout) v.findViewById(R.id.bml_tenkey_framelayout);
                mSearchKeyLayout = fl;

                fl.setVisibility(VISIBLE);
                // The frame gets the listener too, so a tap on its empty area falls to the default
                // case and hides the pad.
                fl.setOnTouchListener(touchBMLTenkey_);

                bmlViewKey0 = (ImageView) fl.findViewById(R.id.tenkey_0_image);
                bmlViewKey0.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey1 = (ImageView) fl.findViewById(R.id.tenkey_1_image);
                bmlViewKey1.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey2 = (ImageView) fl.findViewById(R.id.tenkey_2_image);
                bmlViewKey2.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey3 = (ImageView) fl.findViewById(R.id.tenkey_3_image);
                bmlViewKey3.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey4 = (ImageView) fl.findViewById(R.id.tenkey_4_image);
                bmlViewKey4.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey5 = (ImageView) fl.findViewById(R.id.tenkey_5_image);
                bmlViewKey5.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey6 = (ImageView) fl.findViewById(R.id.tenkey_6_image);
                bmlViewKey6.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey7 = (ImageView) fl.findViewById(R.id.tenkey_7_image);
                bmlViewKey7.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey8 = (ImageView) fl.findViewById(R.id.tenkey_8_image);
                bmlViewKey8.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey9 = (ImageView) fl.findViewById(R.id.tenkey_9_image);
                bmlViewKey9.setOnTouchListener(touchBMLTenkey_);
                bmlViewKeyA = (ImageView) fl.findViewById(R.id.tenkey_asterisk_image);
                bmlViewKeyA.setOnTouchListener(touchBMLTenkey_);
                bmlViewKeyS = (ImageView) fl.findViewById(R.id.tenkey_sharp_image);
                bmlViewKeyS.setOnTouchListener(touchBMLTenkey_);
                updateTenKey();
            }
        };
    }

    /**
     * FullSegBMLアクションキーへ10キーを追加
     *
     * @return LTActionKey
     */
    private LTActionKey createBMLTenkeyKey() {
        // Ten-key button of the BML row. Opening the pad works as in
        // getOnBMLTenkeyKeyClickListener, but the frame is taken from this view's own root view,
        // so the pad has to be in the same view hierarchy.
        LTActionKey bmlTenkeyKey = new LTActionKey(context_, 14);
        bmlTenkeyKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The frame is looked up on every click rather than cached, so the keys are bound
                // to whatever pad the root view holds at that moment.
                FrameLayout fl = (FrameLayout) getRootView().findViewById(R.id.bml_tenkey_framelayout);
                mSearchKeyLayout = fl;

                fl.setVisibility(View.VISIBLE);
                fl.setOnTouchListener(touchBMLTenkey_);

                bmlViewKey0 = (ImageView) fl.findViewById(R.id.tenkey_0_image);
                bmlViewKey0.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey1 = (ImageView) fl.findViewById(R.id.tenkey_1_image);
                bmlViewKey1.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey2 = (ImageView) fl.findViewById(R.id.tenkey_2_image);
                bmlViewKey2.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey3 = (ImageView) fl.findViewById(R.id.tenkey_3_image);
                bmlViewKey3.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey4 = (ImageView) fl.findViewById(R.id.tenkey_4_image);
                bmlViewKey4.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey5 = (ImageView) fl.findViewById(R.id.tenkey_5_image);
                bmlViewKey5.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey6 = (ImageView) fl.findViewById(R.id.tenkey_6_image);
                bmlViewKey6.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey7 = (ImageView) fl.findViewById(R.id.tenkey_7_image);
                bmlViewKey7.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey8 = (ImageView) fl.findViewById(R.id.tenkey_8_image);
                bmlViewKey8.setOnTouchListener(touchBMLTenkey_);
                bmlViewKey9 = (ImageView) fl.findViewById(R.id.tenkey_9_image);
                bmlViewKey9.setOnTouchListener(touchBMLTenkey_);
                bmlViewKeyA = (ImageView) fl.findViewById(R.id.tenkey_asterisk_image);
                bmlViewKeyA.setOnTouchListener(touchBMLTenkey_);
                bmlViewKeyS = (ImageView) fl.findViewById(R.id.tenkey_sharp_image);
                bmlViewKeyS.setOnTouchListener(touchBMLTenkey_);
                updateTenKey();
            }
        });

        return bmlTenkeyKey;
    }

    private boolean touchBMLTenkey0(ImageView iv, MotionEvent event, boolean small) {
        // Handles digit 0 of either pad. ACTION_DOWN sends KEY_STATE_DOWN with KEY_CODE_0 and
        // shows the pressed image; ACTION_UP sends KEY_STATE_UP and restores the normal image.
        // small selects the landscape images and also publishes FullsegBmlControllerEvent, 0 on
        // press and 1 on release. touchBMLTenkey_ ignores the return value and returns true
        // itself.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_0);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_0_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_0_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_0);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_0_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_0_sel);
                }
                break;
        }

        return true;
    }


    private boolean touchBMLTenkey1(ImageView iv, MotionEvent event, boolean small) {
        // Same as touchBMLTenkey0, for digit 1 and its images.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_1);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_1_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_1_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_1);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_1_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_1_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 2 and its images.
     */
    private boolean touchBMLTenkey2(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_2);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_2_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_2_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_2);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_2_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_2_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 3 and its images.
     */
    private boolean touchBMLTenkey3(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_3);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_3_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_3_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_3);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_3_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_3_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 4 and its images.
     */
    private boolean touchBMLTenkey4(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_4);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_4_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_4_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_4);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_4_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_4_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 5 and its images.
     */
    private boolean touchBMLTenkey5(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_5);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_5_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_5_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_5);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_5_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_5_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 6 and its images.
     */
    private boolean touchBMLTenkey6(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_6);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_6_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_6_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_6);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_6_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_6_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 7 and its images.
     */
    private boolean touchBMLTenkey7(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_7);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_7_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_7_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_7);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_7_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_7_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 8 and its images.
     */
    private boolean touchBMLTenkey8(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_8);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_8_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_8_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_8);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_8_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_8_sel);
                }
                break;
        }
        return true;
    }


    /**
     * Same as touchBMLTenkey0, for digit 9 and its images.
     */
    private boolean touchBMLTenkey9(ImageView iv, MotionEvent event, boolean small) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_9);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_9_nml);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(1);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_9_nml);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_9);
                if (small) {
                    iv.setImageResource(R.drawable.btn_tenkey_small_9_prs);
                    FullsegBmlControllerEvent evt = EventAggregator.getEvent(new FullsegBmlControllerEvent[0]);
                    evt.publish(0);
                }
                else {
                    iv.setImageResource(R.drawable.btn_tenkey_9_sel);
                }
                break;
        }
        return true;
    }


    private boolean touchBMLTenkeyAsterisk(ImageView iv, MotionEvent event) {
        // Asterisk key of the pad. It has no small variant and publishes no controller event; it
        // only sends the down/up codes and swaps its image.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_ASTERISK);
                iv.setImageResource(R.drawable.btn_tenkey_asterisk_nml);
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_ASTERISK);
                iv.setImageResource(R.drawable.btn_tenkey_asterisk_sel);
                break;
        }
        return true;
    }


    private boolean touchBMLTenkeySharp(ImageView iv, MotionEvent event) {
        // Sharp key of the pad. It sends KEY_CODE_NUMBER_SIGN the same way the asterisk key sends
        // its code.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_UP, KEY_CODE_NUMBER_SIGN);
                iv.setImageResource(R.drawable.btn_tenkey_sharp_nml);
                break;
            case MotionEvent.ACTION_DOWN:
                TunerServiceMessage.sendSetKey((Activity)mContext, KEY_STATE_DOWN, KEY_CODE_NUMBER_SIGN);
                iv.setImageResource(R.drawable.btn_tenkey_sharp_sel);
                break;
        }
        return true;
    }


    /**
     * 10キービューの配置設定
     * @param v
     * @param height
     */
    public void setTenKeyViewPosition(View v, int height) {
        // Sets the height of the pad's spacer view to height minus DisplayHelper.toPx(context_,
        // 2.0f), truncated to int. Each lookup step returns quietly when its view is missing, so a
        // call made before the pad layout exists has no effect. Example: with height 120 and toPx
        // returning 4.5, the spacer becomes 120 - 4 = 116.
        if (v == null) {
            return;
        }
        View rootView = v.getRootView();
        if (rootView != null) {
            FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.bml_tenkey_framelayout);
            if (fl != null) {
                View space = fl.findViewById(R.id.tenkey_space_view);
                if (space != null) {
                    height -= (int) DisplayHelper.toPx(context_, 2.0f);
                    LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    space.setLayoutParams(fp);
                }
            }
        }
    }

    /**
     * WEB画面用アクションキーの生成
     */
    private View createWEBActionKeyView(final WebView webView, int height, boolean isFullSize) {
        // Builds the browser row: back, forward, home, two search/bookmark keys chosen by the
        // bookmark setting, and the size-toggle key, all under a blank filler as in the BML row.
        // It also installs the shared BaseWebViewClient on the WebView.
        LinearLayout webActionKeyView = new LinearLayout(context_);
        webActionKeyView.setMinimumHeight(height);

        LTActionKey backKey = new LTActionKey(context_, 5);
        LTActionKey forwardKey = new LTActionKey(context_, 6);
        backKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.goBack();
            }
        });

        forwardKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.goForward();
            }
        });

        LTActionKey homeKey = new LTActionKey(context_, 2);
        homeKey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The home action passes a null URL to AppUtility.loadUrl; what gets loaded in
                // that case is decided there.
                AppUtility.loadUrl(webView, (String) null);
            }
        });

        LTActionKey searchKey = null;
        LTActionKey addSearchKey = null;

        // With bookmarks off, one key runs searchEvent directly and a second opens the search bar.
        // With bookmarks on, the search key opens a menu that offers both actions, and the second
        // slot becomes the bookmark menu key. Either way the row has six keys.
        if (!AppGeneralSetting.getInstance().getEnableBookmark()) {        // ブックマーク無効
            searchKey = new LTActionKey(context_, 3);
            searchKey.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    searchEvent();
                }
            });

            addSearchKey = new LTActionKey(context_, 4);
            addSearchKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSearchView();
                }
            });

        } else {        // ブックマーク有効
            searchKey = new LTActionKey(context_, 4);
            searchKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWebSearchPopupMenu(v);
                }
            });

            LTActionKey bookmarkKey = new LTActionKey(context_, 9);
            bookmarkKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBookmarkPopupMenu(v);
                }
            });

            // Reusing addSearchKey keeps a single addView call for the fifth slot in both cases.
            addSearchKey = bookmarkKey;
        }

        // The size key starts as 8 for the full-size type and as 7 otherwise.
        int actionKey = isFullSize ? 8 : 7;
        mWebActionKeyF = new LTActionKey(context_, actionKey);
        mWebActionKeyF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The branch is chosen by v.getId(), compared with 7 and 8, the same numbers used
                // to construct this key and set its images. Id 7 publishes 1 on
                // WebViewSizeChangeEvent and shows image 8; id 8 publishes 0 and shows image 7.
                if (v.getId() == 7) {
                    WebViewSizeChangeEvent webViewSizeChangeEvent =
                            EventAggregator.getEvent(new WebViewSizeChangeEvent[0]);
                    webViewSizeChangeEvent.publish(1);
                    mWebActionKeyF.setImageResource(8);
                } else if (v.getId() == 8) {

                    // When a split web view is set and its changeHalfModeAndCloseKeybord call
                    // returns true, the click ends there: no event is published and the image
                    // stays unchanged.
                    if (mSplitWebView != null) {
                    	if (mSplitWebView.changeHalfModeAndCloseKeybord()) {
                    		return;
                    	}
                    }

                    WebViewSizeChangeEvent webViewSizeChangeEvent =
                            EventAggregator.getEvent(new WebViewSizeChangeEvent[0]);
                    webViewSizeChangeEvent.publish(0);
                    mWebActionKeyF.setImageResource(7);
                }
            }
        });
        // The WebViewClient singleton is cleared and fetched again on every web row build, then
        // handed this row's context as an Activity, which the cast requires.
        BaseWebViewClient.clearInstance();
        webView.setWebViewClient(BaseWebViewClient.getInstance());
        BaseWebViewClient.getInstance().setActivity((Activity)context_);

        // The order here is the left-to-right screen order of the six keys.
        webActionKeyView.addView(backKey, PARAM_0_MP);
        webActionKeyView.addView(forwardKey, PARAM_0_MP);
        webActionKeyView.addView(homeKey, PARAM_0_MP);
        webActionKeyView.addView(searchKey, PARAM_0_MP);
        webActionKeyView.addView(addSearchKey, PARAM_0_MP);
        webActionKeyView.addView(mWebActionKeyF, PARAM_0_MP);

        LinearLayout divKeyLayout = new LinearLayout(context_);
        divKeyLayout.setOrientation(LinearLayout.VERTICAL);

        View dummy = new View(context_);

        divKeyLayout.addView(dummy, PARAM_MP_0);
        divKeyLayout.addView(webActionKeyView, PARAM_MP_WC);

        return divKeyLayout;
    }

    /**
     * WEBアクションキーを検索用に切り替え
     */
    private View createWEBSearchView(final WebView webView, int height) {
        // Inflates the search bar that addSearchView shows. Submitting goes to searchByKeyword;
        // cancel empties the field, closes the keyboard and hides the bar; the clear button and
        // the right part of the bar empty the field.
        LayoutInflater inflater =
                (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout webSearchView =
                (LinearLayout) inflater.inflate(R.layout.view_screen_panel_web_search, null);

        webSearchView.setMinimumHeight(height);
        final EditText edit = (EditText)webSearchView.findViewById(R.id.edit);

        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.v("in: actionId="+actionId+", event="+event);
                // An Enter key arrives as a down event followed by an up event. Searching only on
                // the up keeps one press from submitting twice; a second call would read the field
                // already cleared. A null event, as from an IME action button, searches at once,
                // and so does any other key code.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        searchByKeyword(v);
                    }
                } else {
                    searchByKeyword(v);
                }
                Logger.v("out");
                // Returning true reports the action as handled, so the editor does not apply its
                // own default for it.
                return true;
            }
        });

        TextView cancelText = (TextView)webSearchView.findViewById(R.id.cancel_button);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before the bar is hidden, so the next addSearchView starts
                // from the last URL, or from an empty field when there is no last URL.
                edit.setText("");
                closeKeyboard(v);
                removeSearchView();
            }
        });

        mClearButton = (ImageButton)webSearchView.findViewById(R.id.clear_button);
        if (mClearButton != null) {
            mClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit.setText("");
                }
            });
        }

        final LinearLayout mainLayout = (LinearLayout)webSearchView.findViewById(R.id.layout);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every touch on the bar layout is consumed here. On ACTION_DOWN, the event's x
                // (relative to the layout) is compared with the clear button's getX(). At or left
                // of it, the field takes focus and the soft keyboard is forced open; to its right,
                // the field is emptied.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() <= mClearButton.getX()) {
                        edit.requestFocus();
                        InputMethodManager imm =
                                (InputMethodManager)context_.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);

                    } else {
                        edit.setText("");
                    }
                }
                return true;
            }
        });

        return webSearchView;
    }

    public void setWebViewSizeButton(int viewSizeStatus) {
        // Clears the WebView's saved form data before updating the size key image. viewSizeStatus
        // 1 shows image 8 and any other value shows image 7, matching the images the key's own
        // click handler sets.
        if (mWebView != null) {
            mWebView.clearFormData();
        }

        setWebViewSizeButtonImage(viewSizeStatus);
    }

    private void setWebViewSizeButtonImage(int viewSizeStatus) {
        Logger.v("setWebViewSizeButton :" + viewSizeStatus);

        // In BML mode the size key is never created, so the method returns here with a warning.
        if (this.mWebActionKeyF == null) {
            Logger.w("setWebViewSizeButton null.");
            return;
        }

        if (viewSizeStatus == 1) {
            mWebActionKeyF.setImageResource(8);
        } else {
            mWebActionKeyF.setImageResource(7);
        }
    }

    /**
     * WEB検索を開く
     */
    private void addSearchView() {
        // Shows the search bar in the activity's search container, replacing whatever the
        // container held. Any action mode on the split bar is finished first. The field is
        // prefilled with the last URL recorded by BaseWebViewClient; when there is none, the field
        // keeps its current text. Nothing happens when the container is missing.
        Logger.v("in");

        View root = getRootView();

        View splitBar = root.findViewById(R.id.slidbar);
        if (splitBar != null) {
            if (splitBar instanceof LTSplitBar) {
                ((LTSplitBar)splitBar).finishActionMode();
            }
        }

        LinearLayout searchKeyView =
                (LinearLayout) root.findViewById(R.id.action_web_search_key_linearlayout);

        if (searchKeyView != null) {
            // removeAllViews also detaches searchView_ if it is already showing. Without that, a
            // second call would hit addView with a view that still has a parent, which Android
            // rejects.
            searchKeyView.removeAllViews();
            String url = null;
            if (searchView_ != null) {
                EditText edit = (EditText)searchView_.findViewById(R.id.edit);
                url = BaseWebViewClient.getInstance().getLastUrl();

                if (url != null) {
                    Logger.v("addSearchView url :" + url);
                    edit.setText(url);
                }
                searchKeyView.addView(searchView_, PARAM_MP_MP);
            }
        }
        Logger.v("out");
    }

    /**
     * 検索を閉じる
     */
    public void removeSearchView() {
        // Empties the search container, which detaches searchView_ and makes isSearchShow return
        // false. The bar's text is left as it is.
        Logger.v("in");
        View root = getRootView();

        LinearLayout searchKeyView =
                (LinearLayout) root.findViewById(R.id.action_web_search_key_linearlayout);
        if (searchKeyView != null) {
            searchKeyView.removeAllViews();
        }
        Logger.v("out");
    }

    /**
     * URL形式に一致するか判定
     * @param str
     * @return
     */
    private boolean isUrl(String str) {
        if (str.matches(MATCH_URL)) {
            return true;
        }
        return false;
    }

    /**
     * 遷移するURLをWebViewに通知
     * @param url
     */
    public void loadUrl(String url) {
        // Entry point for other code to navigate the WebView. It is ignored in BML mode, where
        // mWebView is null.
        if (mWebView != null) {
            AppUtility.loadUrl(mWebView, url);
        }
    }

    public void setProgramSearchKey(String programSearchKey) {
        // While non-null, this text takes precedence over the current program title in
        // searchEvent; passing null goes back to using the title.
        mProgramSearch = programSearchKey;
    }

    public boolean isSearchShow() {
        // Returns true only when the bar is visible and attached to a parent, that is, between
        // addSearchView and removeSearchView.
        if (searchView_ == null) {
            return false;
        }
        if ((searchView_.getVisibility() == View.VISIBLE) && (searchView_.getParent() != null)) {
            return true;
        }

        return false;
    }

    /**
     * 10キーを閉じる
     * @return true:閉じれる, false:閉じれなかった
     */
    public boolean clearTenKey() {
        // Hides the pad held in the shared static field, whichever row opened it, and reports
        // whether the pad was visible, so the caller knows whether anything was closed.
        boolean result = false;
        if ((mSearchKeyLayout != null) && (mSearchKeyLayout.getVisibility() == View.VISIBLE)) {
            mSearchKeyLayout.setVisibility(View.INVISIBLE);
            result = true;
        }

        Logger.v("clearTenKey ret :"  + result);
        return result;
    }

    /**
     * WEB検索ボタンのイベント
     */
    private void searchEvent() {
        // Opens a web search for the program. mProgramSearch is used when set; otherwise the
        // search uses the current program's title from LTCurrentProgramManager.
        String search = null;
        if (mProgramSearch != null) {
            search = AppUtility.changeUnicodeString(mProgramSearch);
        } else {
            if (LTCurrentProgramManager.getInstance().getCurrentProgramInfo() == null) {
                Logger.d("getCurrentProgramInfo() null");
            } else {
                if (LTCurrentProgramManager.getInstance().getCurrentProgramInfo().GetTitle() != null) {
                    search = AppUtility.changeUnicodeString( LTCurrentProgramManager.getInstance().getCurrentProgramInfo().GetTitle());
                    Logger.d("createWEBActionKeyView title :"
                            + search);
                } else {
                    Logger.d("GetTitle() null");
                }
            }
        }

        // With no text available, a toast is shown; with text but no WebView, only an error is
        // logged. Example: a title made of two words separated by a space reaches the URL with the
        // space encoded as %20 after q=.
        if (search != null) {
            if (this.mWebView == null) {
                LoggerRTM.e("WebView is null");
                return;
            }
            // Both branches above pass the text through changeUnicodeString, and it is encoded
            // before it goes into the query.
            String bootStr = String.format(URL_GOOGLE_SEARCH_FORMAT, Uri.encode(search));
            Logger.v("bootStr :" + bootStr);
            AppUtility.loadUrl(mWebView, bootStr);
        } else {
            Toaster.showShort(getContext(), R.string.toast_info_cannot_use_web_interlock);
        }
    }


    private void showBookmarkList(){
        // Opens WebBookmarkActivity as a new screen from this view's context.
        Intent intent = new Intent(mContext, WebBookmarkActivity.class);
        mContext.startActivity(intent);
    }


    private void showAddBookmarkDialog() {
        // Prefills the add-bookmark dialog with the current page's title and URL and wires its OK
        // button to addBookmark, which checks the typed values.
        if (this.mWebView == null) {
            LoggerRTM.e("WebView is null");
            return;
        }

        String title = this.mWebView.getTitle();
        String url = this.mWebView.getUrl();

        AddBookmarkDialog dialog = new AddBookmarkDialog();
        dialog.setBookmarkInfo(title, url);
        dialog.setAction(new IDelegate.IAction2<String,String>() {
            @Override
            public void invoke(String inputTitle, String inputURL) {
                addBookmark(inputTitle, inputURL);
            }
        });
        // The dialog is shown through the Activity's framework FragmentManager with the tag
        // "StationTV".
        dialog.show((((Activity) mContext).getFragmentManager()), "StationTV");
    }

    public void addBookmark(String inputTitle, String inputURL) {

        int pos = -1;
        if (! (StringUtility.isNullOrEmpty(inputURL) || StringUtility.isNullOrEmpty(inputTitle))) {
            // 登録可能なURLの形式を限定
            pos = inputURL.indexOf("http://");
            if (pos != 0) {
                pos = inputURL.indexOf("https://");
            }
        }

        if (pos != 0) {
            Toaster.showShort(mContext, R.string.toast_error_add_web_bookmark);
            return;
        }
        // The bookmark is stored with the current time in milliseconds. A false result from
        // WebBookmarkManager shows no toast at all.
        boolean ret = WebBookmarkManager.addBookmark(mContext, inputTitle, inputURL, System.currentTimeMillis());
        if (ret) {
            Toaster.showShort(mContext, R.string.toast_info_add_web_bookmark);
        }
    }


    private void showWebSearchPopupMenu(View anchor) {

        // Builds a two-item menu anchored to the search key: item 0 runs searchEvent and item 1
        // opens the search bar. Each call creates a new window and stores it in
        // mSearchPopupWindow.
        String[] items = new String[]{
                mContext.getResources().getString(R.string.label_event_web_serach),
                mContext.getResources().getString(R.string.label_word_web_serach),
        };

        ArrayAdapter<String> listAdapter = new ArrayAdapter(mContext, R.layout.adapter_list_popup_window, android.R.id.text1, items);

        mSearchPopupWindow = new ListPopupWindow(mContext);
        mSearchPopupWindow.setAdapter(listAdapter);

        // The width is computed from the item texts by getLitPopupWindowWidth rather than taken
        // from the anchor.
        int popupWidth = getLitPopupWindowWidth(items);
        mSearchPopupWindow.setWidth(popupWidth);
        mSearchPopupWindow.setAnchorView(anchor);

        mSearchPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        searchEvent();
                        break;

                    case 1:
                        addSearchView();
                        break;

                    default:
                        break;
                }
                // The field is checked again because the dismiss listener sets it to null. The
                // menu closes after the chosen action has been started.
                if (mSearchPopupWindow != null) {
                    mSearchPopupWindow.dismiss();
                }
            }
        });

        mSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resetting the field here lets dismissPopupMenu and the item handler tell whether
                // a menu is still open.
                mSearchPopupWindow = null;
            }
        });

        // INPUT_METHOD_NOT_NEEDED keeps the menu from interacting with the soft keyboard, and
        // modal makes it take all touch and key input while it is shown.
        mSearchPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        mSearchPopupWindow.setModal(true);
        mSearchPopupWindow.show();

        // The list view exists only after show(), so the colours and divider are applied
        // afterwards.
        mSearchPopupWindow.getListView().setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.actionkey_popup_bg_color)));
        mSearchPopupWindow.getListView().setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.actionkey_popup_divider_color)));

        // One unit is passed through DisplayHelper.toPx and rounded to the nearest integer by
        // adding 0.5 before truncation; for example, 2.75 becomes 3.
        int popupDividerHeight = (int) ((DisplayHelper.toPx(mContext, 1.0f)) + 0.5);
        mSearchPopupWindow.getListView().setDividerHeight(popupDividerHeight);
    }


    private void showBookmarkPopupMenu(View anchor) {

        // Built the same way as the search menu: item 0 adds a bookmark and item 1 opens the
        // bookmark list.
        String[] items = new String[]{
                mContext.getResources().getString(R.string.label_add_web_bookmark),
                mContext.getResources().getString(R.string.label_list_web_bookmark),
        };

        ArrayAdapter<String> listAdapter = new ArrayAdapter(mContext, R.layout.adapter_list_popup_window, android.R.id.text1, items);

        mBookmarkPopupWindow = new ListPopupWindow(mContext);
        mBookmarkPopupWindow.setAdapter(listAdapter);

        int popupWidth = getLitPopupWindowWidth(items);
        mBookmarkPopupWindow.setWidth(popupWidth);
        mBookmarkPopupWindow.setAnchorView(anchor);

        mBookmarkPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Adding is allowed only while fewer than 99 bookmarks are stored. At 99
                        // or more, an error toast is shown instead of the dialog.
                        if( WebBookmarkManager.getBookmarkCount(mContext) < 99) {
                            showAddBookmarkDialog();
                        } else {
                            Toaster.showShort(mContext, R.string.toast_error_bookmark_max);
                        }
                        break;

                    case 1:
                        showBookmarkList();
                        break;

                    default:
                        break;
                }
                if (mBookmarkPopupWindow != null) {
                    mBookmarkPopupWindow.dismiss();
                }
            }
        });

        mBookmarkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBookmarkPopupWindow = null;
            }
        });

        mBookmarkPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        mBookmarkPopupWindow.setModal(true);
        mBookmarkPopupWindow.show();

        mBookmarkPopupWindow.getListView().setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.actionkey_popup_bg_color)));
        mBookmarkPopupWindow.getListView().setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.actionkey_popup_divider_color)));

        int popupDividerHeight = (int)((DisplayHelper.toPx(mContext, 1.0f)) + 0.5);
        mBookmarkPopupWindow.getListView().setDividerHeight(popupDividerHeight);
    }


    private int getLitPopupWindowWidth(String[] items) {

        // Width equals the widest item text, measured with the theme's large popup-menu text size,
        // plus the left and right list item padding, each passed through DisplayHelper.toPx,
        // rounded to the nearest integer. Theme values that resolve to zero fall back to 36 for
        // the text size and 16 for each padding.
        DisplayMetrics mDisplaySize = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplaySize);

        TypedValue tv = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.textAppearanceLargePopupMenu, tv, true);
        int[] attribute = new int[] { android.R.attr.textSize };

        float textSize = 0;

        TypedArray array = null;
        try {
            // tv.data from the resolved text appearance is used as a style resource. A missing
            // resource is caught and leaves textSize at 0, which the fallback below replaces. The
            // finally block recycles the TypedArray in every case.
            array = mContext.obtainStyledAttributes(tv.data, attribute);
            textSize = array.getDimensionPixelSize(0, 0);
        } catch (Resources.NotFoundException e) {
            // do nothing
        } finally {
            if (array != null) {
                array.recycle();
            }
        }

        if (textSize == 0) {
            textSize = 36.0f;
        }

        // The same TypedValue is reused for each attribute. getDimension converts the resolved
        // theme value to pixels with the display metrics.
        mContext.getTheme().resolveAttribute(android.R.attr.listPreferredItemPaddingLeft, tv, true);
        float paddingLeft = tv.getDimension(mDisplaySize);
        if (paddingLeft == 0) {
            paddingLeft = 16.0f;
        }

        mContext.getTheme().resolveAttribute(android.R.attr.listPreferredItemPaddingRight, tv, true);
        float paddingRight = tv.getDimension(mDisplaySize);
        if (paddingRight == 0) {
            paddingRight = 16.0f;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);

        // Tracks the widest item in pixels at the chosen text size. An empty array would leave the
        // width at 0.
        float maxLength = 0;
        float length;
        for (String str : items) {
            length = paint.measureText(str);
            if (maxLength < length) {
                maxLength = length;
            }
        }

        // Example: a widest text of 250.2 plus two padding terms of 48.0 gives 346.2; adding 0.5
        // and truncating returns 346.
        float popupWidth = maxLength + DisplayHelper.toPx(mContext, paddingLeft) + DisplayHelper.toPx(mContext, paddingRight);

        return (int)(popupWidth + 0.5);

    }

    public void dismissPopupMenu() {
        // Closes any menu still open; the dismiss listeners then reset the fields.
        if (mSearchPopupWindow != null) {
            mSearchPopupWindow.dismiss();
        }

        if (mBookmarkPopupWindow != null) {
            mBookmarkPopupWindow.dismiss();
        }
    }


    public void setSplitWebView(LTSplitWebView splitWebView) {
        // When set, a click on the size key in its id-8 state is first offered to this split web
        // view.
        mSplitWebView = splitWebView;
    }

    /**
     * 文字列が含まれる場合WEB表示
     *
     * @param v
     *            キーボードを閉じる対象のビュー
     */
    private void searchByKeyword(View v) {

        // Submits the bar's text. Empty text only closes the bar, a string matching MATCH_URL is
        // loaded as typed, and anything else becomes a search URL. The field is emptied and the
        // keyboard closed before loading, and once past the null checks the bar is removed in
        // every case.
        if (searchView_ == null) {
            Logger.w("searchView is null.");
            return;
        }

        EditText edit = (EditText)searchView_.findViewById(R.id.edit);
        if (edit == null) {
            Logger.w("searchView EditText is null.");
            return;
        }
        // The text is copied before the field is cleared, because setText("") replaces the content
        // that getText returns.
        String str = edit.getText().toString();
        edit.setText("");

        closeKeyboard(v);

        if ((str != null) && (!str.isEmpty())) {

            // Text that does not match MATCH_URL is sent as a search query, which includes
            // anything with a space or a non-ASCII character. Typed text is encoded before it
            // goes into the query. A match is loaded directly.
            if (!isUrl(str)) {
                String bootStr = String.format(URL_GOOGLE_SEARCH_FORMAT, Uri.encode(str));
                str = bootStr;
            }
            loadUrl(str);
        }

        removeSearchView();
    }


    /**
     * Dialog with title and URL fields. setBookmarkInfo and setAction need to be called before it
     * is shown, because createDialog reads both. OK passes the edited text to the action; cancel
     * and an outside touch close the dialog without calling it.
     */
    public static class AddBookmarkDialog extends PortraitDialog {
        private String mTitle = null;
        private String mURL = null;
        private IDelegate.IAction2<String, String> mAction = null;

        public void setBookmarkInfo(String title, String url) {
            mTitle = title;
            mURL = url;
        }

        public void setAction(IDelegate.IAction2<String, String> action) {
            mAction = action;
        }

        @Override
        protected Dialog createDialog(Bundle savedInstanceState) {
            // Prefills the fields with the stored values. A missing field view is skipped, and the
            // action then receives null for that value.
            View dialogView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_add_web_bookmark, null);

            final EditText titleEdit = (EditText) dialogView.findViewById(R.id.input_bookmark_title);
            if (titleEdit != null) {
                titleEdit.setText(mTitle);
            }

            final EditText urlEdit = (EditText) dialogView.findViewById(R.id.input_bookmark_url);
            if (urlEdit != null) {
                urlEdit.setText(mURL);
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(dialogView)
                    .setTitle(R.string.label_add_web_bookmark)
                    .setNegativeButton(R.string.label_general_cancel, null)
                    .setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // With no action set, OK just closes the dialog.
                            if (mAction != null) {
                                String inputTitle = null;
                                if (titleEdit != null) {
                                    inputTitle = titleEdit.getText().toString();
                                }

                                String inputURL = null;
                                if (urlEdit != null) {
                                    inputURL = urlEdit.getText().toString();
                                }
                                mAction.invoke(inputTitle, inputURL);
                            }
                        }
                    })
                    .create();

            // A touch outside the dialog cancels it, just like the cancel button.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }

    /**
     * Base dialog that closes when the device turns to landscape, unless AppGeneralSetting reports
     * a landscape-only tablet. Subclasses supply the dialog through createDialog; this base
     * version returns null.
     */
    public static class PortraitDialog extends BaseDialogFragment {
        /**
         * Set when landscape arrives while the activity is not visible; onResume then dismisses
         * the dialog.
         */
        private boolean isDismissLater = false;

        @Override
        protected Dialog createDialog(Bundle savedInstanceState) {
            return null;
        }

        @Override
        public void onResume() {

            // The deferred dismiss runs after the base class has resumed.
            super.onResume();
            if (isDismissLater) {
                Logger.v("dismiss");
                dismiss();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            // Only an activity that implements IActivityLifecycleManager is checked; with any
            // other activity the dialog stays open in landscape. If the activity is visible, the
            // dialog is dismissed at once; otherwise dismissal waits for onResume.
            if (!AppGeneralSetting.getInstance().isLandscapeOnlyTablet()) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (Param.isLandscape(activity)) {

                        if (!(activity instanceof IActivityLifecycleManager)) {
                            return;
                        }
                        IActivityLifecycleManager target = (IActivityLifecycleManager) activity;

                        if (target.isVisible()) {
                            Logger.v("dismiss");
                            dismiss();
                        } else {
                            Logger.v("dismiss later");
                            isDismissLater = true;
                        }
                    }
                }
            }
        }
    }
}
