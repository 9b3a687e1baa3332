/*
 * Shows a horizontal strip of preview page images for one issue of the Magazine. initViews must
 * run first, because it creates the inner LinearLayout, the inflater and the PathStorage that both
 * update methods use, and then fills the strip. Each preview page gets one ImageView inflated from
 * the item layout. Its image comes from the page's cached path, either set directly by URI or
 * decoded by a GetPreviewBitmapTask and scaled to the strip height.
 */
package com.minenia.MentalFitness.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.services.GetBitmapTask;

import java.util.ArrayList;

public class TEHorizontalPreviewsView extends HorizontalScrollView {
    protected static final String TAG = "TEHorizontalPreviewsView";

    /**
     * Width-to-height ratio of scaled previews. For example, a container 400 px tall yields 300 x
     * 400 bitmaps.
     */
    public static float SCALE_PREVIEW_RATIO = 0.75f;

    protected PathStorage mPathStorage;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected LinearLayout mPreviewsContainer;
    protected Magazine mMagazine = Magazine.newInstance();
    /**
     * Holds the tasks started by the most recent updateViewsAsync call, so the next call can
     * cancel them.
     */
    protected ArrayList<GetBitmapTask> mPreviewTasks = new ArrayList<GetBitmapTask>();

    public TEHorizontalPreviewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TEHorizontalPreviewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TEHorizontalPreviewsView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Runs synchronously: each ImageView gets its image from the cached file URI, with no scaling.
     * indexIssue must be a valid index into the issues list.
     */
    public void updateViews(int indexIssue) {
        mPreviewsContainer.removeAllViews();

        for (int i = 0; i < mMagazine.issues.get(indexIssue).previewPages.size(); i++) {
            ImageView previewView = (ImageView) mLayoutInflater.inflate(R.layout.list_previews_item, mPreviewsContainer, false);
            previewView.setImageURI(Uri.parse(mPathStorage.getCashedPath(mMagazine.issues.get(indexIssue).previewPages.get(i))));
            mPreviewsContainer.addView(previewView);
        }
    }

    /**
     * Each ImageView is added in page order before its load starts. This lets every task find its
     * view by page index when it finishes. Loads still running for an earlier call are cancelled.
     */
    public void updateViewsAsync(int indexIssue) {
        for (GetBitmapTask task : mPreviewTasks) {
            // Old tasks are cancelled before the views are cleared. Otherwise a task that finishes
            // later would write its bitmap into whatever child now has its page index in the
            // rebuilt strip.
            task.cancel(false);
        }
        mPreviewTasks.clear();
        mPreviewsContainer.removeAllViews();
        for (int i = 0; i < mMagazine.issues.get(indexIssue).previewPages.size(); i++) {
            String pathPage = mMagazine.issues.get(indexIssue).previewPages.get(i);

            ImageView previewView = (ImageView) mLayoutInflater.inflate(R.layout.list_previews_item, mPreviewsContainer, false);
            mPreviewsContainer.addView(previewView);

            GetBitmapTask getBitmapTask = new GetPreviewBitmapTask(i);
            mPreviewTasks.add(getBitmapTask);
            getBitmapTask.execute(
                    new GetBitmapTask.Parameter(Uri.parse(mPathStorage.getCashedPath(pathPage)))
            );
        }
    }

    public void initViews(int indexIssue) {
        initHorizontalContainer();

        // The context must be an Activity, or this cast throws ClassCastException.
        mLayoutInflater = ((Activity)mContext).getLayoutInflater();
        mPathStorage = new PathStorage(mContext);

        updateViewsAsync(indexIssue);
    }

    protected void initHorizontalContainer() {
        mPreviewsContainer = new LinearLayout(mContext);
        mPreviewsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mPreviewsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Load task bound to one page position. indexPage is the child index of the ImageView that
     * receives the bitmap.
     */
    protected class GetPreviewBitmapTask extends GetBitmapTask {
        int indexPage;

        public GetPreviewBitmapTask(int index) {
            super();
            indexPage = index;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (isSuccess()) {
                ImageView view = (ImageView) mPreviewsContainer.getChildAt(indexPage);
                // Before layout the container height is 0, so the bitmap is set unscaled. After
                // layout it is scaled to the container height, so a 200 px tall strip gives a 150
                // x 200 bitmap.
                if (mPreviewsContainer.getHeight() > 0) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(result, (int) (mPreviewsContainer.getHeight() * SCALE_PREVIEW_RATIO), mPreviewsContainer.getHeight(), true);
                    view.setImageBitmap(scaledBitmap);
                } else {
                    view.setImageBitmap(result);
                }
            }
        }
    }
}
