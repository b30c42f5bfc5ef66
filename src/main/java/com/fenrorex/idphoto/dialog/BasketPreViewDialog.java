/*
 * Shows a bitmap in a full-screen styled dialog with a transparent background that closes on a
 * touch outside it. The image frame is sized from the display width according to the basket item's
 * order type and is centred with a left margin.
 */
package com.fenrorex.idphoto.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dto.BasketDto;

public class BasketPreViewDialog extends Dialog {
    
    
    public  ImageView     imageView;
    private Bitmap        bitmap;
    private Activity      activity;
    public  FrameLayout   fl_user_image;
    
    public BasketPreViewDialog(@NonNull Activity activity, BasketDto basketDto, Bitmap bitmap) {
        super(activity, R.style.Dialog_Full_100);
        this.activity = activity;
        this.bitmap   = bitmap;
        
        // The bitmap field is set before init, which puts it into imageView at the end.
        init(basketDto);
    }
    
    private void init(BasketDto basketDto) {
        setContentView(R.layout.custom_dialog_image);
        
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 애니메이션 설정
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.windowAnimations = R.style.PopupDialogAnim;
        }
        
        setCanceledOnTouchOutside(true);
        
        imageView     = findViewById(R.id.iv_user_image);
        fl_user_image = findViewById(R.id.fl_user_image);
        
        
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        
        // Must be non-null, since equals is called on it directly.
        String idphoto_order_type = basketDto.idphoto_order_type;
    
        // The frame's parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fl_user_image.getLayoutParams();
        
        
        layoutParams.width = (int) (point.x * 0.875f);
        if( idphoto_order_type.equals("0")) {
        }
        
        if( idphoto_order_type.equals("1")) {
            layoutParams.width = (int) (point.x * 0.8f);
        }
        
        if( idphoto_order_type.equals("2")) {
        }
    
        // Centres the frame using its final width: a 1080-wide display gives a width of 945 and a
        // margin of 67, or 864 and 108 for type "1".
        layoutParams.leftMargin = (point.x - (layoutParams.width)) / 2;
        
        imageView.setImageBitmap(bitmap);
    }
}
