/*
 * Reads a CSV channel list from the app's assets and caches the parsed rows as ContentValues in a
 * lazily created singleton. getList gets the singleton and calls the synchronized
 * createChannelList, which parses only when the cache is still null and otherwise hands back the
 * same list object. Each data line after the header yields up to two ContentValues, one for each
 * non-zero service ID in columns 8 and 9, and both carry the same common station fields.
 */
package jp.quavirel.px02.stationtv.localtuner.full.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;

/**
 * 
 * チャンネルの情報ファイルを元に、ContentValuesのリストを生成する
 *
 */
public class ChannelListAManager {
	/**
	 * Created on the first getInstance call while the class lock is held, so concurrent first
	 * callers share one instance.
	 */
	static ChannelListAManager theInstance;

	// 1行目はヘッダーなので読み飛ばす
	private final static int DATA_FIRST = 2;
	/**
	 * Stays null until a parse returns without throwing; after that every caller receives this
	 * same list.
	 */
	private ArrayList<ContentValues> mChannelList = null;
	
	private static ChannelListAManager getInstance(){
		Logger.d("LOCK START " + ChannelListAManager.class.getSimpleName() + ".class");
		
		synchronized (ChannelListAManager.class) {
			if (theInstance == null) {
				theInstance = new ChannelListAManager();
			}
		}
		
		Logger.d("LOCK END " + ChannelListAManager.class.getSimpleName() + ".class");
		return theInstance;
	}
	
	/**
	 * Synchronized on the instance, so the parse runs once even when several threads ask at the
	 * same moment; it also guards the shared work builder.
	 */
	private synchronized ArrayList<ContentValues> createChannelList(Context con, AssetManager assets) {
		if(mChannelList != null){
			return mChannelList;
		}
		try{
			mChannelList  = createContentValuesFromAsset(assets, "channellist.csv");
		}catch(Exception e){
			// A row that throws while parsing, such as a non-numeric column 3, discards the whole
			// result, so the next call parses the file again.
			mChannelList = null;
		}
		
		return mChannelList;
	}
	
	public static  ArrayList<ContentValues> getList(Context con, AssetManager assets){
		return getInstance().createChannelList(con, assets);
	}
	
	// チャンネルリストファイルから、ContentValuesのリストを生成する
	StringBuilder work = new StringBuilder();
	
	private ArrayList<ContentValues> createContentValuesFromAsset(AssetManager assets, String file) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		InputStream input = null;
		try {
			input = assets.open(file);
			
			BufferedReader reader;
			reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String line;
			int order = 1;
			while ((line = reader.readLine()) != null) {	
				Logger.i(line);
				// order starts at 1 and DATA_FIRST is 2, so only the header line is skipped.
				if(order++ >= DATA_FIRST){
					// The limit of -1 keeps trailing empty fields, so an empty service ID column
					// is still present as "".
					String[] dataArr = line.split(",", -1);
					if (dataArr.length > 4) {
						work.setLength(0);
						work.append("TS.");
						work.append(dataArr[4]);
						work.append(".");
						work.append(dataArr[7]);
						work.append(".");
						// With column 4 = "20" and column 7 = "1A2B" the base is "TS.20.1A2B.",
						// and each channel ID then appends that service's raw hex column.
						String channelIdBase = work.toString();
						
						// Channel ID
						String channelId0 = channelIdBase + dataArr[8];
						// Channel ID2
						String channelId1 = channelIdBase + dataArr[9];
						// 4:受信チャンネル
						String channelNumber = dataArr[4];
						
						// 5:Frequency
						String frequency = dataArr[5];
						// 8:serviceId
						int serviceId0 = 0;
						// An empty column leaves the ID at 0, and the row's first entry is then
						// skipped below.
						if(dataArr[8].length() != 0){
							serviceId0 = Integer.parseInt(dataArr[8], 16);
						}
						// 9:serviceId2
						int serviceId1 = 0;
						if(dataArr[9].length() != 0){
							serviceId1 = Integer.parseInt(dataArr[9], 16);
						}

						int channelNr0;
						int channelNr1;
						// For column 3 = 5, the first entry gets (50+1)*10 = 510 and the second
						// gets (50+601)*10 = 6510.
						channelNr0 = (Integer.parseInt(dataArr[3]) * 10 + 1) * 10;
						channelNr1 = (Integer.parseInt(dataArr[3]) * 10 + 600 + 1) * 10;
						
						// 7:対象ネットワークID
						int networkID = Integer.parseInt(dataArr[7], 16);

						// 0:対象地域
						String region = dataArr[0];
						// 1:県域
						String prefecture = dataArr[1];
						// 2:ブロック
						String block = dataArr[2];
						// 6:放送局名
						String stationName = dataArr[6];
						
						ContentValues values0 = new ContentValues();
						ContentValues values1 = new ContentValues();
						values0.put("channelNumber", channelNumber);
						values0.put("broadcastType", 0);

						values0.put("transportStreamID", networkID);
						values0.put("networkID", networkID);
						values0.put("frequency", frequency);
						values0.put("region", region);
						values0.put("prefecture", prefecture);
						values0.put("area", block);
						values0.put("stationName", stationName);
						values0.put("available", 100);
						// Common fields are copied before any per-service keys are added, so
						// values1 never inherits values0's service keys.
						values1.putAll(values0);
						
						if(serviceId0 > 0){
							values0.put("serviceID", serviceId0);
							values0.put("channelId", channelId0);
							values0.put("channelNr", channelNr0);
							values0.put("serviceType", 1);
							list.add(values0);
						}
						
						if(serviceId1 > 0){
							values1.put("serviceID", serviceId1);
							values1.put("channelId", channelId1);
							values1.put("channelNr", channelNr1);
							values1.put("serviceType", 192);
							list.add(values1);
						}
					}
				}
			}
			reader.close();
		} catch (FileNotFoundException e) {
			Logger.i("createContentValuesFromAsset ファイルが見つかりません");
		} catch (IOException e) {
			Logger.i("createContentValuesFromAsset ファイル読み出しまたは、CLOSE処理に失敗しました");
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		// A missing file or a read error still returns the rows collected so far (possibly none)
		// rather than null, so that result is cached.
		return list;
	}
}
