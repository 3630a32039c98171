package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
* 画面上のボタン抽象クラス
*/
public class ScreenControllerKey extends RelativeLayout {
    /** コンテキスト */
    private Context context_;
    /** ボタン画像 */
    private View buttonImage_;
    /** LayoutParams(WC/WC) */
    private static final LinearLayout.LayoutParams PARAM_WC_WC =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param type ボタンタイプ
     * @param layoutWidth Layoutの横幅
     * @param layoutHeight Layoutの縦幅
     * @param imgWidth 画像の横幅
     * @param imgHeight 画像の縦幅
     */
    public ScreenControllerKey(Context context, int type, int layoutWidth, int layoutHeight, int imgWidth, int imgHeight) {
        super(context);

        // Must be set before createKeyImage, which creates the ImageView with it.
        this.context_ = context;

        /* レイアウトサイズの設定 */
        setMinimumHeight(layoutHeight);
        // The layout is at least layoutWidth × layoutHeight.
        setMinimumWidth(layoutWidth);

        /* 画像生成 */
        buttonImage_ = createKeyImage(type, imgWidth, imgHeight);

        /* X, Y座標指定 */
        buttonImage_.setX(layoutWidth / 2 - imgWidth / 2);
        // Centres the image using integer division. For example, layout 100 and image 41 give 50 −
        // 20 = 30.
        buttonImage_.setY(layoutHeight / 2 - imgHeight / 2);

        /* 画像の配置 */
        this.addView(buttonImage_, PARAM_WC_WC);
    }

    /**
     * ボタンのリソースを変更
     * @param newKeyId 変更後のボタン種別を表す定数
     */
    public void changeKeyImage(int newKeyId) {
        if(buttonImage_ == null) {
            Logger.w("buttonImage_ is null.");
            return;
        }

        // getResourceId returns −1 in this class, so real images need an override.
        buttonImage_.setBackgroundResource(getResourceId(newKeyId));
    }

    /**
     * ボタン画像の生成
     * @param keyId 生成するボタン種別
     * @param imgWidth 画像の横幅
     * @param imgHeight 画像の縦幅
     * @return 生成されたボタン画像
     */
    private View createKeyImage(int keyId, int imgWidth, int imgHeight) {
        ImageView key = new ImageView(context_);

        /* 画像のResource指定 */
        key.setBackgroundResource(getResourceId(keyId));

        /* 画像サイズの調整 */
        key.setAdjustViewBounds(true);
        // Equal max and min values fix the image at exactly imgWidth × imgHeight.
        key.setMaxWidth(imgWidth);
        key.setMinimumWidth(imgWidth);
        key.setMaxHeight(imgHeight);
        key.setMinimumHeight(imgHeight);

        /* 親Viewの State を継承させる */
        key.setDuplicateParentStateEnabled(true);

        return key;
    }

    /**
     * Resource IDの取得
     * @param keyId ボタン種別
     * @return 画像に対応するResource ID(本クラスでは常に-1)
     */
    public int getResourceId(int keyId) {
        return -1;
    }
}
