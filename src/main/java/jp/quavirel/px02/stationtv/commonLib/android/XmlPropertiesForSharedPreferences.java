/*
 * Stores typed key/value settings in an XML file in the app's private files directory, as a root
 * "map" element whose children are named after the value type and carry a "name" attribute. Every
 * write reads the whole file through readDocument, edits the DOM, rewrites it through
 * writeDocument, then copies the result to a ".bak" file, while each read parses the whole file
 * again. Access across processes is coordinated by a FileLock on a ".lock" file that is retried up
 * to RETRY_COUNT times. Threads in this process share the sSyncRoot monitor, and sLockTid records
 * which thread holds the file lock. An empty property file is restored from the backup, and when
 * no readable file can be opened it is seeded from the default shared preferences file.
 */
package jp.quavirel.px02.stationtv.commonLib.android;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.io.IOUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All state is static, so every caller in the process shares one set of file names, one lock state
 * and one cached File.
 */
public final class XmlPropertiesForSharedPreferences {

	/**
	 * Element names used in the XML; an entry's element name is its type, so one key can have a
	 * separate entry under each type.
	 */
	private static final String TYPE_STRING = "string";
	private static final String TYPE_STRINGSET = "string_set";
	private static final String TYPE_BOOL = "boolean";
	private static final String TYPE_FLOAT = "float";
	private static final String TYPE_INT = "int";
	private static final String TYPE_LONG = "long";
	/**
	 * Each retried step (taking the lock, opening a file, parsing) gets up to 100 attempts with a
	 * 10 ms sleep between them, so a step can spend roughly one second in sleeps alone before
	 * giving up.
	 */
	private static final int RETRY_COUNT = 100;
	private static final int SLEEP_MSEC = 10;

	/**
	 * Monitor shared by the public accessors, readDocument and copyPropertyFile; Java monitors are
	 * reentrant, so the nested synchronized blocks on one thread do not block each other.
	 */
	private static final Object sSyncRoot = new Object();
	/**
	 * File names are derived once by init; null means init has not yet succeeded.
	 */
	private static String sName = null;
	private static String sLockFileName = null;
	/**
	 * Thread id (Process.myTid) of the thread holding the ".lock" FileLock taken in readDocument
	 * or copyPropertyFile, or 0 when none; writeDocument takes the same file lock without
	 * recording it here.
	 */
	private static int sLockTid = 0;
	/**
	 * Set when the last readDocument could not take the ".lock" file lock. Only touched under sSyncRoot.
	 */
	private static boolean sLockFailed = false;
	private static String sBackupFileName = null;
	/**
	 * Cache for getFile, volatile because getFile reads and writes it without sSyncRoot; a null
	 * lookup result is not cached, so the search repeats on the next call.
	 */
	private static volatile File sPreferencesFile = null;

	private XmlPropertiesForSharedPreferences() {
	}

	/**
	 * Derives the three file names from the application's package name, e.g. package
	 * com.example.app gives com.example.app_properties.xml, with ".lock" and ".bak" appended for
	 * the lock and backup files. A null context or application context leaves sName null, so
	 * callers report not initialized.
	 */
	private static final void init(Context context) {

		if (context == null) {
			Logger.w("context is null");
			return;
		}

		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			Logger.w("application context is null");
			return;
		}

		// The null check under the monitor makes repeated or concurrent calls set the names only
		// once.
		synchronized (sSyncRoot) {
			if (sName != null) {
				return;
			}
			sName = appContext.getPackageName() + "_properties.xml";
			sLockFileName = sName + ".lock";
			sBackupFileName = sName + ".bak";
		}
		Logger.d(new Throwable(), "call");
	}

	/**
	 * Returns the first top-level node named "map", i.e. the root element, or null when doc is
	 * null or has another root, in which case reads fall back to defaults and writes fail.
	 */
	private static final Node getMapNode(Document doc) {
		if (doc == null) {
			return null;
		}

		NodeList list = doc.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("map".equals(node.getNodeName())) {
				return node;
			}
		}

		LoggerRTM.e("map node is not found");
		return null;
	}

	/**
	 * Finds the first child of parent whose element name equals type and whose "name" attribute
	 * equals key, so later duplicates are never seen by read or write; text nodes are skipped
	 * because their node names differ from the type names used here.
	 */
	private static final Node getChildNode(Node parent, String type, String key) {
		if ((parent == null) || (type == null) || (key == null)) {
			return null;
		}

		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if (!type.equals(node.getNodeName())) {
				continue;
			}
			Node name = node.getAttributes().getNamedItem("name");
			if ((name != null) && key.equals(name.getNodeValue())) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Seeds the property file with a byte copy of the file returned by
	 * DefaultSharedPreferences.getFile, and is called only from readDocument while it holds the
	 * file lock. Opening with MODE_PRIVATE truncates any existing property file first. Returns
	 * false when there is no source file, the target cannot be opened after the retries, or any
	 * copy or close step throws.
	 */
	private static final boolean copySharedPreferenceToProperty(Context context) {
		if (context == null) {
			Logger.w("context is null");
			return false;
		}

		if (sName == null) {
			init(context);
			if (sName == null) {
				Logger.w("not initialized");
				return false;
			}
		}

		File src_file = DefaultSharedPreferences.getFile(context);
		if (src_file == null) {
			Logger.d("shared preference file is not found");
			return false;
		}

		// Opening is retried up to RETRY_COUNT times, sleeping SLEEP_MSEC after each failure.
		FileOutputStream fos = null;
		for (int i = 0; i < RETRY_COUNT; i++) {
			try {
				fos = context.openFileOutput(sName, Context.MODE_PRIVATE);
			} catch (FileNotFoundException e1) {
				Logger.w(i + ": FileNotFoundException");
				fos = null;
			}
			if (fos != null) {
				break;
			}
			try {
				Thread.sleep(SLEEP_MSEC);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (fos == null) {
			LoggerRTM.e("Failed to open " + sName);
			return false;
		}

		boolean ret = true;
		FileInputStream fis = null;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			fis = new FileInputStream(src_file);
			src = fis.getChannel();
			dst = fos.getChannel();
			// A single transferTo call copies from offset 0 up to the source size read at this
			// moment.
			src.transferTo(0, src.size(), dst);
			Logger.d("copy shared preference to property");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (src != null) {
				try {
					src.close();
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
			}
			if (dst != null) {
				try {
					dst.close();
				} catch (IOException e) {
					e.printStackTrace();
					ret = false;
				}
			}
		}

		// The output stream is closed outside the finally block; a close failure also makes the
		// result false.
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Loads and parses the property file while holding both sSyncRoot and the ".lock" file lock,
	 * returning null on any failure. sLockFailed is cleared first and set only when the lock
	 * cannot be taken, which lets write tell a busy file from a missing or unreadable one.
	 * Recovery order: an empty file is restored from the ".bak" copy; if that fails or no file
	 * opens, the default shared preferences are copied in; if that also fails, null is returned
	 * with sLockFailed false.
	 */
	private static final Document readDocument(Context context) {
		synchronized (sSyncRoot) {
	        sLockFailed = false;

	        if (context == null) {
	            Logger.w("context is null");
	            return null;
	        }

	        if (sName == null) {
	            init(context);
	            if (sName == null) {
	                Logger.w("not initialized");
	                return null;
	            }
	        }

	        FileInputStream fis = null;
	        DocumentBuilder db = null;
	        Document document = null;
	        int i = 0;
	        FileOutputStream lockFos = null;
	        FileLock lock = null;
	        try {
	            do {
	                // The bound check sits at the top of the loop so it exits with lock still null
	                // after RETRY_COUNT failed attempts.
	                if (i >= RETRY_COUNT) {
	                    break;
	                }
	                // A nested read on the thread that already holds the lock is refused
	                if (sLockTid == android.os.Process.myTid()) {
	                    Logger.v("my thread has already acquired the lock. sLockTid=" + sLockTid);
	                    LoggerRTM.e("Failed to open " + sLockFileName);
	                    sLockFailed = true;
	                    return document;
	                }
	                if (sLockTid != 0) {
	                    Logger.v("another thread has already acquired the lock. sLockTid=" + sLockTid);
	                }

	                try {
	                    // tryLock returns null when another process holds the lock and throws
	                    // OverlappingFileLockException when this process already holds an
	                    // overlapping one; both cases fall through to a retry.
	                    lockFos = context.openFileOutput(sLockFileName, Context.MODE_PRIVATE);
	                    lock = lockFos.getChannel().tryLock();
	                } catch (IOException e1) {
	                    e1.printStackTrace();
	                } catch (OverlappingFileLockException e1) {
	                    e1.printStackTrace();
	                }
	                if (lock != null) {
	                    // Recording the thread id lets copyPropertyFile, reached below through
	                    // copyBackupPropertyToProperty, skip taking the lock again, which would
	                    // otherwise throw OverlappingFileLockException on every attempt.
	                    sLockTid = android.os.Process.myTid();
	                    Logger.v("my thread has acquired lock. sLockTid=" + sLockTid);
	                    break;
	                }
	                // Each failed attempt closes its stream so every retry opens a fresh one and
	                // descriptors do not accumulate.
	                if (lockFos != null) {
	                    try {
	                        lockFos.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                    lockFos = null;
	                }
	                try {
	                    Thread.sleep(SLEEP_MSEC);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }

	                i++;
	            } while (true);

	            if (lock == null) {
	                Logger.v("another thread has acquired the lock. sLockTid=" + sLockTid);
	                LoggerRTM.e("Failed to open " + sLockFileName);
	                sLockFailed = true;
	                return document;
	            }

	            // A missing file is not an error here; fis stays null and the shared preferences
	            // fallback below runs.
	            try {
	                fis = context.openFileInput(sName);
	            } catch (FileNotFoundException e) {
	                fis = null;
	            }

	            if (fis != null) {
	                try {
	                    // available() returning 0 on a freshly opened stream is taken as an empty
	                    // file.
	                    if (fis.available() == 0) {
	                        LoggerRTM.e("FileSize is zero.");
	                        try {
	                            fis.close();
	                        } catch (IOException e2) {
	                            e2.printStackTrace();
	                        }
	                        fis = null;
	                        // Restore the property file from its backup
	                        boolean ret = copyBackupPropertyToProperty(context);
	                        // The restore runs under the lock this method already holds; only on
	                        // success is the file reopened, otherwise fis stays null and the
	                        // fallback below runs.
	                        if (ret) {
	                            try {
	                                fis = context.openFileInput(sName);
	                            } catch (FileNotFoundException e2) {
	                                fis = null;
	                            }
	                        }
	                    }
	                } catch (IOException e1) {
	                    e1.printStackTrace();
	                }
	            }

	            if (fis == null) {
	                // Fall back to the default shared preferences file
	                boolean ret = copySharedPreferenceToProperty(context);
	                // If the copy fails or the copied file cannot be opened, null is returned with
	                // sLockFailed false, so write starts a new empty map.
	                if (ret) {
	                    try {
	                        fis = context.openFileInput(sName);
	                    } catch (FileNotFoundException e) {
	                        Logger.w(sName + " is not found");
	                        return document;
	                    }
	                } else {
	                    return document;
	                }
	            }

	            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	            // Parsing is retried on the same stream with SLEEP_MSEC pauses; a SAXException or
	            // IOException counts as one failed attempt.
	            for (i = 0; i < RETRY_COUNT; i++) {
	                try {
	                    document = db.parse(fis);
	                } catch (SAXException se) {
	                    document = null;
	                    Logger.w(i + ": SAXException");
	                } catch (IOException ie) {
	                    document = null;
	                    Logger.w(i + ": IOException");
	                }
	                if (document != null) {
	                    break;
	                }
	                try {
	                    Thread.sleep(SLEEP_MSEC);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (document == null) {
	                LoggerRTM.e("Failed DocumentBuilder#parse");
	                return document;
	            }
	        } catch (ParserConfigurationException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                if (fis != null) {
	                    try {
	                        fis.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	            } finally {
	                try {
	                    if (lock != null) {
	                        try {
	                            lock.release();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                } finally {
	                    // sLockTid is cleared after release is attempted, even if release threw.
	                    if (sLockTid != 0) {
	                        Logger.v("the thread has released the lock. sLockTid=" + sLockTid);
	                        sLockTid = 0;
	                    }
	                    if (lockFos != null) {
	                        try {
	                            lockFos.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
	        }

			return document;
		}
	}

	/**
	 * Returns the stored text for key under the given type element, or defValue when the file
	 * cannot be read, has no map or lacks the entry. Strings keep their value as element text,
	 * other types in a "value" attribute; for example, <int name="count" value="3"/> read as int
	 * with key count gives "3".
	 */
	private static final String read(Context context, String type, String key, String defValue) {
		Document doc = readDocument(context);
		if (doc == null) {
			Logger.w("properties is null");
			return defValue;
		}

		Node map = getMapNode(doc);
		if (map == null) {
			return defValue;
		}

		Node node = getChildNode(map, type, key);
		if (node == null) {
			Logger.d(key + " is not found in list");
			return defValue;
		}

		String ret = null;
		if (TYPE_STRING.equals(type)) {
			ret = node.getTextContent();
		} else {
			Node value = node.getAttributes().getNamedItem("value");
			if (value != null) {
				ret = value.getNodeValue();
			} else {
				Logger.w(key + " value is not found");
				return defValue;
			}
		}
		Logger.d("key=" + key + ", value=" + ret);

		return ret;
	}

	/**
	 * Applies one change to a freshly read document and saves it: a null value deletes the first
	 * matching element, an existing element has its text or value attribute replaced, and a
	 * missing one is appended. After a successful save the property file is copied to the ".bak"
	 * file; the result of that copy does not change the return value.
	 */
	private static final boolean write(Context context, String type, String key, String value) {
		Document doc = readDocument(context);
		// If the property file does not exist yet or cannot be parsed, the write starts from an
		// empty map. A file that could not be locked is left untouched.
		if (doc == null) {
			if (sLockFailed) {
				return false;
			}
			doc = newDocument();
			if (doc == null) {
				return false;
			}
		}

		Node map = getMapNode(doc);
		if (map == null) {
			return false;
		}
		Node node = getChildNode(map, type, key);

		if (value == null) {
			if (node != null) {
				map.removeChild(node);
			} else {
				Logger.w(key + " node is not found");
			}
		} else {
			if (node != null) {
				if (TYPE_STRING.equals(type)) {
					node.setTextContent(value);
				} else {
					Node nodeValue = node.getAttributes().getNamedItem("value");
					if (nodeValue != null) {
						nodeValue.setNodeValue(value);
					} else {
						Logger.w(key + " value is not found");
					}
				}
			} else {
				// New elements go at the end of the map; for example, setInt with key count and
				// value 3 appends <int name="count" value="3"/>.
				Element element = doc.createElement(type);
				element.setAttribute("name", key);
				if (TYPE_STRING.equals(type)) {
					element.appendChild(doc.createTextNode(value));
				} else {
					element.setAttribute("value", value);
				}
				map.appendChild(element);
			}
		}

		// Saving happens after readDocument has released the file lock, and writeDocument takes it
		// again; every caller of write holds sSyncRoot, which keeps other threads in this process
		// from acting between the two steps.
		boolean ret = writeDocument(context, doc);
		Logger.d("ret=" + ret + ", key=" + key + ", value=" + value);

		// The backup is refreshed only after a successful save, so a failed write leaves the last
		// saved copy in place.
		if (ret) {
			copyPropertyToBackupProperty(context);
		}

		return ret;
	}

	/**
	 * Builds an empty document holding only the root "map" element, the shape write and clear
	 * expect; returns null if no DocumentBuilder can be configured.
	 */
	private static final Document newDocument() {
		Document doc = null;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = db.newDocument();
			doc.appendChild(doc.createElement("map"));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			doc = null;
		}

		return doc;
	}

	/**
	 * Serializes document into the property file under the ".lock" file lock, replacing its
	 * contents. Returns true only after the transform completes; failing to get the lock or open
	 * the file after the retries, or a transformer error, gives false. Unlike readDocument it
	 * neither checks nor sets sLockTid.
	 */
	private static final boolean writeDocument(Context context, Document document) {
		if (context == null) {
			Logger.w("context is null");
			return false;
		}

		if (document == null) {
			Logger.w("document is null");
			return false;
		}

		if (sName == null) {
			init(context);
			if (sName == null) {
				Logger.w("not initialized");
				return false;
			}
		}

		FileOutputStream fos = null;
		FileLock lock = null;
		FileOutputStream fosLock = null;
		try {
			// Same lock protocol as readDocument: up to RETRY_COUNT tryLock attempts, each failed
			// one closing its stream before sleeping.
			for (int i = 0; i < RETRY_COUNT; i++) {
				try {
					fosLock = context.openFileOutput(sLockFileName, Context.MODE_PRIVATE);
					lock = fosLock.getChannel().tryLock();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OverlappingFileLockException e) {
					e.printStackTrace();
				}
				if (lock != null) {
					break;
				}
				if (fosLock != null) {
					try {
						fosLock.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					fosLock = null;
				}
				try {
					Thread.sleep(SLEEP_MSEC);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (lock == null) {
				LoggerRTM.e("Failed to open " + sLockFileName);
				return false;
			}

			// The property file is opened only once the lock is held, because opening with
			// MODE_PRIVATE truncates it, so readers taking the same lock never see the truncated
			// file.
			for (int i = 0; i < RETRY_COUNT; i++) {
				try {
					fos = context.openFileOutput(sName, Context.MODE_PRIVATE);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (fos != null) {
					break;
				}
				try {
					Thread.sleep(SLEEP_MSEC);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (fos == null) {
				LoggerRTM.e("Failed to open " + sName);
				return false;
			}

			// Output is XML 1.0 in UTF-8 with standalone="yes" and indentation.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(fos));

			// Returning here still runs the finally blocks, which close the file before releasing
			// the lock.
			return true;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} finally {
				try {
					if (lock != null) {
						try {
							lock.release();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} finally {
					if (fosLock != null) {
						try {
							fosLock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns defValue when the entry is missing or unreadable; a stored empty string comes back
	 * as an empty string, not as defValue.
	 */
	public static final String getString(Context context, String key, String defValue) {
		synchronized (sSyncRoot) {
			String ret = read(context, TYPE_STRING, key, defValue);
			if (ret == null) {
				return defValue;
			}
			return ret;
		}
	}

	public static final Set<String> getStringSet(Context context, String key, Set<String> defValues) {
		return null;
	}

	/**
	 * The default travels through read as text, e.g. false becomes "false", and is parsed back.
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so a stored "yes" reads
	 * as false.
	 */
	public static final boolean getBool(Context context, String key, boolean defValue) {
		synchronized (sSyncRoot) {
			String str = read(context, TYPE_BOOL, key, "" + defValue);
			if (str == null) {
				return defValue;
			}
			return Boolean.parseBoolean(str);
		}
	}

	/**
	 * A stored value that Float.parseFloat rejects is logged and defValue returned; e.g. defValue
	 * 1.5f with a stored "abc" gives 1.5f.
	 */
	public static final float getFloat(Context context, String key, float defValue) {
		synchronized (sSyncRoot) {
			float ret = defValue;
			String str = read(context, TYPE_FLOAT, key, "" + defValue);
			if (str == null) {
				return defValue;
			}
			try {
				ret = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Same scheme as getFloat: defValue 5 goes to read as "5"; a stored "12" gives 12, while a
	 * stored "12.0" fails parseInt and gives 5.
	 */
	public static final int getInt(Context context, String key, int defValue) {
		synchronized (sSyncRoot) {
			int ret = defValue;
			String str = read(context, TYPE_INT, key, "" + defValue);
			if (str == null) {
				return defValue;
			}
			try {
				ret = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * Only elements named "long" are read, so a key written with setInt is not found here and
	 * defValue is returned.
	 */
	public static final long getLong(Context context, String key, long defValue) {
		synchronized (sSyncRoot) {
			long ret = defValue;
			String str = read(context, TYPE_LONG, key, "" + defValue);
			if (str == null) {
				return defValue;
			}
			try {
				ret = Long.parseLong(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return ret;
		}
	}

	/**
	 * A null value removes the string entry for key instead of storing it.
	 */
	public static final boolean setString(Context context, String key, String value) {
		synchronized (sSyncRoot) {
			return write(context, TYPE_STRING, key, value);
		}
	}

	public static final boolean setStringSet(Context context, String key, Set<String> values) {
		return false;
	}

	/**
	 * Values are stored in their Java string form, e.g. true as "true" and 1.5f as "1.5", which
	 * the matching getter parses back.
	 */
	public static final boolean setBool(Context context, String key, boolean value) {
		synchronized (sSyncRoot) {
			return write(context, TYPE_BOOL, key, "" + value);
		}
	}

	public static final boolean setFloat(Context context, String key, float value) {
		synchronized (sSyncRoot) {
			return write(context, TYPE_FLOAT, key, "" + value);
		}
	}

	public static final boolean setInt(Context context, String key, int value) {
		synchronized (sSyncRoot) {
			return write(context, TYPE_INT, key, "" + value);
		}
	}

	public static final boolean setLong(Context context, String key, long value) {
		synchronized (sSyncRoot) {
			return write(context, TYPE_LONG, key, "" + value);
		}
	}

	/**
	 * Tries each TYPE in declaration order and stops at the first type holding key; each attempt
	 * reparses the file, so a missing key costs six full reads.
	 */
	public static final boolean contains(Context context, String key) {
		synchronized (sSyncRoot) {
			for (TYPE type : TYPE.values()) {
				if (read(context, type.toString(), key, null) != null) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Deletes the entry of the first type, in TYPE order, under which key is found, and leaves
	 * entries for the same key under later types. Example: key volume stored as int is found once
	 * string, string_set, boolean and float have missed, then write with a null value removes it.
	 */
	public static final boolean remove(Context context, String key) {
		synchronized (sSyncRoot) {
			for (TYPE type : TYPE.values()) {
				if ((read(context, type.toString(), key, null) != null) && write(context, type.toString(), key, null)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Overwrites the property file with an empty map through writeDocument, which takes the file
	 * lock; the ".bak" copy is not rewritten here.
	 */
	public static final boolean clear(Context context) {
		Document doc = newDocument();
		if (doc == null) {
			return false;
		}
		boolean ret = writeDocument(context, doc);
		Logger.d("ret=" + ret);

		return ret;
	}

	/**
	 * Resolves the property file by calling IOUtility.findFile on the app data directory and
	 * caches the result; returns null when init fails or no data directory is available.
	 */
	public static final File getFile(Context context) {
		if (sName == null) {
			init(context);
			if (sName == null) {
				Logger.w("not initialized");
				return null;
			}
		}

		if (sPreferencesFile == null) {
			File dataDir = IOUtility.getDataDir(context);
			if (dataDir == null) {
				Logger.v("dataDir == null.");
				return null;
			}
			sPreferencesFile = IOUtility.findFile(dataDir, sName, 2);
		}
		return sPreferencesFile;
	}

	/**
	 * Exposes the accessors' monitor so a caller can hold it across several calls; because Java
	 * monitors are reentrant, the accessors still run inside such a block.
	 */
	public static final Object getLocker() {
		return sSyncRoot;
	}

	/**
	 * Lists the element names tried by contains and remove; toString returns the XML element name
	 * rather than the constant name, e.g. BOOL gives "boolean".
	 */
	private enum TYPE {
		STRING(TYPE_STRING),
		STRING_SET(TYPE_STRINGSET),
		BOOL(TYPE_BOOL),
		FLOAT(TYPE_FLOAT),
		INT(TYPE_INT),
		LONG(TYPE_LONG);

		private String value;

		private TYPE(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Copies one private file onto another byte for byte under the ".lock" file lock; it backs up
	 * the property file after writes and restores it from the backup in readDocument. A missing or
	 * empty source gives false before the destination is opened, so an empty file never overwrites
	 * the other copy.
	 */
	private static final boolean copyPropertyFile(Context context, String src_name, String dst_name) {
		synchronized (sSyncRoot) {

	        if (context == null) {
	            Logger.w("context is null");
	            return false;
	        }

	        boolean ret = true;
	        FileOutputStream fos = null;
	        FileInputStream fis = null;
	        FileChannel src = null;
	        FileChannel dst = null;

	        FileOutputStream lockFos = null;
	        FileLock lock = null;
	        try {
	            for (int i = 0; i < RETRY_COUNT; i++) {
	                // The lock may already be held by this thread (called from readDocument)
	                if (sLockTid == android.os.Process.myTid()) {
	                    Logger.v("my thread has already acquired the lock. sLockTid=" + sLockTid);
	                    break;
	                }
	                if (sLockTid != 0) {
	                    Logger.v("another thread has already acquired the lock. sLockTid=" + sLockTid);
	                }

	                try {
	                    lockFos = context.openFileOutput(sLockFileName, Context.MODE_PRIVATE);
	                    lock = lockFos.getChannel().tryLock();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (OverlappingFileLockException e) {
	                    e.printStackTrace();
	                }
	                if (lock != null) {
	                    sLockTid = android.os.Process.myTid();
	                    Logger.v("my thread has acquired lock. sLockTid=" + sLockTid);
	                    break;
	                }
	                if (lockFos != null) {
	                    try {
	                        lockFos.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                    lockFos = null;
	                }
	                try {
	                    Thread.sleep(SLEEP_MSEC);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            // Goes on without a lock of its own only when this thread already holds it through
	            // readDocument; then the finally below neither releases the lock nor clears
	            // sLockTid, leaving both to readDocument.
	            if (lock == null && sLockTid != android.os.Process.myTid()) {
	                Logger.v("another thread has acquired the lock. sLockTid=" + sLockTid);
	                LoggerRTM.e("Failed to open " + sLockFileName);
	                return false;
	            }

	            try {
	                fis = context.openFileInput(src_name);
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	                fis = null;
	            }

	            if (fis == null) {
	                LoggerRTM.e("Failed to open " + src_name);
	                return false;
	            }

	            try {
	                if (fis.available() == 0) {
	                    LoggerRTM.e(src_name + " fileSize is zero.");
	                    return false;
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }

	            // The destination is opened, and so truncated, only after the source has passed
	            // the checks above.
	            for (int i = 0; i < RETRY_COUNT; i++) {
	                try {
	                    fos = context.openFileOutput(dst_name, Context.MODE_PRIVATE);
	                } catch (FileNotFoundException e) {
	                    Logger.w(i + ": FileNotFoundException");
	                }
	                if (fos != null) {
	                    break;
	                }
	                try {
	                    Thread.sleep(SLEEP_MSEC);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            if (fos == null) {
	                LoggerRTM.e("Failed to open " + dst_name);
	                return false;
	            }

	            try {
	                src = fis.getChannel();
	                dst = fos.getChannel();
	                src.transferTo(0, src.size(), dst);
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	                ret = false;
	            } catch (IOException e) {
	                e.printStackTrace();
	                ret = false;
	            } finally {
	                if (src != null) {
	                    try {
	                        src.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        ret = false;
	                    }
	                }
	                if (dst != null) {
	                    try {
	                        dst.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        ret = false;
	                    }
	                }
	            }
	        } finally {
	            try {
	                if (fis != null) {
	                    try {
	                        fis.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	                if (fos != null) {
	                    try {
	                        fos.close();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                        ret = false;
	                    }
	                }
	            } finally {
	                try {
	                    if (lock != null) {
	                        try {
	                            lock.release();
	                            if (sLockTid != 0) {
	                                Logger.v("the thread has released the lock. sLockTid=" + sLockTid);
	                                sLockTid = 0;
	                            }
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                } finally {
	                    if (lockFos != null) {
	                        try {
	                            lockFos.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
	            }
	        }

	        return ret;
		}
	}

	/**
	 * Copies the property file onto the ".bak" file; write calls it after a successful save.
	 */
	private static final boolean copyPropertyToBackupProperty(Context context) {
		if (context == null) {
			Logger.w("context is null");
			return false;
		}

		if (sName == null) {
			init(context);
		}

		if (sBackupFileName != null && sName != null) {
			boolean ret = copyPropertyFile(context, sName, sBackupFileName);
			Logger.d("copyPropertyToBackupProperty result=" + ret);
			return ret;
		} else {
			Logger.w("not initialized");
			return false;
		}
	}

	/**
	 * Copies the ".bak" file onto the property file; readDocument calls it for an empty property
	 * file while the current thread already holds the lock.
	 */
	private static final boolean copyBackupPropertyToProperty(Context context) {
		if (context == null) {
			Logger.w("context is null");
			return false;
		}

		if (sName == null) {
			init(context);
		}

		if (sBackupFileName != null && sName != null) {
			boolean ret = copyPropertyFile(context, sBackupFileName, sName);
			Logger.d("copyBackupPropertyToProperty result=" + ret);
			return ret;
		} else {
			Logger.w("not initialized");
			return false;
		}
	}

}
