/*
 * A plain View whose background is painted with the store style's navigation background colour.
 * Every constructor applies it after super, so it replaces any background set in layout
 * attributes, and an unparseable colour string makes construction throw.
 */
package com.minenia.MentalFitness.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.minenia.MentalFitness.styles.MagazineStyle;

public class TETopBarView extends View {

	public TETopBarView(Context context) {
		super(context);
		setStyle();
	}
	
	public TETopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle();
	}

	public TETopBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle();
	}

	protected void  setStyle() {
		setBackgroundColor(Color.parseColor(MagazineStyle.newInstance().storeStyle.navigationBackgroundColor));
	}


}
