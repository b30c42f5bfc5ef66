package com.fenrorex.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gallery's pager: a TouchViewPager under the name its layout and activity use.
 */
public class SwipeViewPager extends TouchViewPager {
	public SwipeViewPager(Context context) {
		super(context);
	}
	public SwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
