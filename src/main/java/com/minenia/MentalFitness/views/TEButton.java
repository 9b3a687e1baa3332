/*
 * A Button that takes its text colour and background tint from the store style and fades while
 * pressed. Every constructor calls setStyle after super, so any text colour or background given in
 * layout attributes is replaced.
 */
package com.minenia.MentalFitness.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.minenia.MentalFitness.R;
import com.minenia.MentalFitness.styles.MagazineStyle;

public class TEButton extends Button {
	protected Context mContext;

	public TEButton(Context context) {
		super(context);
		this.mContext = context;
		setStyle();
	}
	
	public TEButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setStyle();
	}

	public TEButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setStyle();
	}

	/**
	 * Both colours are strings passed to Color.parseColor, which throws IllegalArgumentException
	 * on an unparseable value, so a bad style string makes construction fail.
	 */
	protected void setStyle() {
		setTextColor(Color.parseColor(MagazineStyle.newInstance().storeStyle.buttonFontColor));
		Drawable drawableButton = getResources().getDrawable(R.drawable.shape_button);
		// MULTIPLY multiplies the style colour into the shape's own pixels, so the shape is tinted
		// and its shading is kept.
		drawableButton.setColorFilter(Color.parseColor(MagazineStyle.newInstance().storeStyle.buttonBackgroundColor), PorterDuff.Mode.MULTIPLY);
		setBackgroundDrawable(drawableButton);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP change alpha. The event still goes to super, so press
		// state and clicks work as in a plain Button.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	this.setAlpha(0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        	this.setAlpha(1.0f);
        }
		return super.onTouchEvent(event);
	}
}
