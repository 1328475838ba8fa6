/*
 * Replaces the parent's height constraint with an AT_MOST limit far larger than any screen before
 * measuring through GridViewEx.
 */
package edu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GridViewNS extends GridViewEx{

	public GridViewNS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves beside its
		// two mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
