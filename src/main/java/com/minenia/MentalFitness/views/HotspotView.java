/*
 * A FrameLayout subclass that adds no behaviour of its own; each constructor passes its arguments
 * unchanged to the matching FrameLayout constructor.
 */
package com.minenia.MentalFitness.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HotspotView extends FrameLayout {


	public HotspotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HotspotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotspotView(Context context) {
		super(context);
	}

}
