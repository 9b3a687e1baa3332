/*
 * Lays out video hotspots over a vertical stack of pages, scaling each hotspot's rectangle from a
 * 768-wide reference page to on-screen pixels. updateViews rebuilds every hotspot's layout params
 * from the scroll origin (viewx0, viewy0) and the page sizes. moveHotspot shifts them all by a
 * scroll delta, and setVisibleHotspots adds or removes views as currentPage changes. Views are
 * kept in visibleHotspotViews keyed by each hotspot's index in the list, so the list order must
 * stay fixed between calls. A hotspot shows as a WebView for YouTube or Vimeo sources and as a
 * VideoView otherwise. setHotspots must run, and pageSizes and widthFirstPage must hold values,
 * before any layout method is called.
 */
package com.minenia.MentalFitness.pdflib.pagesview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.minenia.MentalFitness.beans.Hotspot;
import com.minenia.MentalFitness.beans.VideoHotspot;

import java.util.ArrayList;

public class HotspotsView extends AbsoluteLayout {
	public static final String TAG = HotspotsView.class.getSimpleName();
	public static final float STANDARD_PAGE_WIDTH = 768;
	protected Context context;
	public static final String YOUTUBE_VIDEO_TAG = "youtube.com";
	public static final String VIMEO_VIDEO_TAG = "vimeo.com";

	/**
	 * Every entry is cast to VideoHotspot when laid out, so any other Hotspot subtype throws
	 * ClassCastException.
	 */
	protected ArrayList<Hotspot> hotspots;
	/**
	 * Maps a hotspot's index in hotspots to its on-screen view; an index with no entry has no
	 * view.
	 */
	protected SparseArray<View> visibleHotspotViews;
	/**
	 * Indexed by page number minus one, with [0] the page width and [1] the page height in the
	 * page's stored units.
	 */
	protected int[][] pageSizes;
	/**
	 * viewx0 and viewy0 are the scroll origin, subtracted from each hotspot's absolute position to
	 * get view coordinates.
	 */
	protected int viewx0, viewy0, centerX, centerY, currentPage;
	protected int widthFirstPage, heightFirstPage;
	protected float scaleValue;

	public HotspotsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public HotspotsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public HotspotsView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Starts a new, empty view map, so views from an earlier list stay as children until
	 * updateViews removes them.
	 */
	public void setHotspots(ArrayList<Hotspot> hotspots) {
		this.hotspots = hotspots;
		this.visibleHotspotViews = new SparseArray<View>();
	}

	/**
	 * Removes every child and recomputes each hotspot's layout params from scratch, creating views
	 * only for the pages chechHotspotForVisible selects.
	 */
	protected void updateViews() {
		removeAllViews();
		visibleHotspotViews.clear();
		for (int i = 0; i < hotspots.size(); i++) {
			VideoHotspot hotspot = (VideoHotspot) this.hotspots.get(i);
			// Skips hotspots on pages beyond the known page count, which would otherwise index
			// past pageSizes when scaled.
			if (hotspot.page <= pageSizes.length) {
				chechHotspotForVisible(i, hotspot);
			}
		}
	}

	/**
	 * Moves all hotspots, shown or not, so that views created later start from positions that
	 * already include the scroll; it needs lParams from updateViews first.
	 */
	protected void moveHotspot(int x, int y) {
		for (int i = 0; i < this.hotspots.size(); i++) {
			this.hotspots.get(i).lParams.x += x;
			this.hotspots.get(i).lParams.y += y;
			if (visibleHotspotViews.get(i) != null) {
				this.visibleHotspotViews.get(i).setLayoutParams(
						hotspots.get(i).lParams);
			}
		}
	}

	/**
	 * Keeps views only for hotspots on currentPage through currentPage + 2, creating missing ones
	 * and removing any outside that window.
	 */
	protected void setVisibleHotspots() {
		Log.d(TAG, "set Visible Hotspots page : " + currentPage);
		for (int i = 0; i < this.hotspots.size(); i++) {
			if (visibleHotspotViews.get(i) == null
					&& hotspots.get(i).page >= currentPage
					&& hotspots.get(i).page <= (currentPage + 2)) {
				createVisibleHotspot(i, hotspots.get(i));
				Log.d(TAG, "created hotspot");
			} else if (visibleHotspotViews.get(i) != null
					&& (hotspots.get(i).page < currentPage || hotspots.get(i).page > (currentPage + 2))) {
				this.removeView(visibleHotspotViews.get(i));
				visibleHotspotViews.delete(i);
				Log.d(TAG, "deleted hotspot");
			}
		}
	}

	/**
	 * Returns the absolute top of a 1-based page as the sum of the heights of all earlier pages
	 * plus a 1-unit gap after each. For heights 1000 and 1200, page 3 gives (1000 + 1) + (1200 +
	 * 1) = 2202, and page 1 gives 0. An out-of-range page gives -1.
	 */
	protected int getDistanceBeforePage(int newCurrentPage) {
		int distance = 0;
		if (newCurrentPage < 0 || newCurrentPage > pageSizes.length) {
			return -1;
		} else {
			for (int i = 0; i < newCurrentPage - 1; i++) {
				distance += pageSizes[i][1] + 1;
			}
		}
		return distance;
	}

	/**
	 * Combines the reference-to-screen scale of the first page with the width of this page
	 * relative to the first page. For widthFirstPage 1536, a first page 800 wide and this page 600
	 * wide, it gives 1536 / 768 × 600 / 800 = 2 × 0.75 = 1.5, so a 100-wide rectangle becomes 150
	 * pixels.
	 */
	protected float getScaleHotspot(int pageCurrent) {
		float scaleFirstPage = (float) widthFirstPage / STANDARD_PAGE_WIDTH;
		float relCurrentToFirst = (float) pageSizes[pageCurrent - 1][0]
				/ pageSizes[0][0];
		return scaleFirstPage * relCurrentToFirst;
	}

	/**
	 * Converts stored page units to screen pixels; for widthFirstPage 1600 and a first page 800
	 * wide it is 2, so a page top at 2202 lands at 4404 pixels.
	 */
	protected float getScalePage() {
		return (float) widthFirstPage / pageSizes[0][0];
	}

	/**
	 * Stores the hotspot's layout params for later moves and adds a view only when its page is one
	 * or two past currentPage.
	 */
	protected void chechHotspotForVisible(int i, Hotspot h) {
		float scale = getScaleHotspot(h.page);
		int width = (int) (h.rect.width * scale);
		int height = (int) (h.rect.height * scale);
		// x is rect.x × scale − viewx0, and y is rect.y × scale plus the page's top × getScalePage
		// − viewy0. For scale 1.5, rect.y 40, page top 2202, page scale 2 and viewy0 4000, y is 60
		// + 4404 − 4000 = 464.
		h.lParams = new AbsoluteLayout.LayoutParams(width, height,
				(int) (h.rect.x * scale) - viewx0, (int) (h.rect.y * scale
						+ getDistanceBeforePage(h.page) * getScalePage()
						- viewy0));
		if (h.page == currentPage + 1 || h.page == currentPage + 2) {
			createVisibleHotspot(i, h, width, height);
		}
	}

	/**
	 * YouTube is tested first, so a source containing both host names gets the YouTube player. A
	 * new view for an id that already has one replaces it in the map.
	 */
	protected void createVisibleHotspot(int id, Hotspot h, int width, int height) {
		View hotspotView;
		if (((VideoHotspot) h).source.contains(YOUTUBE_VIDEO_TAG)) {
			hotspotView = createYoutubePlayer(h, width, height);
		} else if (((VideoHotspot) h).source.contains(VIMEO_VIDEO_TAG)) {
			hotspotView = createVimeoPlayer(h, width, height);
		} else {
			hotspotView = createThearedVideoPlayer(h, width, height);
		}
		hotspotView.setLayoutParams(h.lParams);
		visibleHotspotViews.put(id, hotspotView);
		addView(hotspotView);
	}

	/**
	 * Recomputes the pixel size the same way chechHotspotForVisible does and passes the list entry
	 * at index i.
	 */
	protected void createVisibleHotspot(int i, Hotspot h) {
		float scale = getScaleHotspot(h.page);
		int width = (int) (h.rect.width * scale);
		int height = (int) (h.rect.height * scale);
		this.createVisibleHotspot(i, this.hotspots.get(i), width, height);
	}

	/**
	 * The source is HTML-escaped so quotes in it cannot end the src attribute; plugins are
	 * switched on for the embedded player.
	 */
	protected View createYoutubePlayer(Hotspot h, int width, int height) {
		String video = "<html><head><style type=\"text/css\">body {background-color: transparent;color: black;}</style></head><body style=\"margin:0\"><embed id=\"yt\" src=\""
				+ TextUtils.htmlEncode(((VideoHotspot) h).source)
				+ "\" type=\"application/x-shockwave-flash\" "
				+ "width=\""
				+ width
				+ "\" " + "height=\"" + height + "\"></embed></body></html>";
		WebView hotspotView = new WebView(this.context);
		hotspotView.getSettings().setPluginState(WebSettings.PluginState.ON);
		hotspotView.loadData(video, "text/html", "utf-8");
		return hotspotView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected View createVimeoPlayer(Hotspot h, int width, int height) {
		String videoId = getVimeoId(((VideoHotspot) h).source);
		WebView hotspotView = new WebView(this.context);
		String video = "<html><head><meta name = \"viewport\" content =\"initial-scale = 1.0, user-scalable = no, width = "
				+ width
				+ "\"/></head>"
				+ "<body><iframe src=\"http://player.vimeo.com/video/"
				+ TextUtils.htmlEncode(videoId)
				+ "?title=0;byline=0;autoplay=0\" "
				+ "width=\""
				+ width
				+ "\""
				+ " height=\""
				+ height + "\" " + "frameborder=\"0\" allowFullScreen></iframe></body></html>";
		hotspotView.getSettings().setJavaScriptEnabled(true);
		hotspotView.getSettings().setPluginState(WebSettings.PluginState.ON);
		hotspotView.loadData(video, "text/html", "utf-8");
		return hotspotView;
	}

	/**
	 * Takes the text after the last slash, so "x/123" gives "123". A source with no slash is
	 * returned whole, and a source ending in a slash, or an empty one, gives "".
	 */
	protected String getVimeoId(String source) {
		String videoId;
		int numSlash = source.lastIndexOf('/');
		if (numSlash < source.length() - 1) {
			videoId = source.substring(numSlash + 1);
			Log.v(TAG, "video id : " + videoId);
		} else {
			videoId = "";
		}
		return videoId;
	}

	/**
	 * Streams the source URI in a plain VideoView with a MediaController; playback is not started
	 * here.
	 */
	protected View createThearedVideoPlayer(Hotspot h, int width, int height) {
		VideoView hotspotView = new VideoView(this.context);
		hotspotView.setVideoURI(Uri.parse(((VideoHotspot) h).source));
		hotspotView.setMediaController(new MediaController(this.context));
		return hotspotView;
	}
}
