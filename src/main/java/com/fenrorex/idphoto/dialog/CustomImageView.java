/*
 * An AppCompatImageView made clickable, whose touch handler logs each event's view-relative
 * coordinates and reports every event as handled.
 */
package com.fenrorex.idphoto.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageView extends AppCompatImageView implements View.OnTouchListener {
    
    private String TAG = "CustomImageView";
    public CustomImageView(@NonNull Context context) {
        super(context);
    
        setClickable(true);
    }
    
    @Override
    public boolean performClick() {
        return super.performClick();
    }
    
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        
        
    }
    
    /**
     * Used only if registered with setOnTouchListener, which this class does not do for itself.
     * Returning true consumes the event, so the touched view's onTouchEvent, and the click it
     * would trigger, never runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float viewX = view.getX();
        float viewY = view.getY();
        
        
        float imageX = motionEvent.getX();
        float imageY = motionEvent.getY();
    
        Log.d(TAG, "x : " + imageX + " y: " + imageY);
        
        switch (motionEvent.getAction()) {
            
        }
        
        return true;
    }
    
    
}
