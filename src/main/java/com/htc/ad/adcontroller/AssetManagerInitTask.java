package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

class AssetManagerInitTask implements Runnable {
	
	final ADAssetManager manager;
	
	AssetManagerInitTask(final ADAssetManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void run() {
		// Holding the monitor throughout makes synchronized calls and download callbacks wait.
		// Played assets are removed first so their deleted files are not counted as missing.
		synchronized (manager) {
			Logger.getInstance().d("htcAD.ADAssetManager", "init()+++");
			
			// load lists from storage
			manager.restoreLists();

			// remove assets which have been played but not cleaned
			manager.removePlayedAssets();
			
			// verify ready assets are really ready
			manager.checkReadyAssets();
			
			// recover downloads in waiting list
			manager.resumeDownloads();
			
			// mark inited
			manager.inited = true;
			Logger.getInstance().d("htcAD.ADAssetManager", "init()---");
		}
	}
}
