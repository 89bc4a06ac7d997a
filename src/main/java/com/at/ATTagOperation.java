package com.at;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * Holds one hit, either as prebuilt URL or as params to build later, plus its database id when it
 * was loaded from storage.
 */
public class ATTagOperation {
	//存储发送Hits所需要的数据，如果是存储在SQLite中的Hit，要包括存储SQLite的数据ID和存储时间的时间戳
	private int id = NULL;
	//AtInternet 请求Url
	private String atUrl;
	//存储时间的时间戳
	private long timestamp;
	private ATParams mParams;
	private boolean sendNow;
	//表示没有数据库存储的Id
	public static int NULL = -1;
	static final int VALUES_ALL = 0;
	public ATTagOperation(String atUrl) {
		init(atUrl, null,true,NULL,0);
	}
	public ATTagOperation(ATParams tParams,boolean issendNow,int id) {
		init(null,tParams,issendNow,id,0);
	}
	public ATTagOperation(String atUrl, ATParams tParams,boolean issendNow,int id, long timestamp) {
		init(atUrl,tParams,issendNow,id,timestamp);
	}
	public ATTagOperation(String atUrl, boolean issendNow,int id) {
		init(atUrl,null,issendNow,id,0);
	}
	
	public ATTagOperation(String atUrl, int id, long timestamp) {
		init(atUrl,null,true,id,timestamp);
	}		 
	
	private void init(String turl, ATParams tParams,boolean issendNow,int tid,long ttimestamp) {
		mParams = tParams;
		id = tid;
		timestamp = ttimestamp;
		sendNow = issendNow;
		// Stored hits get "&olt=" plus the storage time in seconds, for example 1500 ms becomes
		// olt=1.5; a hit built later from its params has no URL yet.
		if(id != NULL && turl != null) {
			StringBuilder sb = new StringBuilder(turl);
			sb.append("&olt=");
			ATTag.addTimestampUnix(sb, this.getTimestamp());
			atUrl = sb.toString();
		} else {
			atUrl = turl;
		}
	}
	
	/**
	 * Creates a new ContentValues dictionary. This is used before insertion in the database.
	 * @param valuesType VALUES_ALL if all values must be got.
	 * @return values as a ContentValues dictionary.
	 */
	public ContentValues getContentValue(int valuesType) {
		ContentValues values = new ContentValues();
		switch(valuesType) {
		case VALUES_ALL:
			values.put(ATDbHelper.URL, atUrl);
			values.put(ATDbHelper.TIME_STAMPS, getTimestamp());
			break;
		}
		return values;
	}
	
	public int getId() {
		return id;
	}
	
	public boolean getIsSendNow() {
		return sendNow;
	}
	
	public ATParams getParams() {
		return mParams;
	}
	
	public long getTimestamp() {
		// A timestamp of 0 is treated as unset and lazily replaced with the current time on first
		// read, then kept.
		if(timestamp == 0) {
			timestamp = System.currentTimeMillis();
		}
		return timestamp;
	}
	
	public String getUrl() {
		return atUrl;
	}
	
	public boolean isEmpty() {
	   // The operation counts as empty only when it has neither a URL nor params.
	   return TextUtils.isEmpty(atUrl) && (mParams== null);	  
	}

	public void setIsSendNow(boolean sendNow) {
		this.sendNow = sendNow;
	}
	
	public void setUrl(String url) {
		this.atUrl = url;
	}
}
