package com.weibo.mobileads.store;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.weibo.mobileads.model.AdEntry;
import com.weibo.mobileads.model.AdInfo;
import com.weibo.mobileads.util.AdUtil;
import com.weibo.mobileads.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cached ads of every position with their counters, the records of what was requested,
 * shown, clicked and closed, and the background stays still to be reported. Kept in SQLite
 * (examplemobileads.db); an ad is stored whole, serialized.
 */
public class AdCacheManager {
	/**
	 * These are the values of records.kind; the clear methods delete records by them.
	 */
	private static final String KIND_REQUEST = "request";
	private static final String KIND_DISPLAY = "display";
	private static final String KIND_CLICK = "click";
	private static final String KIND_CLOSE = "close";

	private static AdCacheManager instance = null;

	private final Context context;
	private SQLiteDatabase database = null;
	/** Ads hidden until the host resumes them, by position. */
	private final Map<String, Set<String>> hiddenAds = new HashMap<String, Set<String>>();

	private AdCacheManager(Context context) {
		// The application context is kept so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized AdCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdCacheManager(context);
		}
		return instance;
	}

	private SQLiteDatabase getDatabase() {
		// Reopens the database if it was closed; every query goes through here.
		if (database == null || !database.isOpen()) {
			database = new AdDbHelper(context).getWritableDatabase();
		}
		return database;
	}

	/** The user the cache and its counters belong to: the host Weibo client's visitor, or "". */
	public String getUserId() {
		return AdUtil.getWeiBoVisitorUid();
	}

	// ----- ads

	private static byte[] serialize(AdInfo ad) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(ad);
			objects.close();
			return out.toByteArray();
		} catch (Exception e) {
			// Rethrown unchecked, so store never writes a row without its data.
			throw new IllegalStateException(e);
		}
	}

	private static AdInfo deserialize(byte[] data) {
		try {
			return (AdInfo) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			LogUtils.error("read cached ad", e);
			// A blob that no longer reads as an AdInfo yields null, and query skips it.
			return null;
		}
	}

	private synchronized List<AdInfo> query(String selection, String[] args) {
		List<AdInfo> ads = new ArrayList<AdInfo>();
		// The rows come ordered by sort_num, so callers receive the ads in display order.
		Cursor cursor = getDatabase().query("ads", new String[] {"data"}, selection, args, null, null, "sort_num");
		try {
			while (cursor.moveToNext()) {
				AdInfo ad = deserialize(cursor.getBlob(0));
				if (ad != null) {
					ads.add(ad);
				}
			}
		} finally {
			cursor.close();
		}
		return ads;
	}

	private synchronized void store(AdInfo ad) {
		ContentValues values = new ContentValues();
		values.put("pos_id", ad.getPosId());
		values.put("ad_id", ad.getAdId());
		values.put("adword_id", ad.getAdWordId());
		values.put("sort_num", ad.getSortNum());
		values.put("data", serialize(ad));
		// pos_id and ad_id identify an ad, but the table has no unique key on them. Update first,
		// and insert only when no row matched.
		if (getDatabase().update("ads", values, "pos_id = ? AND ad_id = ?", new String[] {ad.getPosId(), ad.getAdId()}) == 0) {
			getDatabase().insert("ads", null, values);
		}
	}

	/** Every cached ad with its counters. */
	public List<AdInfo> getAdInfos() {
		return query(null, null);
	}

	/**
	 * The position's ads that may show now: in their time window, visible (in their current time
	 * slot, if they have slots), with their file, not hidden, and the position not paused; by sort
	 * number.
	 */
	public List<AdInfo> getAds(String posId, String uid) {
		List<AdInfo> showable = new ArrayList<AdInfo>();
		long now = System.currentTimeMillis();
		// A paused position shows nothing, whatever its ads' visibility.
		if (getNoShowUntil(posId) > now) {
			return showable;
		}
		Set<String> hidden = hiddenAds.get(posId);
		// Ads whose file is missing are skipped here but stay in the table.
		for (AdInfo ad : query("pos_id = ? AND missing = 0", new String[] {posId})) {
			AdInfo.AdTime slot = ad.getCurrentAdTime();
			// When a time slot is current, its flag decides; the ad's own flag counts only outside
			// slots.
			boolean visible = slot != null ? slot.getVisible() != 0 : ad.getVisible() != 0;
			// Both ends are inclusive. An ad without a begin or end time is open on that side.
			boolean inWindow = (ad.getBeginTime() == null || ad.getBeginTimeMillis() <= now)
					&& (ad.getEndTime() == null || now <= ad.getEndTimeMillis());
			if (visible && inWindow && (hidden == null || !hidden.contains(ad.getAdId()))) {
				showable.add(ad);
			}
		}
		return showable;
	}

	/**
	 * Replaces the cached ads of the positions (a comma list) with the fetched ones, each under
	 * its own position. An ad cached before keeps its counters and visibility (its time slots'
	 * too, when it has the same ones); a new one is visible.
	 */
	public synchronized void saveAds(String posIds, List<AdInfo> ads) {
		Map<String, AdInfo> old = new HashMap<String, AdInfo>();
		// Each position's old ads are read before its rows are deleted, or their counters would be
		// lost. A position listed twice finds nothing the second time, and the first read stays in
		// old. An ad of a position not in the list is stored without removing that position's old
		// rows.
		for (String posId : posIds.split(",")) {
			for (AdInfo ad : query("pos_id = ?", new String[] {posId})) {
				old.put(ad.getPosId() + "/" + ad.getAdId(), ad);
			}
			getDatabase().delete("ads", "pos_id = ?", new String[] {posId});
		}
		for (AdInfo ad : ads) {
			AdInfo before = old.get(ad.getPosId() + "/" + ad.getAdId());
			// The ad is marked visible first and the old flags are copied over it, so only new ads
			// and changed slot layouts start visible.
			markVisible(ad);
			if (before != null) {
				ad.setVisible(before.getVisible());
				ad.setCurrentDisplayCount(before.getCurrentDisplayCount());
				ad.setCurrentClickCount(before.getCurrentClickCount());
				ad.setCurrentCloseCount(before.getCurrentCloseCount());
				ad.setCurrentTimeoutCount(before.getCurrentTimeoutCount());
				// the same time slots, in order, keep their visibility
				if (ad.getAdTimes() != null && before.getAdTimes() != null
						&& ad.getAdTimes().size() == before.getAdTimes().size()) {
					for (int i = 0; i < ad.getAdTimes().size(); i++) {
						((AdInfo.AdTime) ad.getAdTimes().get(i)).setVisible(
								((AdInfo.AdTime) before.getAdTimes().get(i)).getVisible());
					}
				}
			}
			store(ad);
		}
	}

	/** Stops selecting the position's ads that use this file. */
	public synchronized void handleMissingAdFile(String posId, String adwordId) {
		ContentValues values = new ContentValues();
		// The row is flagged, not deleted. store leaves the flag as it is, but saveAds deletes and
		// reinserts the rows, which resets it to 0.
		values.put("missing", 1);
		getDatabase().update("ads", values, "pos_id = ? AND adword_id = ?", new String[] {posId, adwordId});
	}

	/** Before the first selection of a day: the ads hidden for the rest of the day show again. */
	public synchronized void prepare() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The check compares the local date string, so the reset runs at most once per date.
		if (!today.equals(AdUtil.readStringSharePreferences(context, "ad_cache_day", ""))) {
			for (AdInfo ad : getAdInfos()) {
				showAgain(ad);
			}
			// Written after every ad is stored, so an interruption before this line repeats the
			// reset on the next call.
			AdUtil.writeStringSharePreferences(context, "ad_cache_day", today);
		}
	}

	private void showAgain(AdInfo ad) {
		markVisible(ad);
		store(ad);
	}

	/** The ad and each of its time slots show. */
	private static void markVisible(AdInfo ad) {
		ad.setVisible(1);
		if (ad.getAdTimes() != null) {
			for (Object slot : ad.getAdTimes()) {
				((AdInfo.AdTime) slot).setVisible(1);
			}
		}
	}

	/** Drops expired ads and the records of ads no longer cached. */
	public synchronized void cleanCache() {
		long now = System.currentTimeMillis();
		for (AdInfo ad : getAdInfos()) {
			// An ad without an end time never expires here.
			if (ad.getEndTime() != null && ad.getEndTimeMillis() < now) {
				getDatabase().delete("ads", "pos_id = ? AND ad_id = ?", new String[] {ad.getPosId(), ad.getAdId()});
			}
		}
		// Request records have an empty ad_id and are kept. Other records go once their ad is no
		// longer cached.
		getDatabase().execSQL("DELETE FROM records WHERE ad_id != '' AND NOT EXISTS"
				+ " (SELECT 1 FROM ads WHERE ads.pos_id = records.pos_id AND ads.ad_id = records.ad_id)");
	}

	/** Saves the ad's visibility. */
	public void saveAdInfo(String posId, AdInfo ad) {
		// posId is not read; the ad's own pos_id and ad_id choose the row.
		store(ad);
	}

	/** Saves the visibility of the ad's time slot. */
	public void updateAdTime(String posId, AdInfo ad, AdInfo.AdTime slot) {
		// The whole ad is stored, slot included; posId and slot are not read.
		store(ad);
	}

	/** Hides the ad (visible 0) until the host resumes the position, or shows it again. */
	public synchronized void saveAdDisplay(String posId, AdInfo ad, int visible) {
		// The hidden set lives only in memory, so hidden ads show again after the process
		// restarts.
		Set<String> hidden = hiddenAds.get(posId);
		if (hidden == null) {
			hidden = new HashSet<String>();
			hiddenAds.put(posId, hidden);
		}
		if (visible == 0) {
			hidden.add(ad.getAdId());
		} else {
			hidden.remove(ad.getAdId());
		}
	}

	/** The position's hidden ads show again. */
	public synchronized void markAdResumed(String posId) {
		hiddenAds.remove(posId);
	}

	/** The position's closed ads show again, and its pause ends. */
	public synchronized void resetCloseState(String posId) {
		markAdResumed(posId);
		for (AdInfo ad : query("pos_id = ?", new String[] {posId})) {
			showAgain(ad);
		}
		// Deleting the position row ends a pause set by setNoShowTime.
		getDatabase().delete("positions", "pos_id = ?", new String[] {posId});
	}

	// ----- records and counters

	private synchronized void record(String posId, AdInfo ad, String kind) {
		ContentValues values = new ContentValues();
		values.put("pos_id", posId);
		// Position-level records, such as requests, store an empty ad_id.
		values.put("ad_id", ad == null ? "" : ad.getAdId());
		values.put("kind", kind);
		values.put("time", System.currentTimeMillis());
		getDatabase().insert("records", null, values);
	}

	private synchronized List<Long> times(String posId, String kind, long since) {
		List<Long> times = new ArrayList<Long>();
		Cursor cursor = getDatabase().query("records", new String[] {"time"}, "pos_id = ? AND kind = ? AND time >= ?",
				new String[] {posId, kind, String.valueOf(since)}, null, null, "time");
		try {
			while (cursor.moveToNext()) {
				times.add(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		return times;
	}

	public synchronized void recordClick(String posId, AdInfo ad) {
		// Clicks are counted on the ad and, when one is current, on its slot; displays and closes
		// are counted only on the ad.
		ad.setCurrentClickCount(ad.getCurrentClickCount() + 1);
		AdInfo.AdTime slot = ad.getCurrentAdTime();
		if (slot != null) {
			slot.setCurrentClickCount(slot.getCurrentClickCount() + 1);
		}
		store(ad);
		record(posId, ad, KIND_CLICK);
	}

	public synchronized void recordClose(String posId, AdInfo ad) {
		ad.setCurrentCloseCount(ad.getCurrentCloseCount() + 1);
		store(ad);
		record(posId, ad, KIND_CLOSE);
	}

	/** One more display of the ad. */
	public synchronized void recordDisplay(String posId, AdInfo ad) {
		ad.setCurrentDisplayCount(ad.getCurrentDisplayCount() + 1);
		store(ad);
		record(posId, ad, KIND_DISPLAY);
	}

	/** One more display of the ad, counted on the handler's thread when there is one. */
	public void recordDisplay(String uid, final String posId, final AdInfo ad, Handler handler) {
		// uid is not used. With a handler, the count happens later on the handler's thread.
		if (handler == null) {
			recordDisplay(posId, ad);
		} else {
			handler.post(new Runnable() {
				public void run() {
					recordDisplay(posId, ad);
				}
			});
		}
	}

	/** One more request for the position's ads. */
	public void recordRequest(Activity activity, String uid, String posId, Handler handler) {
		// activity, uid and handler are not used; the request is written at once.
		record(posId, null, KIND_REQUEST);
	}

	/** The times of the position's requests, as datetimes. */
	public Set<String> getRecords(String posId) {
		// Kept in time order. Two requests in the same second give one entry.
		Set<String> datetimes = new LinkedHashSet<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (long time : times(posId, KIND_REQUEST, 0)) {
			datetimes.add(format.format(new Date(time)));
		}
		return datetimes;
	}

	/** The position's request times (seconds) by position id. */
	public Map getRefreshCounts(String posId) {
		Set<Long> seconds = new LinkedHashSet<Long>();
		for (long time : times(posId, KIND_REQUEST, 0)) {
			// Seconds since the epoch; requests within the same second merge into one.
			seconds.add(time / 1000);
		}
		Map<String, Set<Long>> counts = new LinkedHashMap<String, Set<Long>>();
		// With no requests the result is an empty map, not a map holding an empty set.
		if (!seconds.isEmpty()) {
			counts.put(posId, seconds);
		}
		return counts;
	}

	/** The display times (seconds) of each of the position's ads, by ad id. */
	public synchronized Map<String, Collection<Long>> getDisplayTimes(String posId) {
		Map<String, Collection<Long>> displays = new LinkedHashMap<String, Collection<Long>>();
		Cursor cursor = getDatabase().query("records", new String[] {"ad_id", "time"}, "pos_id = ? AND kind = ?",
				new String[] {posId, KIND_DISPLAY}, null, null, "time");
		try {
			while (cursor.moveToNext()) {
				// Ad ids appear in the order of their first display.
				Collection<Long> times = displays.get(cursor.getString(0));
				if (times == null) {
					times = new ArrayList<Long>();
					displays.put(cursor.getString(0), times);
				}
				times.add(cursor.getLong(1) / 1000);
			}
		} finally {
			cursor.close();
		}
		return displays;
	}

	/** How many of the position's ads were closed in the last given minutes. */
	public int getQuickCloseCount(String posId, long minutes) {
		// For example, 30 minutes looks back 1,800,000 ms. A close exactly at that edge is
		// counted.
		return times(posId, KIND_CLOSE, System.currentTimeMillis() - minutes * 60000L).size();
	}

	/** Shows none of the position's ads for the given minutes. */
	public synchronized void setNoShowTime(String posId, long minutes) {
		ContentValues values = new ContentValues();
		values.put("pos_id", posId);
		values.put("no_show_until", System.currentTimeMillis() + minutes * 60000L);
		// replace overwrites an earlier pause, so the latest call decides even when it is shorter.
		getDatabase().replace("positions", null, values);
	}

	private synchronized long getNoShowUntil(String posId) {
		Cursor cursor = getDatabase().query("positions", new String[] {"no_show_until"}, "pos_id = ?",
				new String[] {posId}, null, null, null);
		try {
			// No row means no pause, since 0 is never after now.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	// ----- after a report the server accepted

	/** The timeouts reported for the position start again from zero. */
	public synchronized void clearNoResponseRecord(String posId) {
		for (AdInfo ad : query("pos_id = ?", new String[] {posId})) {
			ad.setCurrentTimeoutCount(0);
			store(ad);
		}
	}

	/** The closes reported for the position start again from zero. */
	public synchronized void clearFailedRecord(String posId) {
		for (AdInfo ad : query("pos_id = ?", new String[] {posId})) {
			ad.setCurrentCloseCount(0);
			store(ad);
		}
		// Only close records go here; displays, clicks and requests are cleared by
		// clearRetryRecord.
		getDatabase().delete("records", "pos_id = ? AND kind = ?", new String[] {posId, KIND_CLOSE});
	}

	/** The displays, clicks and requests reported for the position start again from zero. */
	public synchronized void clearRetryRecord(String posId) {
		for (AdInfo ad : query("pos_id = ?", new String[] {posId})) {
			ad.setCurrentDisplayCount(0);
			ad.setCurrentClickCount(0);
			store(ad);
		}
		// Timeouts are left alone; only clearNoResponseRecord resets them.
		getDatabase().delete("records", "pos_id = ? AND kind IN (?, ?, ?)",
				new String[] {posId, KIND_DISPLAY, KIND_CLICK, KIND_REQUEST});
	}

	// ----- background stays

	/** Records that the app just came back after the given seconds in the background. */
	public synchronized void setSwitchBackgroundInterval(int seconds) {
		ContentValues values = new ContentValues();
		// The datetime has second precision. Two stays with the same datetime and seconds are
		// indistinguishable to saveItems.
		values.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		values.put("seconds", seconds);
		getDatabase().insert("entries", null, values);
	}

	/** The background stays not yet reported. */
	public synchronized ArrayList<AdEntry> getItems() {
		ArrayList<AdEntry> items = new ArrayList<AdEntry>();
		Cursor cursor = getDatabase().query("entries", new String[] {"datetime", "seconds"}, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				items.add(new AdEntry(cursor.getString(0), cursor.getInt(1)));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	/** The given stays were delivered: they are no longer pending. */
	public synchronized void saveItems(ArrayList<AdEntry> delivered) {
		if (delivered == null) {
			return;
		}
		for (AdEntry entry : delivered) {
			// Deletes every row equal in datetime and seconds, including equal rows that were not
			// in the list.
			getDatabase().delete("entries", "datetime = ? AND seconds = ?",
					new String[] {entry.getDatetime(), String.valueOf(entry.getSeconds())});
		}
	}

	private static class AdDbHelper extends SQLiteOpenHelper {
		AdDbHelper(Context context) {
			// While the version stays 1 and onUpgrade does nothing, a change in onCreate reaches
			// only new installs.
			super(context, "examplemobileads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, pos_id TEXT, ad_id TEXT,"
					+ " adword_id TEXT, sort_num INTEGER, missing INTEGER DEFAULT 0, data BLOB)");
			db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, pos_id TEXT, ad_id TEXT,"
					+ " kind TEXT, time INTEGER)");
			// One row per position; the replace in setNoShowTime relies on this primary key.
			db.execSQL("CREATE TABLE positions (pos_id TEXT PRIMARY KEY, no_show_until INTEGER)");
			db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime TEXT, seconds INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
