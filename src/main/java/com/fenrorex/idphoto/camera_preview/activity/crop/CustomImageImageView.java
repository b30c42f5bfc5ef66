/*
 * Image view for the photo that CustomFrameLayout moves and scales; it draws like a normal
 * ImageView and adds only debug logging.
 */
package com.fenrorex.idphoto.camera_preview.activity.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CustomImageImageView extends AppCompatImageView {
    private String TAG = CustomImageImageView.class.getSimpleName();

    public CustomImageImageView(Context context) {
        super(context);
        init();
    }

    public CustomImageImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomImageImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        Log.d(TAG, "asdf");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Logs the canvas width multiplied by itself on every draw, then draws normally; the value
        // does not affect rendering.
        int bytes = canvas.getWidth() * canvas.getWidth();
        Log.d(TAG, "bytes:" + bytes);
        super.onDraw(canvas);
    }
}
