/*
 * Wraps ViewPager so paging can be switched off: while scrolling is disabled, it neither
 * intercepts nor handles touches, and an exception from ViewPager's own handling is printed and
 * the event reported as unhandled.
 */
package com.fenrorex.idphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchViewPager extends ViewPager{
	private boolean isScrollEnabled = true;
	public TouchViewPager(Context context) {
		super(context);
	}
	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setScrollEnabled(boolean isScrollEnabled) {
		this.isScrollEnabled = isScrollEnabled;
	}
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
		 // Returning false lets the event reach other views instead of turning pages.
		 if (isScrollEnabled) {
			 try {
				 return super.onTouchEvent(event);
			 } catch (Exception e) {
				 e.printStackTrace();
				 return false;
			 }
		 } else {
			 return false;
		 }
	 }

	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent event) {
		 if (isScrollEnabled) {
			 try {
				 return super.onInterceptTouchEvent(event);
			 } catch (Exception e) {
				 e.printStackTrace();
				 return false;
			 }
		 } else {
			 return false;
		 }
	 }
}
