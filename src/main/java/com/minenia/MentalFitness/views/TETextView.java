/*
 * A TextView whose text colour comes from the store style's textColor in every constructor,
 * replacing any colour set in layout attributes. Color.parseColor throws if the style string
 * cannot be parsed.
 */
package com.minenia.MentalFitness.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.minenia.MentalFitness.styles.MagazineStyle;

public class TETextView extends TextView {

	public TETextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle();
	}
	
	public TETextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle();
	}

	public TETextView(Context context) {
		super(context);
		setStyle();
	}
	
	protected void setStyle() {
		setTextColor(Color.parseColor(MagazineStyle.newInstance().storeStyle.textColor));
	}
}
