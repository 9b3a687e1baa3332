/*
 * Builds a horizontal strip with one item per Magazine issue, each showing the issue's first-page
 * image and issued date. The selected issue is drawn at full size and every other item at 90%.
 * initViews builds the strip and selects the given index. Tapping an item rescales all items and,
 * when the tapped issue differs from the current one, reports its index to the
 * TEIssuesViewListener and records it as current. Cover images are decoded by background tasks,
 * and only when IOUtils.existsDirectory reports that the cached path is present.
 */
package com.minenia.MentalFitness.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.api.PathStorage;
import com.minenia.MentalFitness.beans.Magazine;
import com.minenia.MentalFitness.services.GetBitmapTask;
import com.minenia.MentalFitness.styles.MagazineStyle;
import com.minenia.MentalFitness.utils.IOUtils;

public class TEHorizontalScrollView extends HorizontalScrollView {
    protected static final String TAG = "TEHorizontalScrollView";

    protected LinearLayout mIssuesContainer;
    protected Context mContext;
    /**
     * Set through setOnClickListener. It must be set before the user taps an issue other than the
     * current one, because onClick calls it directly.
     */
    protected TEIssuesViewListener mListener;
    protected Magazine mMagazine = Magazine.newInstance();
    /**
     * Index of the selected issue. Tapping this index again rescales the items but does not notify
     * the listener.
     */
    protected int mCurrentIndexIssue = 0;

    public TEHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TEHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TEHorizontalScrollView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Overload that takes the issue listener rather than a View.OnClickListener. It stores the
     * listener and does not register a click handler on this view.
     */
    public void setOnClickListener(TEIssuesViewListener listener) {
        mListener = listener;
    }

    public void initViews(int indexIssue) {
        initHorizontalContainer();
        mCurrentIndexIssue = indexIssue;

        LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        PathStorage pathStorage = new PathStorage(mContext);

        for (int i = 0; i < mMagazine.issues.size(); i++) {
            initListElement(inflater, pathStorage, i);
        }

        for (int i = 0; i < mIssuesContainer.getChildCount(); i++) {
            // getChildAt(1) relies on the image button being the second child of each item's root
            // LinearLayout, the same position onClick compares against.
            View childView = ((LinearLayout) mIssuesContainer.getChildAt(i)).getChildAt(1);
            childView.setScaleX(0.9f);
            childView.setScaleY(0.9f);
        }

        // indexIssue must lie within the issues list; otherwise getChildAt returns null and this
        // line throws.
        View childView = ((LinearLayout) mIssuesContainer.getChildAt(indexIssue)).getChildAt(1);
        childView.setScaleX(1.0f);
        childView.setScaleY(1.0f);
    }

    protected void initListElement(LayoutInflater inflater, PathStorage pathStorage, int index) {
        // The item is inflated with a null parent, so the root layout params from the XML are not
        // applied. It is added to the strip at the end of this method.
        LinearLayout issueContainer = (LinearLayout) inflater.inflate(R.layout.list_issues_item, null, false);
        ImageButton image = (ImageButton) issueContainer.findViewById(R.id.list_issues_item_image);

        Uri pageUri = Uri.parse(pathStorage.getCashedPath(mMagazine.issues.get(index).firstPagePath));
        // When the check fails, no task starts and the button keeps whatever image the item layout
        // gives it.
        if (pageUri != null && IOUtils.existsDirectory(pathStorage.getCashedPath(mMagazine.issues.get(index).firstPagePath))) {
            GetBitmapTask getBitmapTask = new GetBitmapTask() {
                @Override
                protected void onPostExecute(Bitmap result) {
                    if (isSuccess()) {
                        image.setImageBitmap(result);
                    }
                }
            };
            getBitmapTask.execute(
                    new GetBitmapTask.Parameter(pageUri)
            );
        }
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All items are reset to 90% first, and then the tapped button alone is restored
                // to full size.
                for (int i = 0; i < mIssuesContainer.getChildCount(); i++) {
                    View childView = ((LinearLayout) mIssuesContainer.getChildAt(i)).getChildAt(1);
                    childView.setScaleX(0.9f);
                    childView.setScaleY(0.9f);
                }
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                // Finds the tapped button's position by comparing it with the second child of each
                // item. That position is the issue index passed to the listener.
                for (int i = 0; i < mIssuesContainer.getChildCount(); i++) {
                    ViewGroup itemContainer = (ViewGroup) mIssuesContainer.getChildAt(i);
                    View imageButton = itemContainer.getChildAt(1);
                    if (imageButton.equals(v)) {
                        if (mCurrentIndexIssue != i) {
                            mListener.onClickIssue(i);
                            mCurrentIndexIssue = i;
                        }
                    }
                }
            }
        });
        TextView date = (TextView) issueContainer.findViewById(R.id.list_issues_item_title);
        date.setText(mMagazine.issues.get(index).issuedDate);
        date.setTextColor(Color.parseColor(MagazineStyle.newInstance().storeStyle.textColor));

        mIssuesContainer.addView(issueContainer);
    }

    protected void initHorizontalContainer() {
        mIssuesContainer = new LinearLayout(mContext);
        mIssuesContainer.setOrientation(LinearLayout.HORIZONTAL);
        mIssuesContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        addView(mIssuesContainer);
    }

    public interface TEIssuesViewListener {
        public abstract void onClickIssue(int index);
    }


}
