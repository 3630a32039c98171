/*
 * Detects specific device models by reading Android system properties through
 * SystemPropertiesProxy and, for some checks, the SDK level. Each public static check combines
 * brand, model, build product or client id base strings, and each private getter reads one
 * property.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.content.Context;
import android.os.Build;

import jp.quavirel.px02.stationtv.commonLib.android.SystemPropertiesProxy;

/**
 * @brief　スマートフォン機種差分を定義したクラス
 *
 */
public class PhoneUtility {

    /**
     * @brief ro.build.product=shieldtablet または tegranote、かつ ro.com.google.clientidbase=android-nvidia か判定
     * @return true：条件見合う
     */
    public static boolean isNvidiaShieldTablet(Context context){
        // True only on KITKAT or later, with build product shieldtablet or tegranote and client id
        // base android-nvidia; the build product property may be read twice. Comparing from the
        // literal side means a null property gives false.
        boolean isNvidiaShieldTablet =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ("shieldtablet".equals(getBuildProduct(context)) || "tegranote".equals(getBuildProduct(context)) ) &&
                "android-nvidia".equals(getComGoogleClientidBase(context));
        return isNvidiaShieldTablet;
    }

    /**
     * @brief Model=Nexus9 && Android5.0か判定
     * @return true：条件見合う
     */
    public static boolean isNexus9(Context context){
        // Any SDK level from LOLLIPOP upward matches, not only 5.0, as long as the model is Nexus
        // 9.
        boolean isNexus9 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && "Nexus 9".equals(getProductModel(context)));
        return isNexus9;
    }

    /**
     * @brief Brand=HUAWEI または Model=HUAWEI M2-802L か判定
     * @return true：条件見合う
     */
    public static boolean isHuaweiM2_802L(Context context){
        // The two tests are joined by OR, so any device with brand HUAWEI matches even with
        // another model, as does model HUAWEI M2-802L under any brand.
        boolean isHuaweiM2_802L = "HUAWEI".equals(getProductBrand(context)) || "HUAWEI M2-802L".equals(getProductModel(context));
        return isHuaweiM2_802L;
    }

    /**
     * @brief Brand=TOSHIBA または Model=A205 か判定
     * @return true：条件見合う
     */
    public static boolean isToshibaA205(Context context){
        // Also joined by OR, so brand TOSHIBA alone or model A205 alone is enough.
        boolean isA205 = "TOSHIBA".equals(getProductBrand(context)) || "A205".equals(getProductModel(context));
        return isA205;
    }

    /**
     * @brief　ro.product.brandプロパティ値取得イメージ
     * ro.product.brandを取得することをイメージ
     * @return プロパティ値
     */
    private static String getProductBrand(Context context){
        return SystemPropertiesProxy.get(context, "ro.product.brand");
    }

    /**
     * @brief　ro.product.modelプロパティ値取得イメージ
     * ro.product.modelを取得することをイメージ
     * @return プロパティ値
     */
    private static String getProductModel(Context context){
        return SystemPropertiesProxy.get(context, "ro.product.model");
    }
    /**
     * @brief　ro.build.productプロパティ値取得イメージ
     * ro.build.productを取得することをイメージ
     * @return プロパティ値
     */
    private static String getBuildProduct(Context context){
        return SystemPropertiesProxy.get(context, "ro.build.product");
    }
    /**
     * @brief　ro.com.google.clientidbaseプロパティ値取得イメージ
     * ro.com.google.clientidbaseを取得することをイメージ
     * @return プロパティ値
     */
    private static String getComGoogleClientidBase(Context context){
        return SystemPropertiesProxy.get(context, "ro.com.google.clientidbase");
    }
}
