/*
 * Stand-in for the native PDF renderer, which can't be had here. It opens a PDF file, counts its
 * pages, gives their sizes and draws a page into an android Bitmap, handing the work on to Apache
 * PDFBox.
 */
package com.minenia.MentalFitness.pdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore {
	private final PDDocument mDocument;
	private final PDFRenderer mRenderer;

	/**
	 * Throws when the file is missing or isn't a PDF.
	 */
	public MuPDFCore(String path) throws IOException {
		mDocument = Loader.loadPDF(new File(path));
		mRenderer = new PDFRenderer(mDocument);
	}

	public int countPages() {
		return mDocument.getNumberOfPages();
	}

	/**
	 * Size of a 0-based page in page units (points).
	 */
	public PointF getPageSize(int page) {
		PDRectangle box = mDocument.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Draws a 0-based page scaled to the bitmap's width.
	 */
	public synchronized void drawPage(Bitmap bitmap, int page) throws IOException {
		float scale = bitmap.getWidth() / getPageSize(page).x;
		BufferedImage image = mRenderer.renderImage(page, scale);
		int width = Math.min(image.getWidth(), bitmap.getWidth());
		int height = Math.min(image.getHeight(), bitmap.getHeight());
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	public void onDestroy() {
		try {
			mDocument.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
