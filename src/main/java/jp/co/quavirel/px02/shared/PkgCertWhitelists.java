/*
 * Keeps one expected certificate hash per package name and checks installed packages through
 * PkgCert.test. add accepts only 64 hex digits once spaces are stripped, stores them uppercased
 * and replaces any earlier entry for that name. test on an unlisted package passes null and fails.
 */
package jp.co.quavirel.px02.shared;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PkgCertWhitelists {
    private Map<String, String> mWhitelists;

    public PkgCertWhitelists() {
        mWhitelists = new HashMap<String, String>();
    }

    public boolean add(String pkgname, String correctHashHex) {
        if (pkgname == null)
            return false;
        if (correctHashHex == null)
            return false;

        correctHashHex = correctHashHex.replaceAll(" ", "");
        if (correctHashHex.length() != 64)
            return false;

        correctHashHex = correctHashHex.toUpperCase(Locale.US); // fixed locale avoids locale-dependent case mapping
        // Removing every run of hex digits must leave nothing, so any other character rejects the
        // entry.
        if (correctHashHex.replaceAll("[0-9A-F]+", "").length() != 0)
            return false;

        mWhitelists.put(pkgname, correctHashHex);
        return true;
    }

    public boolean test(Context context, String pkgname) {
        return PkgCert.test(context, pkgname, mWhitelists.get(pkgname));
    }
}
