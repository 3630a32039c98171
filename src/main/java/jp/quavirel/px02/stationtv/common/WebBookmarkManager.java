/*
 * Stores web bookmarks as an XML file in the app's private file area, reads it with a pull parser
 * and writes it through a DOM tree and a Transformer. loadBookmark and getBookmarkCount both open
 * the data through openBookmarkFile, which falls back to an asset or another file when the private
 * file is missing. Both then decode the whole stream as UTF-8 and act on each start tag named
 * "bookmark". saveBookmark rebuilds the entire file from a list, and each entry produces its own
 * element through createBookmarkElement, so a subclass adds attributes by overriding it.
 * addBookmark is a read-modify-write: it loads, refuses at BOOKMARK_MAX, inserts at the front and
 * saves the full list.
 */
package jp.quavirel.px02.stationtv.common;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.custom.CustomUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Webブックマーク管理クラス
 */
public final class WebBookmarkManager {
	
	/** ブックマークファイル名 */
	private static final String BOOKMARK_FILENAME = "bookmark_setting.dat";
	/** 一覧の要素名 */
	private static final String LIST_ELEMENT = "list";
	/** ブックマーク配列Max */
	public static final int BOOKMARK_MAX = 99;
	
	/**
	 * ブックマーククラス
	 */
	public static class WebBookmarkObject {
		/** ブックマークの要素名 */
		public static final String BOOKMARK_ELEMENT = "bookmark";
		/** タイトルの要素名 */
		public static final String TITLE_ELEMENT = "title";
		
		/** タイトル */
		protected String mTitle = null;
		
		/*
		 * コンストラクタ
		 */
		public WebBookmarkObject() {
		}
		
		/*
		 * タイトルを取得
		 */
		public String getTitle() {
			return mTitle;
		}
		
		/*
		 * タイトルを設定
		 */
		public void setTitle(String title) {
			mTitle = title;
		}
		
		/*
		 * このオブジェクトをエレメントとして生成する
		 */
		public Element createBookmarkElement(Document doc) {
			// Builds an empty "bookmark" element whose only attribute is "title"; WebBookmark's
			// override extends this same element.
			Element element = doc.createElement(BOOKMARK_ELEMENT);
			if (element != null) {
				element.setAttribute(TITLE_ELEMENT, getTitle());
			}
			return element;
		}
		
	}
	
	/**
	 * WEBブックマーククラス
	 */
	public static class WebBookmark extends WebBookmarkObject {
		/** URLの要素名 */
		public static final String URL_ELEMENT = "url";
		/** ブックマークを登録した時刻の要素名 */
		public static final String CREATED_ELEMENT = "created";
		
		/** URL */
		private String mURL;
		/** ブックマークを登録した時刻 */
		private long mCreatedDateTime = 0;
		
		/*
		 * コンストラクタ
		 */
		public WebBookmark() {
		}
		
		/*
		 * コンストラクタ
		 */
		public WebBookmark(String title, String url, long createdDateTime) {
			mTitle = title;
			mURL = url;
			mCreatedDateTime = createdDateTime;
		}
		
		/*
		 * URLを取得
		 */
		public String getURL() {
			return mURL;
		}
		
		/*
		 * URLを設定
		 */
		public void setURL(String url) {
			mURL = url;
		}
		
		/*
		 * ブックマークを登録した時刻を取得
		 */
		public long getCreatedDateTime() {
			return mCreatedDateTime;
		}
		
		/*
		 * ブックマークを登録した時刻を設定
		 */
		public void setCreatedDateTime(long createdDateTime) {
			mCreatedDateTime = createdDateTime;
		}
		
		/*
		 * このオブジェクトをエレメントとして生成する
		 */
		@Override
		public Element createBookmarkElement(Document doc) {
			// The base call sets "title", then "url" and "created" are added; created is written
			// as decimal milliseconds, e.g. 1500 becomes "1500". loadBookmark reads back these
			// same three attribute names.
			Element element = super.createBookmarkElement(doc);
			if (element != null) {
				element.setAttribute(URL_ELEMENT, getURL());
			}
			if (element != null) {
				String sCreatedDateTime = String.valueOf(getCreatedDateTime());
				element.setAttribute(CREATED_ELEMENT, sCreatedDateTime);
			}
			return element;
		}
		
	}
	
	/**
	 * Webブックマークを読み込む
	 * 
	 * @param context コンテキスト
	 * @return Webブックマークの配列
	 */
	public static final List<WebBookmarkObject> loadBookmark(Context context) {
		// The list is returned empty on any failure before parsing starts. If parsing fails
		// partway, the entries already added are kept and returned.
		List<WebBookmarkObject> list = new LinkedList<WebBookmarkObject>();
		
		// ブックマークファイルを開く
		InputStream inputStream = openBookmarkFile(context);
		if (inputStream == null) {
			return list;
		}
		
		// ブックマークファイルを読み込む
		String readString;
		try {
			// The buffer is sized by available() and filled with a single read, then decoded as
			// UTF-8 into one string for the parser.
			byte[] buff = new byte[inputStream.available()];
			inputStream.read(buff);
			readString = new String(buff, "UTF-8");
			inputStream.close();
		} catch (IOException e) {
			LoggerRTM.e("loadBookmark() IOException");
			e.printStackTrace();
			return list;
		}
		
		// ブックマーク保存用配列にパースして読み込む
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(readString));
		} catch (XmlPullParserException e) {
			LoggerRTM.e("loadBookmark() XmlPullParserException");
			e.printStackTrace();
			return list;
		}
		
		// パースする
		try {
			int eventType = xmlPullParser.getEventType();
			// Walks every parser event until END_DOCUMENT. Only start tags named "bookmark" become
			// entries; the enclosing "list" tag and any other tag are passed over, and nesting is
			// not checked.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xmlPullParser.getName().equals(WebBookmarkObject.BOOKMARK_ELEMENT)) {
						// getAttributeValue yields null for an absent attribute, so the resulting
						// WebBookmark may carry a null title or URL.
						String title = xmlPullParser.getAttributeValue(null, WebBookmarkObject.TITLE_ELEMENT);
						String url = xmlPullParser.getAttributeValue(null, WebBookmark.URL_ELEMENT);
						String createdStr = xmlPullParser.getAttributeValue(null, WebBookmark.CREATED_ELEMENT);
						long crated = 0;
						try {
							// A missing attribute (null) or non-numeric text makes parseLong throw
							// NumberFormatException, which is ignored, so the created time stays
							// 0.
							crated = Long.parseLong(createdStr);
						} catch (NumberFormatException e) {
						}
						
						WebBookmark webBookmark = new WebBookmark(title, url, crated);
						list.add(webBookmark);
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			LoggerRTM.e("loadBookmark() XmlPullParserException 2");
			e.printStackTrace();
		} catch (IOException e) {
			LoggerRTM.e("loadBookmark() IOException 2");
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Webブックマークを保存する
	 * 
	 * @param context コンテキスト
	 * @param list Webブックマークの配列
	 * @return 正常時はtrue
	 */
	public static final boolean saveBookmark(Context context, List<WebBookmarkObject> list) {
		// 必要ならファイルを新規作成する
		File file = context.getFileStreamPath(BOOKMARK_FILENAME);
		// The target file is created up front if missing; if creation fails, false is returned
		// before any XML is built.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LoggerRTM.e("saveBookmark() createNewFile error");
				e.printStackTrace();
				return false;
			}
		}
		
		// ブックマークファイルに書き込む
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (ParserConfigurationException e) {
			LoggerRTM.e("saveBookmark() ParserConfigurationException");
			e.printStackTrace();
		}
		
		// doc stays null only when the factory configuration throws, and the method then reports
		// failure.
		if (doc == null) {
			return false;
		}
		
		// 一覧エレメント
		Element listElement;
		listElement = doc.createElement(LIST_ELEMENT);
		if (listElement == null) {
			return false;
		}
		
		// 各ブックマークエレメントを追加していく
		Iterator<WebBookmarkObject> it = list.iterator();
		// Elements are appended in list order, which is the order loadBookmark returns later. The
		// object's own createBookmarkElement decides the attributes, and a null element is
		// skipped.
		while (it.hasNext()) {
			WebBookmarkObject webBookmarkObject = it.next();
			Element bookmarkElement = webBookmarkObject.createBookmarkElement(doc);
			if (bookmarkElement != null) {
				// 一覧エレメントの下にブックマークエレメントを追加する
				listElement.appendChild(bookmarkElement);
			}
		}
		
		// 一覧エレメントをドキュメントエレメントの下にセットする
		doc.appendChild(listElement);
		
		// ドキュメントをファイルに出力する
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transforner;
		boolean ret = false;
		// The transform writes the whole document to the file, so the saved file holds exactly the
		// given list. ret becomes true only after transform returns without an exception.
		try {
			transforner = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(doc);
			StreamResult result = new StreamResult(file);
			transforner.transform(domSource, result);
			ret = true;
		} catch (TransformerConfigurationException e) {
			LoggerRTM.e("saveBookmark() TransformerConfigurationException");
			e.printStackTrace();
		} catch (TransformerException e) {
			LoggerRTM.e("saveBookmark() TransformerException");
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Webブックマークへ追加する
	 * 
	 * @param context コンテキスト
	 * @param title タイトル
	 * @param url URL
	 * @param createdDateTime UTCのミリ秒での時刻
	 * @return 正常時はtrue
	 */
	public static final boolean addBookmark(Context context, String title, String url, long createdDateTime) {
		// This convenience overload wraps the three values in a WebBookmark and goes through the
		// same load-insert-save path.
		WebBookmark webBookmark = new WebBookmark(title, url, createdDateTime);
		return addBookmark(context, webBookmark);
	}
	
	/**
	 * Webブックマークへ追加する
	 * 
	 * @param context コンテキスト
	 * @param webBookmark Webブックマーク
	 * @return 正常時はtrue
	 */
	public static final boolean addBookmark(Context context, WebBookmark webBookmark) {
		//読み込み
		List<WebBookmarkObject> list = loadBookmark(context);
		
		// A failed load yields an empty list. The save that follows then writes a file that holds
		// only the new entry.
		boolean ret = false;
		if (list != null) {
			// A full list blocks the add: at 98 entries the insert makes 99 and is saved, and the
			// next call sees 99 and returns false without writing.
			if (list.size() >= BOOKMARK_MAX) {
				return false;
			}
			
			// 先頭に挿入する
			list.add(0, webBookmark);
			
			//保存
			ret = saveBookmark(context, list);
		}
		return ret;
	}
	
	/**
	 * ブックマーク数を取得する
	 * 
	 * @return ブックマーク数
	 */
	public static final int getBookmarkCount(Context context) {
		// Repeats loadBookmark's open, read and parse steps but only counts "bookmark" start tags.
		// It gives 0 when the file can't be opened, read or handed to the parser, and a partial
		// count if parsing fails midway.
		int count = 0;
		
		// ブックマークファイルを開く
		InputStream inputStream = openBookmarkFile(context);
		if (inputStream == null) {
			Logger.d("getBookmarkCount() inputStream is null");
			return count;
		}
		
		// ブックマークファイルを読み込む
		String readString;
		try {
			byte[] buff = new byte[inputStream.available()];
			inputStream.read(buff);
			readString = new String(buff, "UTF-8");
			inputStream.close();
		} catch (IOException e) {
			LoggerRTM.e("getBookmarkCount() IOException");
			e.printStackTrace();
			return count;
		}
		
		// ブックマーク保存用配列にパースして読み込む
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(readString));
		} catch (XmlPullParserException e) {
			LoggerRTM.e("getBookmarkCount() XmlPullParserException");
			e.printStackTrace();
			return count;
		}
		
		// パースする
		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xmlPullParser.getName().equals(WebBookmarkObject.BOOKMARK_ELEMENT)) {
						//ブックマークエレメントあり
						count++;	//カウントアップ
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			LoggerRTM.e("getBookmarkCount() XmlPullParserException 2");
			e.printStackTrace();
		} catch (IOException e) {
			LoggerRTM.e("getBookmarkCount() IOException 2");
			e.printStackTrace();
		}
		
		Logger.d("getBookmarkCount() count:" + count);
		
		return count;
	}
	
	/**
	 * ブックマークファイルを開く
	 * 
	 * @param context
	 * @return InputStream 失敗時はnull
	 */
	private static final InputStream openBookmarkFile(Context context) {
		// Lookup order: the private file if it exists; otherwise the same-named asset when
		// CustomUtility allows it; otherwise a FileInputStream on a File built from the bare name.
		// The caller owns and closes the stream. Null means nothing could be opened.
		try {
			File file = context.getFileStreamPath(BOOKMARK_FILENAME);
			if (!file.exists()) {
				// ファイルが存在しない（初回起動時）
				Logger.i("openBookmarkFile() file not exists");
				if (CustomUtility.isAssetBookmarkSettingFileReadable()) {
					// ASSETS内のファイルを読み込む
					Logger.i("openBookmarkFile() open asset file");
					// The asset copy is read only while no private file exists. After the first
					// save creates that file, the branch below is used instead.
					return context.getResources().getAssets().open(BOOKMARK_FILENAME);
				} else {
					// インストール時に内部ストレージに作成したファイルを読み込む
					Logger.i("openBookmarkFile() open install file");
					file = new File(BOOKMARK_FILENAME);
					return new FileInputStream(file);
				}
			} else {
				return new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			Logger.w("openBookmarkFile() FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.w("openBookmarkFile() IOException");
			e.printStackTrace();
		}
		return null;
	}
	
}
