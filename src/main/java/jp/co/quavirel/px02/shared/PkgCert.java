/*
 * Checks whether an installed package is signed by an expected certificate. hash needs exactly one
 * signature and returns the SHA-256 of its bytes as uppercase hex; test compares that string with
 * the expected one. A null name, an unknown package, a signature count other than one, or no
 * SHA-256 provider makes hash return null, which test treats as a mismatch.
 */
package jp.co.quavirel.px02.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

public class PkgCert {
    public static boolean test(Context context, String pkgname, String correctHashHex) {
        if (correctHashHex == null)
            return false;
        // Only spaces are removed and equals is case-sensitive, so lowercase hex never matches;
        // PkgCertWhitelists uppercases its values before storing them.
        correctHashHex = correctHashHex.replaceAll(" ", "");
        Logger.d("correctHash: " + correctHashHex);
        Logger.d("pkgname: " + pkgname + ", hash = " + PkgCert.hash(context, pkgname));
        return correctHashHex.equals(PkgCert.hash(context, pkgname));
    }

    public static String hash(final Context context, final String pkgname) {
        if (pkgname == null)
            return null;

        try {
            PackageManager packageManager;

            packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
            // Packages with several signing certificates, or none, are rejected rather than
            // matched on one of them.
            if (packageInfo.signatures.length != 1)
                return null;
            return byte2hex(computeSha256(packageInfo.signatures[0].toByteArray()));
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static byte[] computeSha256(byte[] cert) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] sha256 = md.digest(cert);
            return sha256;
        } catch(NoSuchAlgorithmException e) {
        }
        return null;
    }

    private static String byte2hex(byte[] b) {
        if (b == null)
            return null;

        StringBuilder sb = new StringBuilder();
        String s = "0123456789ABCDEF";

        for (byte x: b) {
            // Masking with 0x0F after the shift drops the sign bits Java extends into negative
            // bytes; for example, 0xA3 (-93) gives 'A', then '3'.
            sb.append(s.charAt((x >> 4) & 0x0F));
            sb.append(s.charAt(x & 0x0F));
        }
        return sb.toString();
    }
}
