/*
 * A source and destination pair exposed to DownloadManager through DownloadableItemInterface.
 * bytesToDownload stays 0 until setBytesToDownload is called, and each getter returns its field
 * exactly as it was set.
 */
package com.minenia.MentalFitness.beans;

import com.minenia.MentalFitness.services.DownloadManager;

public class DownloadableItem implements DownloadManager.DownloadableItemInterface {
	public static final String TAG = DownloadableItem.class.getSimpleName();
	
	protected String srcPath;
	protected String dstDownload;
	
	protected int bytesToDownload;
	
	public DownloadableItem(String srcPath, String dstDownload) {
		this.srcPath = srcPath;
		this.dstDownload = dstDownload;
	}
	
	@Override
	public String getDownloadSrs() {
		return srcPath;
	}

	@Override
	public String getDownloadDst() {
		return dstDownload;
	}

	@Override
	public int getBytesToDownload() {
		return bytesToDownload;
	}
	
	public void setBytesToDownload(int bytesToDownload) {
		this.bytesToDownload = bytesToDownload;
	}

}
