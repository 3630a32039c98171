/*
 * Shows one TV link entry received through Intent extras (title, outline, expiry, destination URI
 * and a type code) and lets the user open or delete it. onCreate fills the static fields mID,
 * mBmType, mUrl and mExpireLong through initializeControls. onCreateOptionsMenu and onResume then
 * read those fields to decide whether the connect item is shown and enabled, and whether to offer
 * deletion of an expired entry. Connecting opens LTTvLinkBmlActivity with the row id for the link
 * and unlink types, or an ACTION_VIEW intent on the URI for the HTML type. Deletion goes through a
 * confirmation, then startDelete sends a registration update with value 0 and closes the screen
 * only if that call reports success.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BaseActivity;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class LTTvLinkDetailActivity extends BaseActivity {
    /** bml web 条件分岐用*/
    public static final int CPRO_BM_TYPE_MEMO = 0; //connectボタンを使用しない
    /**
     * Type codes compared against mBmType. Only codes 1, 2 and 3 can make the connect menu item
     * visible; code 0 and the -1 default for a missing extra keep it hidden.
     */
    public static final int CPRO_BM_TYPE_C_LINK = 1;
    public static final int CPRO_BM_TYPE_C_UNLINK = 2;
    public static final int CPRO_BM_TYPE_HTML = 3;
    /** id */
    private static int mID;
    /** cpro_bm_type*/
    private static int mBmType;
    /**
     * Destination URI copied from the intent. An empty string hides the connect item, and for the
     * HTML type it is parsed as the ACTION_VIEW target. Being static, it holds whatever the latest
     * initializeControls call wrote.
     */
    private static String mUrl;
    /* 有効期限long */
    private static long mExpireLong;


    /** intent用Key */
    /** 番組ID*/
    public static final String INTENT_EXTRA_KEY_ROW_ID = "id";
    /**
     * Extra keys shared with callers; initializeControls reads every one of them, and
     * INTENT_EXTRA_KEY_ROW_ID is reused when starting LTTvLinkBmlActivity.
     */
    public static final String INTENT_EXTRA_KEY_TITLE = "title";
    public static final String INTENT_EXTRA_KEY_OUTLINE = "outline";
    /* 有効期限 */
    public static final String INTENT_EXTRA_KEY_EXPIRE = "expire";
    /** DstUri */
    public static final String INTENT_EXTRA_KEY_DST_URI = "dstUri"; //(URI)
    /** cpro_bm_type */
    public static final String INTENT_EXTRA_KEY_CPRO_BM_TYPE = "cproBMtype";
    /**
     * Application context set in onCreate and used for the removal toast in startDelete. It stays
     * null when onCreate returns before setting it.
     */
    private Context mContext = null;

    /** MenuInflater */
    private MenuInflater mMenuInflater = null;
    /**
     * Same value as MenuItem.SHOW_AS_ACTION_ALWAYS, passed to setShowAsAction so the connect item
     * sits on the action bar rather than in the overflow.
     */
    public static final int SHOW_AS_ACTION_ALWAYS = 2;//MenuItem.SHOW_AS_ACTION_ALWAYS

    /**
     * When the lookup finds a matching instance already present, only the base onCreate runs and
     * the skip flag is set so onDestroy also does nothing extra; the layout, action bar and fields
     * are then never set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 既にクリエイトされているっぽい場合は今後の処理を行わずActivity起動が成功した様に見せかける
        if (AppUtility.isFoundActivityAppropriateForConditions(
                ClassResolver.getType(new LTTvLinkDetailActivity[]{}), false, null, null, false)) {
            this.mIsNoProcessForCreateAndDestroy = true;
            super.onCreate(savedInstanceState);
            Logger.d("out: " + this.getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);//基底クラスのonCreateメソッドを呼び出す
        // While the app is restarting, the layout and fields are left unset, and onResume returns
        // early for the same reason.
        if (App.getInstance().isRestarting()) {
            return;
        }
        setContentView(R.layout.activity_tv_link_detail);
        mContext = getApplicationContext();

        this.initializeActionBar();

        ActionBar actionBar = this.getActionBar();
        // A missing action bar is treated as fatal because the Up button and title are configured
        // on it next.
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.label_tvlink_detail);

        Intent intent = getIntent();
        // Must run after setContentView because it looks up text views in that layout and stores
        // the fields the menu relies on.
        this.initializeControls(intent);
        Logger.v("TvLinkDetail---onCreate()");

        createAfter();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.d("onStart");
        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    /**
     * The expiry check runs on every resume, so an entry that expired while the screen was in the
     * background prompts deletion on return; confirming runs startDelete, and the second callback
     * is null.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.d("onResume");
        if (App.getInstance().isRestarting()) {
            return;
        }
        //期限切れ判定
        if (this.isTvLinkExpire()) {
            Logger.v("TVLink is Expired.");

            //確認ダイアログ表示
            LTDialogUtility.showWarningConfirm(this,
                    getResources().getString(R.string.dlg_title_expiration_date), getResources().
                            getString(R.string.label_delete_check_message),
                    new Runnable() {
                        @Override
                        public void run() {
                            startDelete();
                        }
                    }, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.d("onPause");
        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.d("onStop");
        if (App.getInstance().isRestarting()) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the skip flag set in onCreate so it does not carry over to later handling on this
        // instance.
        if (this.mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            this.mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();
    }

    @Override
    public void sdUnmount() {
        //sdcardunmount時の処理
        Logger.v("sdUnmount");

        //Activityを終了する
        finish();
    }

    //KeyEvent
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back events are consumed whether or not isBackKeyPressed accepts them, so the base class
        // never sees them; the screen finishes only when that check passes.
        Logger.d("dispatchKeyEvent event[%1$s]", event);

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (super.isBackKeyPressed(event)) {
                    this.finish();
                }
                return true;

            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }


    //OptionMenu(Impl)
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuItem item;
        Logger.i("LTTvLinkDeltailActivity#onCreateOptionsMenu");
        this.mMenuInflater = this.getMenuInflater();
        this.mMenuInflater.inflate(R.menu.tv_link_detail_options, menu);

        // The && chain binds before ||, so the item is hidden when the type is none of link,
        // unlink or HTML, or when the URL is empty. Example: type 0 hides it without reading mUrl;
        // type 1 with "" hides it through the length test.
        if (mBmType != LTTvLinkDetailActivity.CPRO_BM_TYPE_C_LINK &&
                mBmType != LTTvLinkDetailActivity.CPRO_BM_TYPE_C_UNLINK &&
                mBmType != LTTvLinkDetailActivity.CPRO_BM_TYPE_HTML ||
                mUrl.length() <= 0) {
            //Link/Unlink/HTMLのいずれでも無い、またはURLが空の場合は、連携ボタンそのものを消す
            item = menu.findItem(R.id.menu_item_connect);
            item.setVisible(false);
        } else {
            item = menu.findItem(R.id.menu_item_connect);
            item.setShowAsAction(SHOW_AS_ACTION_ALWAYS);

            //有効期間チェック
            boolean isExpire = isTvLinkExpire();
            if (isExpire) {
                //期限切れ：ボタンを無効化
                item.setEnabled(false);
            } else {
                //期限内：ボタンを有効にする
                item.setEnabled(true);
            }
        }
        Logger.i("LTTvLinkDeltailActivity#onCreateOptionsMenu out");
        return super.onCreateOptionsMenu(menu);
    }


    //OptionMenu
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Logger.d("onOptionsItemSelected item[%1$s]", item);

        switch (item.getItemId()) {

            //Up Navi
            case android.R.id.home:
                finish();
                break;
            // Link and unlink follow the same path and pass only the row id to
            // LTTvLinkBmlActivity. For HTML the stored URI goes to an ACTION_VIEW intent. Any
            // other type does nothing, though such types never show this item.
            case R.id.menu_item_connect:
                if (mBmType == LTTvLinkDetailActivity.CPRO_BM_TYPE_C_LINK) {
                    Logger.i("CPRO_BM_TYPE_C_LINK connect;");
                    Intent intent_conn = new Intent(this, LTTvLinkBmlActivity.class);
                    intent_conn.putExtra(LTTvLinkDetailActivity.INTENT_EXTRA_KEY_ROW_ID, mID);
                    startActivity(intent_conn);
                } else if (mBmType == LTTvLinkDetailActivity.CPRO_BM_TYPE_C_UNLINK) {
                    Logger.i("CPRO_BM_TYPE_C_UNLINK connect;");
                    Intent intent_conn = new Intent(this, LTTvLinkBmlActivity.class);
                    intent_conn.putExtra(LTTvLinkDetailActivity.INTENT_EXTRA_KEY_ROW_ID, mID);
                    startActivity(intent_conn);
                } else if (mBmType == LTTvLinkDetailActivity.CPRO_BM_TYPE_HTML) {
                    Logger.i("CPRO_BM_TYPE_HTML connect;");
                    Intent intent_conn = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                    startActivity(intent_conn);
                }
                break;
            case R.id.menu_item_delete:
                //確認ダイアログ（Runnable方式）
                LTTvLinkDetailActivity.showConfirmDeleteDialog(this,
                        new Runnable() {
                            @Override
                            public void run() {
                                startDelete();
                            }
                        });
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ids, so none are passed on to the base
        // class.
        return true;
    }

    /**
     * 削除開始
     */
    private void startDelete() {
        Logger.d("startDelete");

        // The toast and finish() happen only when the request succeeded.
        if (!this.sendDeleteTvLink(mID)) {
            Logger.v("delete TvLink request failed id :" + mID);
            return;
        }

        /* Toastメッセージ追加 */
        Toaster.showShort(mContext, R.string.toast_inf_removed_tvlink);

        finish();
    }

    /**
     * TvLinkのレコードを消す
     * @param idIn
     * @return trueDBリクエスト成功/falseDBリクエスト失敗
     */
    private boolean sendDeleteTvLink(int idIn) {

        Logger.v("delete TvLink id :" + idIn);

        // Deletion is sent as a registration update with value 0 for the given row id, and that
        // call's boolean is returned unchanged, deciding whether startDelete toasts and finishes.
        return TunerServiceMessage.sendSetTvLinkRegistration(this, idIn, 0);
    }

    /**
     * Builds an OK/Cancel alert on the given activity. OK runs positiveTask only when it is
     * non-null; Cancel has no listener. The builder is passed to setCanceledOnTouchOutside with
     * true before being shown.
     */
    public static final void showConfirmDeleteDialog(Activity activity, final Runnable positiveTask) {
        Logger.d("showConfirmDeleteDialog activity[%1$s] positiveTask[%2$s]", activity, positiveTask);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.dlg_title_delete_check));
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setMessage(R.string.label_delete_check_message);
        builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveTask != null) {
                    positiveTask.run();
                }
            }
        });
        builder.setNegativeButton(R.string.label_general_cancel, null);
        AppUtility.setCanceledOnTouchOutside(builder, true);
        AlertDialogFragment.show(activity, builder);
    }

    /**
     * ActionBar関係の初期化。
     */
    private final void initializeActionBar() {
    	Logger.d("initializeActionBar");
    }


    /**
     * Builds a new SimpleDateFormat on each call. The day of week (E) is rendered in the locale
     * from CustomUtility.getDefaultLanguage, between full-width parentheses.
     */
    private String getFormatDate(Date date) {
		Logger.d("getFormatDate date[%1$s]", date);
        String format = "yyyy/MM/dd（E）HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, CustomUtility.getDefaultLanguage());
        return sdf.format(date);
    }

    /**
     * 各Viewの初期化。onCreate(Bundle)でインテントを渡すこと。
     * @param intent インテント
     */
    private void initializeControls(Intent intent) {
		Logger.d("initializeControls intent[%1$s]", intent);

        // With a null intent, every field keeps its earlier value and the views keep their layout
        // defaults.
        if (intent == null) {
			Logger.d("initializeControls intent[%1$s]", intent);
			return;
        }

        // Both default to -1 when the extra is missing. A type of -1 matches no code, so the
        // connect item stays hidden.
        this.mID = intent.getIntExtra(INTENT_EXTRA_KEY_ROW_ID, -1);
        this.mBmType = intent.getIntExtra(INTENT_EXTRA_KEY_CPRO_BM_TYPE, -1);

        TextView txtVTitle = (TextView) findViewById(R.id.text_view_title);
        txtVTitle.setText(intent.getStringExtra(INTENT_EXTRA_KEY_TITLE));

        TextView txtVOutLine = (TextView) findViewById(R.id.text_view_description);
        txtVOutLine.setText(intent.getStringExtra(INTENT_EXTRA_KEY_OUTLINE));


        TextView txtVExpireDate = (TextView) this.findViewById(R.id.text_view_expiration_date);
        // A missing expiry reads as 0, which is treated as having no expiry.
        int expire = intent.getIntExtra(INTENT_EXTRA_KEY_EXPIRE, 0);
        Logger.v("expire is :"+expire);

        // 符号なし32bit値として扱う
        if (expire < 0) {
            // The expiry arrives as seconds in a signed int. Adding 2^32 reinterprets negatives as
            // unsigned: -1 becomes 4294967295, and Integer.MIN_VALUE becomes 2147483648.
            mExpireLong = (long) expire + 0x100000000L;
        } else {
            mExpireLong = (long) expire;
        }


        if (mExpireLong == 0) {
            //有効期限無しの場合
            txtVExpireDate.setText(R.string.label_none);
        } else {
            // Seconds to milliseconds for Date. The arithmetic is on long, so even 4294967295 *
            // 1000 fits without overflow.
            mExpireLong = mExpireLong * 1000;
            Logger.v("mExpireLong is :"+mExpireLong);

            //時差分の補正を行う
            long timeOffset = (long) new Date().getTimezoneOffset();
            Logger.v("timeOffset" + timeOffset);
            // getTimezoneOffset is UTC minus local time in minutes. At UTC+9 it is -540, so
            // 32,400,000 ms are subtracted. The formatted text then shows the UTC wall time of the
            // stored instant, and isTvLinkExpire compares this shifted value, not the raw one,
            // with the current time.
            mExpireLong += ((timeOffset) * 60 * 1000);
            Logger.v("timeRepair mExpireLong" + mExpireLong);

            Date dateUTC  = new Date(mExpireLong);
            Logger.v("dateUTC :"+dateUTC);
            txtVExpireDate.setText(getFormatDate(dateUTC));
        }


        TextView txtVUri = (TextView) findViewById(R.id.text_view_dsturi);
        String description = intent.getStringExtra(INTENT_EXTRA_KEY_DST_URI);
        Logger.v("description :" + description + ";");

        // An empty URI shows the none label, but mUrl still receives the empty string, which later
        // hides the connect item.
        if (description.isEmpty()) {
            txtVUri.setText(R.string.label_none);
        } else {
            txtVUri.setText(description);
        }
        mUrl = description;
    }

    /**
     * 期限切れか否かの判定値取得
     * @return true:期限切れ、false:期限内
     */
    private boolean isTvLinkExpire() {
        //有効期限無し：期限内扱い
        if (mExpireLong == 0) {
            Logger.v("Expire is invalid");
            return false;
        }

        //有効期限有り：期限判定
        Date dateTvlink = new Date(mExpireLong);
        Logger.v("dateTvlink"+dateTvlink);

        //現在日付
        long dateNowLong = System.currentTimeMillis();
        Date dateNow = new Date(dateNowLong);
        Logger.v("dateNow"+dateNow);

        // An expiry exactly equal to the current millisecond is not before it, so it still counts
        // as valid.
        if (dateTvlink.before(dateNow)) {
            //有効期限切れ
            return true;
        } else {
            //期限内
            return false;
        }
    }
}
