/*
 * Holds one bitmap, read and written under the holder's lock across threads.
 */
package com.minenia.MentalFitness.pdf;

import android.graphics.Bitmap;

public class BitmapHolder {

	private Bitmap bm = null;

	public synchronized void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public synchronized Bitmap getBm() {
		return bm;
	}
}
