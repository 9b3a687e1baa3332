package com.minenia.MentalFitness.pdflib.pagesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minenia.MentalFitness.beans.Hotspot;
import com.minenia.MentalFitness.pdf.MuPDFCore;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The pages of a document one under another in a vertical strip that scrolls, shown as wide as
 * the screen, with the hotspots laid over them by a HotspotsView that follows the scroll.
 */
public class PagesView extends FrameLayout {
	public static final String TAG = PagesView.class.getSimpleName();

	protected ScrollView scrollView;
	protected HotspotsView hotspotsView;

	/**
	 * With no hotspots, the pages are shown alone.
	 */
	public PagesView(Context context, MuPDFCore core, ArrayList<Hotspot> hotspots) throws IOException {
		super(context);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int[][] pageSizes = new int[core.countPages()][2];
		for (int i = 0; i < pageSizes.length; i++) {
			PointF size = core.getPageSize(i);
			pageSizes[i][0] = (int) size.x;
			pageSizes[i][1] = (int) size.y;
		}

		// Pages keep the 1-unit gap HotspotsView counts between them.
		float scalePage = (float) width / pageSizes[0][0];
		LinearLayout pagesContainer = new LinearLayout(context);
		pagesContainer.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < pageSizes.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap((int) (pageSizes[i][0] * scalePage), (int) (pageSizes[i][1] * scalePage), Bitmap.Config.ARGB_8888);
			core.drawPage(bitmap, i);
			ImageView pageView = new ImageView(context);
			pageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
			params.topMargin = i > 0 ? Math.round(scalePage) : 0;
			pagesContainer.addView(pageView, params);
		}
		scrollView = new ScrollView(context);
		scrollView.addView(pagesContainer);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (hotspots != null && hotspots.size() > 0) {
			hotspotsView = new HotspotsView(context);
			hotspotsView.pageSizes = pageSizes;
			hotspotsView.widthFirstPage = width;
			hotspotsView.setHotspots(hotspots);
			hotspotsView.updateViews();
			addView(hotspotsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					onScroll(scrollY);
				}
			});
		}
	}

	/**
	 * Moves the hotspots with the pages, and shows those near the page now at the top.
	 */
	protected void onScroll(int scrollY) {
		hotspotsView.moveHotspot(0, hotspotsView.viewy0 - scrollY);
		hotspotsView.viewy0 = scrollY;

		int page = 0;
		while (page < hotspotsView.pageSizes.length - 1
				&& hotspotsView.getDistanceBeforePage(page + 2) * hotspotsView.getScalePage() <= scrollY) {
			page++;
		}
		if (page != hotspotsView.currentPage) {
			hotspotsView.currentPage = page;
			hotspotsView.setVisibleHotspots();
		}
	}
}
