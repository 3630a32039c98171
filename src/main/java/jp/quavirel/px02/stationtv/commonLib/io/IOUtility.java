/*
 * Static helpers for path handling, file moves, copies, deletion and search, plus a lookup of the
 * app's data directory. Most path methods return null or false for a blank path instead of
 * throwing. The exception is saveFile, which writes the file through the stream copy and throws on
 * bad arguments. The channel-based file copy and getDataDir log problems and report failure
 * through their return value.
 */
package jp.quavirel.px02.stationtv.commonLib.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * IO関連のヘルパークラス．
 */
public final class IOUtility
{
	public static final String getFileName(String path)
	{
		// A null or whitespace-only path yields null rather than a File built from it.
		if (StringUtility.isNullOrWhiteSpace(path)) {
			return null;
		}
		final File file = new File(path);
		final String fileName = file.getName();
		return fileName;
	}

	public static final String getParent(String path)
	{
		if (StringUtility.isNullOrWhiteSpace(path)) {
			return null;
		}
		final File file = new File(path);
		final String parent = file.getParent();
		return parent;
	}

	public static final boolean isExists(String path)
	{
		if (StringUtility.isNullOrWhiteSpace(path)) {
			return false;
		}
		File file = new File(path);
		boolean isExists = file.exists();
		return isExists;
	}

	public static final boolean createDirectory(String path)
	{
		if (StringUtility.isNullOrWhiteSpace(path)) {
			return false;
		}
		File file = new File(path);
		boolean exists = file.exists();
		// Returns true if anything already exists at the path, including a plain file.
		if (exists) {
			return true;
		} else {
			// mkdirs also creates missing parent directories; it returns false if any level could
			// not be made.
			boolean isCreated = file.mkdirs();
			return isCreated;
		}
	}

	public static final boolean moveFile(String srcFilePath, String destFilePath)
	{
		if (StringUtility.isNullOrWhiteSpace(srcFilePath) || StringUtility.isNullOrWhiteSpace(destFilePath)) {
			return false;
		}
		File file = new File(srcFilePath);
		File destFile = new File(destFilePath);
		try
		{
			// renameTo reports most failures by returning false; the catch turns any thrown
			// exception into false as well.
			return file.renameTo(destFile);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * 入力ストリームをファイル保存します。<br/>
	 * 入力ストリームは出力ストリームに書き込まれた後，入力ストリームはクローズされません．
	 * @param inputStream
	 * 		入力ストリーム
	 * @param outputFilePath
	 * 		出力先ファイルのフルパス
	 * @throws IOException
	 * 		入出力エラーが発生した場合
	 * @throws NullPointerException
	 * 		パラメーターがnullの場合
	 * @throws IllegalArgumentException
	 * 		バッファサイズ仕様でなかった場合
	 */
	public static final void saveFile(InputStream inputStream, String outputFilePath, int bufferSize) throws IOException
	{
		if (inputStream == null) {
			throw new NullPointerException("InputStream Object is null.");
		}
		if (StringUtility.isNullOrWhiteSpace(outputFilePath)) {
			throw new IllegalArgumentException("Output File Path is null or empty.");
		}
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Buffer Size is less than or equal to 0.");
		}
		// Creates the file, or truncates an existing one, before any bytes are copied.
		OutputStream output = new FileOutputStream(outputFilePath);
		try
		{
			copy(inputStream, output, bufferSize);
			output.flush();
		}
		finally
		{
			// Closing in finally releases the file even when the copy throws; the caller's input
			// stream stays open.
			output.close();
		}
	}

	/**
	 * 入力ストリームの内容を出力ストリームにコピーします．<br/>
	 * 入出力のクローズは内部で実行されません．
	 * @param input
	 * 		入力元ストリーム
	 * @param output
	 * 		出力先ストリーム
	 * @throws IOException
	 * 		入出力エラーが発生した場合
	 * @throws NullPointerException
	 * 		パラメーターがnullの場合
	 * @throws IllegalArgumentException
	 * 		バッファサイズ仕様でなかった場合
	 */
	public static final void copy(InputStream input, OutputStream output, int bufferSize) throws IOException
	{
		if (input == null) {
			throw new NullPointerException("InputStream Object is null.");
		}
		if (output == null) {
			throw new NullPointerException("OutputStream Object is null.");
		}
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("Buffer Size is less than or equal to 0.");
		}

		byte[] buffer = new byte[bufferSize];
		while (true)
		{
			// Because the buffer is non-empty, read blocks for at least one byte or returns -1 at
			// end of stream, so a result of zero or less ends the loop.
			int readBytes = input.read(buffer);
			if (readBytes <= 0) {
				break;
			}
			output.write(buffer, 0, readBytes);
		}
	}

	/**
	 * ファイルコピー処理.
	 * FileChannelを使ってファイルをコピーします。
	 * @param srcFile コピー元ファイル
	 * @param destFile コピー先ファイル
	 * @return 成功時は、true.
	 */
	@SuppressWarnings("resource")
	public static boolean copy(File srcFile, File destFile) 
	{
		if (srcFile == null) {
			Logger.v("out: srcFile == null");
			return false;
		}
		if (destFile == null) {
			Logger.v("out: destFile == null");
			return false;
		}
		
		// カウンタ
		int errorCount = 0;
		// 参照
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		FileChannel srcChannel = null;
		FileChannel destChannel = null;
		
		try
		{
			fileInputStream = new FileInputStream(srcFile);
			srcChannel = fileInputStream.getChannel();

			fileOutputStream = new FileOutputStream(destFile);
			destChannel = fileOutputStream.getChannel();

			// Copies from position 0 for the source size measured at this moment.
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		}
		catch (final FileNotFoundException  e)
		{
			Logger.v(e);
			errorCount++;
		}
		catch (final IOException  e)
		{
			Logger.v(e);
			errorCount++;
		}
		finally
		{
			// Each close sits in its own try, so a failure on one still lets the rest close, and
			// each failure counts toward the result.
			if (srcChannel != null) 
			{
				try
				{
					srcChannel.close();
				}
				catch (IOException e)
				{
					Logger.v(e);
					errorCount++;
				}
			}
			if (destChannel != null) 
			{
				try
				{
					destChannel.close();
				}
				catch (IOException e)
				{
					Logger.v(e);
					errorCount++;
				}
			}
			if (fileInputStream != null) 
			{
				try
				{
					fileInputStream.close();
				}
				catch (IOException e)
				{
					Logger.v(e);
					errorCount++;
				}
			}
			if (fileOutputStream != null) 
			{
				try
				{
					fileOutputStream.close();
				}
				catch (IOException e)
				{
					Logger.v(e);
					errorCount++;
				}
			}
		}

		// True only when no exception was caught during the copy or any of the closes.
		return errorCount <= 0;
	}
	
	
	/**
	 * パスで指定されたファイルを削除します．<br/>
	 * ディレクトリは削除されません．
	 * @param filePaths
	 * 		ディレクトリを含むファイルのフルパス
	 * @return 成功時はtrue
	 */
	public static final boolean deleteFiles(String... filePaths)
	{
		// A null or empty argument list returns false, whereas blank or missing paths inside the
		// list are skipped and still count as success.
		if (filePaths == null || filePaths.length <= 0) {
			return false;
		}
		boolean ret = true;
		// A failed delete sets the result to false, but the remaining paths are still processed.
		for (String path : filePaths) {
			if (StringUtility.isNullOrWhiteSpace(path)) {
				continue;
			}
			File file = new File(path);
			if (file.exists() == false) {
				continue;
			}
			if (file.delete() == false) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * ファイルを検索します．
	 * @param folder
	 * 		検索のルートフォルダ
	 * @param fileName
	 * 		検索対象ファイル名
	 * @param maxDepth
	 * 		検索最大深度
	 * @return
	 * 		一致したファイル
	 */
	public static final File findFile(File folder, String fileName, int maxDepth) {
		if (folder == null) {
			return null;
		}
		if (fileName == null) {
			return null;
		}

		// listFiles returns null when folder is not a directory or cannot be read; that case is
		// treated as no match.
		final File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}

		for (File file : files) {
			if (file == null) {
				continue;
			}
			if (file.exists() == false) {
				continue;
			}
			if (file.isDirectory()) {
				// Depth 0 searches only the given folder's own files, and depth 1 adds its
				// immediate subfolders. Each level of recursion lowers the depth by one.
				if (maxDepth > 0) {
					final File match = findFile(file, fileName, maxDepth - 1);
					if (match != null && match.exists()) {
						return match;
					}
				}
			} else if (file.isFile()) {
				final String targetName = file.getName();
				// Partial match: a search for "log" matches "applog.txt". The first hit in
				// listFiles order wins, and that order is not specified.
				if (targetName.contains(fileName)) {
					return file;
				}
			}
		}

		return null;
	}

	/**
	 * データディレクトリを取得します．<br/>
	 * 「/data/data/<パッケージ名>」を取得します．
	 * @param context
	 * 		コンテキスト
	 * @return
	 * 		データディレクトリ
	 */
	public static final File getDataDir(Context context)
	{
		if (context == null) {
			Logger.v("context == null");
			return null;
		}

		final File filesDir = context.getFilesDir();
		if (filesDir == null) {
			Logger.v("filesDir == null");
			return null;
		}

		// The parent of the app's files directory is taken as the app data directory.
		final File parentFile = filesDir.getParentFile();
		if (parentFile == null) {
			Logger.v("parentFile == null");
			return null;
		}

		return parentFile;
	}

	private IOUtility()
	{
	}
}
