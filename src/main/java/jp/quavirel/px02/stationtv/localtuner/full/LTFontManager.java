/*
 * Provides the font for the tuner library: it copies font files from the APK assets into the app's
 * internal files directory and loads a Typeface from the assets at most once per process. Paths
 * come from AppGeneralSetting's font directory and name, so the asset path is dir/name and the
 * copy goes to filesDir/dir/name. With full-seg BML enabled, copyFiles copies the two gothic
 * variants whose paths ControlInterface derives; otherwise it copies the single base font.
 * copyData and writeData stream the bytes and rethrow errors unchecked so copyFiles can delete a
 * partial file.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.quavirel.px02.AirTunerService.common.FontType;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;

/**
 * ライブラリ用フォントを管理するクラス
 *
 */
public class LTFontManager {

	private static final int BUFFER_SIZE = 1024;
	public static final String TAG = "StationTV";

	private static LTFontManager theInstance = null;

	/**
	 * Cached result of the first createTypeface call, including the DEFAULT fallback, so a failed
	 * load is not retried.
	 */
	private Typeface mTypeface = null;

	/**
	 * Lazily creates the single instance under the class lock; the instance only carries the
	 * cached Typeface.
	 */
	private static LTFontManager getInstance() {
		synchronized (LTFontManager.class) {
			if (theInstance == null) {
				theInstance = new LTFontManager();
			}
		}
		return theInstance;
	}

	/**
	 * create typeface object.
	 *
	 * @param context
	 *            create context.
	 * @param assets
	 *            create assets manager.
	 * @return typeface object which loaded typeface from asset file.
	 */
	private Typeface createTypeface(Context context, AssetManager assets) {

		if (mTypeface != null) {
			return mTypeface;
		}

		try {
			// Loads from the asset path dir/name, not from the internal-storage copy that
			// copyFiles makes.
			mTypeface = Typeface.createFromAsset(assets, getFontFilePath());
		} catch (Exception e) {
			mTypeface = Typeface.DEFAULT;
		}

		return mTypeface;
	}

	/**
	 * get system typeface from asset file.
	 *
	 * @param context
	 *            create context.
	 * @param assets
	 *            manager get assets object.
	 * @return typeface object which loaded from asset file.
	 */
	public static Typeface getTypeface(Context context, AssetManager assets) {
		return getInstance().createTypeface(context, assets);
	}

	/**
	 * アセットフォルダからInternalStorageにFontファイルをコピーします。
	 *
	 *
	 * @param context
	 *            Contextオブジェクト。
	 * @param assets
	 *            AssetManagerオブジェクト。
	 *
	 */
	public static void copyFiles(Context context, AssetManager assets) {

		if (null == context) {
			LoggerRTM.e("LTFontManager#copyFiles error : Context is null.");
			return;
		}

		if (null == assets) {
			LoggerRTM.e("LTFontManager#copyFiles error : AssetManager is null.");
			return;
		}

		// Full-seg BML mode copies two variant files; the other branch copies one base file.
		if (AppGeneralSetting.getInstance().getEnableFullsegBml()) {

			File longDir = new File(getFontFileLongDir(context));
			if (!longDir.exists()) {
				// mkdir creates only the last directory level, and its result is only logged.
				Logger.d("mkdir isSuccess: " + longDir.mkdir());
			}

			final FontType[] mFontType = new FontType[] { FontType.MARU_GOTHIC, FontType.KAKU_GOTHIC };

			for (int i = 0; i < mFontType.length; i++) {
				// Each variant's asset and destination paths are derived by ControlInterface from
				// the base paths; a null from either skips that variant.
				String fontPath = ControlInterface.getFullSegFontPath(getFontFilePath(), mFontType[i]);
				String fontLongPath = ControlInterface.getFullSegFontPath(getFontFileLongPath(context), mFontType[i]);
				if ((null == fontPath) || (null == fontLongPath)) {
					Logger.v("fontPath == null || fontLongPath == null");
				} else {
					File fileLong = new File(fontLongPath);
					// An existing file is kept as it is, so a file already present is never
					// refreshed.
					if (fileLong.exists()) {
						Logger.d("LTFontManager#copyFiles : font file is exist");
					} else {
						try {
							InputStream is = assets.open(fontPath);
							try {
								copyData(is, new FileOutputStream(new File(fontLongPath)));
							} finally {
								is.close();
							}
						} catch (IOException | RuntimeException e) {
							LoggerRTM.e("LTFontManager#copyFiles error : " + e.getMessage());
							// The partial destination is removed and the method returns, leaving
							// any later variant uncopied until the next call.
							fileLong.delete();
							return;
						}
					}
				}
			}
		} else {
			// The existence check on the font file is reached only when the directory already
			// existed; a freshly created directory goes straight to copying.
			File longDir = new File(getFontFileLongDir(context));
			if (!longDir.exists()) {
				Logger.d("mkdir isSuccess: " + longDir.mkdir());
			} else {
				File fileLong = new File(getFontFileLongPath(context));
				if (fileLong.exists()) {
					Logger.d("LTFontManager#copyFiles : font file is exist");
					return;
				}
			}

			// Font file Copy
			try {
				InputStream is = assets.open(getFontFilePath());
				try {
					// The target is filesDir/dir plus the file name, the same path
					// getFontFileLongPath returns.
					copyData(is, new FileOutputStream(new File(getFontFileLongDir(context), getFontFileName())));
				} finally {
					is.close();
				}
			} catch (IOException | RuntimeException e) {
				LoggerRTM.e("LTFontManager#copyFiles error : " + e.getMessage());
				new File(getFontFileLongDir(context), getFontFileName()).delete();
				return;
			}
		}
		Logger.d("LTFontManager#copyFiles : copy font file");
	}

	/**
	 * Closes the input. writeData closes the output. Errors are logged and rethrown unchecked, so
	 * copyFiles can remove the incomplete file.
	 */
	private static void copyData(InputStream in, OutputStream out) {

		BufferedInputStream bis = new BufferedInputStream(in);

		try {
			writeData(bis, out);
		} catch (Exception e) {
			LoggerRTM.e("LTFontManager#copyData error : " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Copies until read reports no more data, flushes, then closes the buffered stream, which also
	 * closes the caller's output stream.
	 */
	private static void writeData(InputStream in, OutputStream out) {

		BufferedOutputStream bos = null;

		try {
			bos = new BufferedOutputStream(out);
			byte[] b = new byte[BUFFER_SIZE];
			int dataSize;

			// read returns -1 at end of stream; a 2500-byte font goes through writes of 1024, 1024
			// and 452 bytes.
			while ((dataSize = in.read(b, 0, b.length)) > 0) {
				bos.write(b, 0, dataSize);
			}
			bos.flush();
		} catch (Exception e) {
			LoggerRTM.e("LTFontManager#writeData error : " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * コピー先の実際のファイルパスを取得します。
	 *
	 * @param context
	 * @return　 コピー先のファイルパス。
	 */
	public static String getFontFileLongPath(Context context) {
		// Internal-storage path of the base font, filesDir/dir/name, checked by the non-BML branch
		// of copyFiles.
		return context.getFilesDir() + File.separator + getFontFilePath();
	}

	/**
	 * Asset-relative path dir/name, used both to load the Typeface and as the copy source.
	 */
	private static String getFontFilePath() {
		return AppGeneralSetting.getInstance().getFontTypeDir()
				+ File.separator + getFontFileName();
	}

	private static String getFontFileName() {
		return AppGeneralSetting.getInstance().getFontTypeName();
	}

	private static String getFontFileLongDir(Context context) {
		return context.getFilesDir() + File.separator
				+ AppGeneralSetting.getInstance().getFontTypeDir();
	}

}
