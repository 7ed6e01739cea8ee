/*
 * RelativeLayout that passes each size change to at most one listener, with the new and old width
 * and height, after the superclass has handled it.
 */
package com.selnotro.chameleon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	
	private OnResizeListener mListener;

	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener the size change only goes through the normal layout handling.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

}
