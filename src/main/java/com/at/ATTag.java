package com.at;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * Singleton tracker: builds hit URLs and either sends them on a single background thread or stores
 * them in SQLite according to the offline mode.
 */
public class ATTag {
	//常量，logcat TAG
	public static final String LOG_TAG = "ATXITI"; 
	/** Base AT Internet Url */
	private static final String BASE_AT_URL = ".xiti.com/hit.xitif";
	private static final String VTAG = "1.0.001";
	//本地时间的日期格式
	SimpleDateFormat localTimePattern = new SimpleDateFormat("HH'x'mm'x'ss");
	//单例模式
	private static ATTag INSTANCE = null;
	//数据库操作类
	private ATDbHelper dbHelper;
	
	private ATPhoneInformation phoneInfo;
	
	//添加任务的任务执行线程，这个有执行固定延迟任务的功能，类似java.util.Timer
	private final ScheduledThreadPoolExecutor mAsyncLoader = new ScheduledThreadPoolExecutor(1);
	//存放操作的数据结构（栈）
	final Stack mThingsToLoad = new Stack();
	//pop操作的Runnable，可以理解为pop()出栈发送任务Runnable
	private final Runnable mPopStackRunnable = new ATTagPopStackRunnable(this);
	//ATInternet appid
	private String siteId;
	//Url sub Domain
	private String subdomain;
	//二级站点Id
	private String subsiteId;
	//离线模式
	private OfflineMode offlineMode;
	//Debug 模式
	private static boolean debugEnabled = false;
	//当前网络状态
	private ATReachability mReachability;
	
	public void setModeDebug(boolean enabled) {
		debugEnabled = enabled;
	}
	//新建添加人物栈中
	private void add(ATTagOperation tagAction) {
        synchronized (mThingsToLoad) {
        	// Inserting at index 0 while the runnable pops from the top makes the oldest queued
        	// operation the first one processed.
        	mThingsToLoad.add(0,tagAction);
        }
        // One runnable is scheduled per added operation, and the executor has one thread, so
        // operations are handled one at a time.
        mAsyncLoader.execute(mPopStackRunnable);
	}

	/**
	 * Convert the String timestamp in milliseconds in UNIX value based on seconds.
	 * @param sb StringBuilder that will output the timestamp.
	 * @param milliseconds String timestamp in milliseconds.
	 */
	public static void addTimestampUnix(StringBuilder sb, long milliseconds) {
		// Worked example: 1500 ms gives 1.5, appended as "1" followed by ".5"; 2000 ms gives "2"
		// followed by ".0".
		long intTimestamp = milliseconds / 1000;
		sb.append(intTimestamp);
		// The fraction comes from the milliseconds alone: it is 0 or at least 0.001, so
		// Double.toString never writes it in E notation nor with rounding noise.
		String sTimestamp = Double.toString((double) (milliseconds % 1000) / 1000);
		// Double.toString of the fraction starts with "0", so substring(1) keeps only the "." and
		// the digits after it.
		sb.append(sTimestamp.length() > 1 ? sTimestamp.substring(1) : "");
	}
	
	private String buildUrl(ATParams atTagParams) {
		final StringBuilder sbBuilder = new StringBuilder();
		//先连接apid， domain
		sbBuilder.append("http://").append(subdomain).append(BASE_AT_URL).append("?s=").append(siteId);
		//vtag
		sbBuilder.append("&vtag=").append(VTAG);
		
		if(atTagParams != null) {
			sbBuilder.append(atTagParams.toString());
			// The default subsite id is added only when the params do not already carry their own
			// level 2 value.
			if(!atTagParams.hasLevel2() && !TextUtils.isEmpty(subsiteId)) {
				sbBuilder.append("&").append(ATParams.KEY.S2).append("=");
				sbBuilder.append(URLEncoder.encode(subsiteId));
			}
		}else if(!TextUtils.isEmpty(subsiteId)) {
			sbBuilder.append("&").append(ATParams.KEY.S2).append("=");
			sbBuilder.append(URLEncoder.encode(subsiteId));
		}
		
		//Device,manufacturer
		sbBuilder.append(this.phoneInfo);
		//时间
		sbBuilder.append("&").append(ATParams.KEY.NA).append("=");
		addTimestampUnix(sbBuilder,System.currentTimeMillis());
		//现在时间  hours
		String localTime = localTimePattern.format(new Date(System.currentTimeMillis()));
		sbBuilder.append("&").append(ATParams.KEY.HL).append("=").append(URLEncoder.encode(localTime));
		return sbBuilder.toString();
	}

	private void deleteSingleHitsFromDatabase(int key) {
		this.dbHelper.deleteUrl(key);
	}

	/**
	 * Execute the url request any the result is append in the output log.
	 * @param url
	 * @return
	 */
	private boolean doRequest(final String url)
	{
		final HttpGet httpGet = new HttpGet(url);
		try {
			final HttpResponse response = ATHttpManager.getHttpManager().execute(httpGet);
			if(response != null) {
				outputLog( "AT.RequestSent "+response.getStatusLine().getStatusCode() + " url("+url+")",1);
			} else {
				outputLog("AT.RequestNoResponse("+url+")",1);
				return false;
			}
		} catch (ClientProtocolException e) {
			outputLog("ClientProtocolException AT.doRequest("+url+") !", e);
			return false;
		} catch (IOException e) {
			outputLog("IOException AT.doRequest("+url+") !", e);
			return false;
		} finally {
			// The request is aborted in every case so the connection is released, including after
			// success or an exception.
			httpGet.abort();
		}
		return true;
	}

	/**
	 * @param context
	 * @param subDomain
	 * @param idSite
	 * @return
	 */
	public static ATTag init(Context context, int subDomain, int idSite) {
		final Resources res = context.getResources();
		return init(context, res.getString(subDomain), res.getString(idSite), null);
	}

	/**
	 * @param context
	 * @param subDomain
	 * @param idSite
	 * @param subsiteId
	 * @return
	 */
	public static ATTag init(Context context, int subDomain, int idSite, int subsiteId) {
		final Resources res = context.getResources();
		return init(context, res.getString(subDomain), res.getString(idSite), res.getString(subsiteId));
	}

	/**
	 * @param context
	 * @param subDomain
	 * @param idSite
	 * @return
	 */
	public static ATTag init(Context context, String subDomain, String idSite) {
		// Only the first init call creates the instance; later calls return it unchanged and
		// ignore their arguments.
		if(INSTANCE == null) {
			// The offline mode is always OfflineModeNever here, which means failed hits are
			// dropped and never saved.
			INSTANCE = new ATTag(context, subDomain, idSite, null,
					OfflineMode.OfflineModeNever);
		}
		
		return INSTANCE;
	}

	/**
	 * @param context
	 * @param subDomain
	 * @param idSite
	 * @param subsiteId
	 * @return
	 */
	public static ATTag init(Context context, String subDomain, String idSite, String subsiteId) {
		if(INSTANCE == null) {
			INSTANCE = new ATTag(context, subDomain, idSite, subsiteId,
					OfflineMode.OfflineModeNever);
		}
		return INSTANCE;
	}

	private void initDatabase(Context context) {
		dbHelper = new ATDbHelper(context);
	}
	/**
	 * Save or queue the hit according to the offline mode.
	 * @param tagParams
	 */
	private void launchRequest(final ATParams tagParams) {
		// Always mode skips the network and stores the URL right away, tagged with
		// network=offline.
		if (offlineMode == OfflineMode.OfflineModeAlways) {
			tagParams.setNetwork("offline");
			saveHit(this.buildUrl(tagParams));
		} else if (offlineMode == OfflineMode.OfflineModeRequired) {
			add(new ATTagOperation(tagParams,false,ATTagOperation.NULL));
		} else if (offlineMode == OfflineMode.OfflineModeNever) {
			add(new ATTagOperation(tagParams,true,ATTagOperation.NULL));
		}
	}
	
	public static void outputLog(String message , int level) {
		if(level == 1 && debugEnabled) {
			Log.d(LOG_TAG, "AT Debug Info :" + message);
		}
	}
	
	public static void outputLog(String message , Exception e) {
		Log.d(LOG_TAG, "AT Exception :" + message + " \t  Error message :" + e.getMessage());
	}

	/**
	 * 发送或者存储历史记录
	 */
	final void runSendOrSaveHits(ATTagOperation operation) {
		// Stored hits are flushed oldest first before the current one; the first failure stops the
		// flush, and the current hit is then saved instead of sent.
		if(mReachability.currentReachbilityStatus() != ATReachability.NetworkStatus.NotReachable) {
			boolean result = true;
			Iterator<ATTagOperation> i = dbHelper.getWaitTask().iterator();
			
			while (i.hasNext()) {
				result = this.sendHits(i.next());
				if (!result) {
					break;
				}
			}
			if(result) {
				// An empty operation, such as the one queued by sendNow, only triggers the flush
				// of stored hits.
				if(!operation.isEmpty()) {
					ATParams atParams = operation.getParams();
					if (atParams != null) {
						operation.setUrl(buildUrl(atParams));
					}
					if (!sendHits(operation)) {
						this.saveOfflineHit(operation);
					}
				}
				
			} else {
				if(!operation.isEmpty()) 
				this.saveOfflineHit(operation);
			}
		} else {
			this.saveOfflineHit(operation);
		}
		
		// The database is closed after every operation, so the helper must reopen it on the next
		// use.
		dbHelper.close();
	}
	/**
	 * Save the String url in the Database.
	 * @param operation the hit to save.
	 */
	private void saveHit(ATTagOperation operation) {
		// Only operations without a database id are inserted, so a stored hit that fails again is
		// not duplicated.
		if (operation.getId() == ATTagOperation.NULL) {
			ATParams atParams = operation.getParams();
			if (atParams != null) {
				atParams.setNetwork("offline");
				operation.setUrl(buildUrl (atParams));
				}
			dbHelper.insertUrl(operation);
		}
	}

	private void saveHit(String atUrl) {
		dbHelper.insertUrl(atUrl);
	}

	/**
	 * Test offlineMode and save the hit regarding to the OfflineMode value.
	 * @param operation the hit to save.
	 */
	private void saveOfflineHit(ATTagOperation operation) {
		// In Never mode a hit that cannot be sent is discarded.
		if (offlineMode != OfflineMode.OfflineModeNever) { saveHit(operation); }
	}
	/**
	 * Send a hit and remove it from the database when it was stored there.
	 * @param operation
	 * @return
	 */
	private boolean sendHits(ATTagOperation operation) {
		final boolean result = this.doRequest(operation.getUrl());
		// The non-short-circuit & still deletes only when the request succeeded and the hit came
		// from the database.
		if((!(operation.getId() == ATTagOperation.NULL)) & result) {
			this.deleteSingleHitsFromDatabase(operation.getId());
		}
		return result;
	}

	public static void sendNow() {
		if(INSTANCE == null) {
			throw new IllegalStateException("AT tag must be initialized before use.");
		}
		// The operation has an empty URL and no params, so isEmpty is true and it acts as a flush
		// request.
		INSTANCE.add(new ATTagOperation("",true,ATTagOperation.NULL));
	}

	/**
	 * @param tagParams
	 */
	public static void tagPage(ATParams tagParams) {
		if(INSTANCE == null) {
			throw new IllegalStateException("AT tag must be initialized before use.");
		}
		INSTANCE.launchRequest(tagParams);
	}
	
	public void stop() {
		synchronized (mThingsToLoad) {
			mThingsToLoad.clear();
			// Pending operations are dropped and the worker is interrupted; the instance cannot
			// accept new work after this, so the next init creates a new one.
			mAsyncLoader.shutdownNow();
			INSTANCE = null;
		if(this.dbHelper.isOpen())this.dbHelper.close();
		}
	}

	/**
	 * @param subdomain
	 * @param siteId
	 * @param offlineMode
	 */
	private ATTag(Context context, String subdomain, String siteId, String level2,
			OfflineMode offlineMode) {
		super();
		this.subdomain = subdomain;
		this.siteId = siteId;
		this.subsiteId = level2;
		this.offlineMode = offlineMode;
		initDatabase(context);
		this.mReachability = new ATReachability(context);
		this.phoneInfo = new ATPhoneInformation(context);
	}

	enum OfflineMode {
		OfflineModeNever,
		OfflineModeRequired,
		OfflineModeAlways
	}
}
