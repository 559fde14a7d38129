/*
 * Runs one FileDownloadRequest's download on whatever thread executes it; ADAssetManager starts
 * one such thread per URL.
 */
package com.htc.ad.adcontroller;

class AssetDownloadTask implements Runnable {

	final FileDownloadRequest downloader;
	final ADAssetManager manager;

	AssetDownloadTask(ADAssetManager manager, FileDownloadRequest downloader) {
		this.manager = manager;
		this.downloader = downloader;
	}

	@Override
	public void run() {
		downloader.download();
	}
}
