/*
 * Keeps a persistent, capacity-limited cache of downloaded ad assets keyed by URL. Each URL moves
 * from a waiting list to a ready list when its download succeeds, and into a played list once
 * shown. The three lists and a remaining-capacity counter are guarded by this object's monitor and
 * written to SharedPreferences after each change. Construction starts a background
 * AssetManagerInitTask that restores and cleans the state, and each synchronized public method
 * except onDownloadComplete first blocks in ensureInited until that task sets inited. Each
 * download runs on its own thread and reports back through onDownloadComplete.
 */
package com.htc.ad.adcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.htc.ad.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ADAssetManager implements FileDownloadCallback {
	private static final String TAG = "htcAD.ADAssetManager";

	static private final String PREFS_FILE = "htcADAsset";
	static private final String FILE_NAME_PREFIX = "htcADAsset";
	
	static private final String KEY_WAITING_LIST = "waitingList";
	static private final String KEY_READY_LIST = "readyList";
	static private final String KEY_PLAYED_LIST = "playedList";
	static private final String KEY_REMAINED_CAPACITY = "remainedCapacity";
	static private final int DEFAULT_CAPACITY = 3;
	
	/**
	 * Volatile so that the double-checked locking in getInstance gives other threads a fully
	 * constructed instance.
	 */
	static volatile private ADAssetManager instance = null;
	
	private Context context;
	private ArrayList<String> waitingList;
	private ArrayList<String> readyList;
	private ArrayList<String> playedList;
	private int remainedCapacity;
	/**
	 * Set to true by AssetManagerInitTask while it holds this monitor, and polled by ensureInited.
	 */
	boolean inited;
	
	/**
	 * Only the first call's context is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	static public ADAssetManager getInstance(final Context context) {
		if (instance == null) {
			synchronized (ADAssetManager.class) {
				if (instance == null) {
					instance = new ADAssetManager(context);
				}
			}
		}
		return instance;
	}
	
	private ADAssetManager(final Context context) {
		this.context = context;
		// init
		loadState();
	}
	
	synchronized public boolean hasCapacity() {
		ensureInited();
		return remainedCapacity > 0;
	}
	
	/**
	 * Returns true for an empty list; otherwise it returns true only if every URL is already in
	 * the ready list.
	 */
	synchronized public boolean isAllReady(ArrayList<String> list) {
		ensureInited();
		
		Iterator<String> lit = list.iterator();
		while (lit.hasNext()) {
			String url = lit.next();
			if (!readyList.contains(url)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * A URL is skipped if it is null, empty, does not start with "http" (so https passes), is
	 * already waiting or is already ready. onDownloadComplete synchronizes on this same object, so
	 * a started download cannot move its URL to the ready list before this method returns.
	 */
	synchronized public void enqueueDownloads(ArrayList<String> list) {
		ensureInited();
		
		boolean changed = false;
		
		for (String url : list) {
			if (url == null || url.isEmpty() || !url.startsWith("http")) {
				// empty or invalid url
				continue;
			}
			if (waitingList.contains(url)) {
				// already enqueued
				continue;
			}
			if (readyList.contains(url)) {
				// already downloaded
				continue;
			}
			// enqueue download
			waitingList.add(url);
			changed = true;
			startDownload(url);
		}
		
		if (changed) {
			// save waiting list
			saveWaitingList();
			// change remained capacity
			--remainedCapacity;	// though may duplicated, just assume all new assets
			saveRemainedCapacity();
		}
	}
	
	/**
	 * Records only URLs that are already ready and not yet played; their files are deleted later,
	 * by removePlayedAssets during the next init. A call that records anything gives back one unit
	 * of capacity, mirroring enqueueDownloads.
	 */
	synchronized public void markPlayed(ArrayList<String> list) {
		ensureInited();
		
		boolean changed = false;
		
		for (String url : list) {
			if (!readyList.contains(url)) {
				// if there's no record in ready list, this url is never downloaded.
				continue;
			}
			if (playedList.contains(url)) {
				// already marked
				continue;
			}
			playedList.add(url);
			changed = true;
		}
		
		if (changed) {
			savePlayedList();
			// change remained capacity
			++remainedCapacity;
			saveRemainedCapacity();
		}
	}
	
	/**
	 * Not synchronized and does not wait for init, because it only derives a path from the URL and
	 * the context.
	 */
	public String getFileUrl(final String url) {
		return "file://" + getFilePath(url);
	}
	
	@Override
	synchronized public void onDownloadComplete(final String url, boolean success) {
		Logger.getInstance().d(TAG, "onDownloadCompleted(" + url + ", " + success + ")");
		if (success) {
			// remove from waiting list
			int pos = waitingList.indexOf(url);
			if (pos != -1) {
				waitingList.remove(pos);
				// put into ready list
				readyList.add(url);
				saveWaitingList();
				saveReadyList();
			} else {
				Logger.getInstance().w(TAG, "onDownloadCompleted() success but not in waiting list?!");
			}
		}
	}

	private void loadState() {
		new Thread(new AssetManagerInitTask(this)).start();
	}
	
	// called while holding this monitor; wait() releases it so the init task can run
	private void ensureInited() {
		// Polls every 10 ms rather than waiting for a notify; an interrupt is swallowed and the
		// loop keeps waiting.
		while (true) {
			if (inited) {
				break;
			}
			Logger.getInstance().w(TAG, "ensureInited() wait for inited");
			try {
				wait(10);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Must run first during init, since every other step reads these fields; a missing capacity
	 * key yields DEFAULT_CAPACITY (3).
	 */
	final void restoreLists() {
    	waitingList = loadList(KEY_WAITING_LIST);
    	readyList = loadList(KEY_READY_LIST);
    	playedList = loadList(KEY_PLAYED_LIST);
    	remainedCapacity = loadInt(KEY_REMAINED_CAPACITY, DEFAULT_CAPACITY);
	}
	
	private void saveWaitingList() {
		saveList(KEY_WAITING_LIST, waitingList);
	}
	
	private void saveReadyList() {
		saveList(KEY_READY_LIST, readyList);
	}
	
	private void savePlayedList() {
		saveList(KEY_PLAYED_LIST, playedList);
	}
	
	private void saveRemainedCapacity() {
		saveInt(KEY_REMAINED_CAPACITY, remainedCapacity);
	}
	
	/**
	 * Removes each played URL from the ready list and deletes its file, then empties the played
	 * list. Capacity is not changed here because markPlayed already gave it back.
	 */
	final void removePlayedAssets() {
		if (playedList.isEmpty()) {
			return;
		}
		
		Iterator<String> pit = playedList.iterator();
		while (pit.hasNext()) {
			String url = pit.next();
			Logger.getInstance().d(TAG, "removePlayedAsset() " + url);
			// remove url in ready list
			readyList.remove(url);
			// delete file
			removeFile(getFilePath(url));
		}
		
		// clear played list and save
		playedList.clear();
		saveReadyList();
		savePlayedList();
	}
	
	/**
	 * If any file is missing, the ready list is rebuilt from the files that still exist, and
	 * capacity is reset to DEFAULT_CAPACITY whatever its earlier value.
	 */
	final void checkReadyAssets() {
		if (readyList.isEmpty()) {
			return;
		}

		boolean change = false;
		ArrayList<String> newReadyList = new ArrayList<>();
		
		Iterator<String> rit = readyList.iterator();
		while (rit.hasNext()) {
			String url = rit.next();
			if (fileExists(getFilePath(url))) {
				newReadyList.add(url);
			}
			else {
				Logger.getInstance().w(TAG, "checkReadyAssetExist() " + url + " is missing");
				change = true;
			}
		}

		if (change) {
			readyList = newReadyList;
			saveReadyList();
			remainedCapacity = DEFAULT_CAPACITY;
			saveRemainedCapacity();
		}
	}
	
	/**
	 * Starts one thread per waiting URL; this runs during init so that downloads left unfinished
	 * by an earlier run start again.
	 */
	final void resumeDownloads() {
		Iterator<String> wit = waitingList.iterator();
		while (wit.hasNext()) {
			String url = wit.next();
			Logger.getInstance().d(TAG, "resumeDownload() " + url);
			startDownload(url);
		}
	}
	
	private void startDownload(final String url) {
		FileDownloadRequest downloader = new FileDownloadRequest(url, getFilePath(url), this);
		new Thread(new AssetDownloadTask(this, downloader)).start();
	}
	
	/**
	 * A list is stored as one string with "|" after each item. Split drops the trailing empty
	 * piece, so "a|b|" loads as [a, b], and an absent key loads as an empty list. Without a
	 * context the result is empty.
	 */
	private ArrayList<String> loadList(String key) {
		ArrayList<String> list = new ArrayList<>();
		if (context != null) {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String all = prefs.getString(key, "");
			if (!all.isEmpty()) {
				// split and load in
				String[] parts = all.split("[|]");
				for (String part : parts) {
					list.add(part);
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns 0, not defaultValue, when there is no context.
	 */
	private int loadInt(String key, int defaultValue) {
		int value = 0;
		if (context != null) {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			value = prefs.getInt(key, defaultValue);
		}
		return value;
	}

	private void saveList(String key, ArrayList<String> list) {
		if (context != null) {
			StringBuilder sb = new StringBuilder();
			if (!list.isEmpty()) {
				Iterator<String> lit = list.iterator();
				while (lit.hasNext()) {
					String item = lit.next();
					sb.append(item);
					sb.append("|");	// separator
				}
			}
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, sb.toString());
			// commit() writes synchronously, so the stored state matches the fields before the
			// caller continues.
			editor.commit();
		}
	}
	
	private void saveInt(String key, int value) {
		if (context != null) {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	
	private void removeFile(final String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		} else {
			Logger.getInstance().w(TAG, "removeFile(" + filePath + ") file does not exist?!");
		}
	}
	
	private boolean fileExists(final String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * The same URL always maps to the same cache file, so the download, the existence check and
	 * the deletion agree. The hash may be negative, giving a name such as htcADAsset-42.
	 */
	private String getFilePath(String url) {
		return context.getCacheDir().getPath() + File.separator + FILE_NAME_PREFIX + url.hashCode();
	}
}
