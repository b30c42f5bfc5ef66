/*
 * Controls a network error overlay found inside a given view. initNetworkView must run first: it
 * looks up the layout and the retry button and hides the layout. Show then fades the layout in,
 * and hide removes it at once.
 */
package com.fenrorex.idphoto.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.fenrorex.idphoto.R;

public class ErrorNetworkView {
    protected RelativeLayout layoutErrorNetwork;
    protected LockButton btn_reconnect;
    public final int ANIMATION_TIME = 300;


    public void initNetworkView(View view){
        layoutErrorNetwork = (RelativeLayout) view.findViewById(R.id.layout_error_network);
        layoutErrorNetwork.setVisibility(View.GONE);
        btn_reconnect = (LockButton) view.findViewById(R.id.btn_reconnect);
    }

    public void showErrorNetwork(){
        layoutErrorNetwork.setVisibility(View.VISIBLE);

        // Alpha goes from 0 to 1 over 300 ms, starting slow and speeding up; visibility is set
        // first so the fade can be seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(layoutErrorNetwork, View.ALPHA, 0f, 1f)
                .setDuration(ANIMATION_TIME);
        animator.setInterpolator(new AccelerateInterpolator());

        animator.start();
    }

    public void hideErrorNetwork(){
        layoutErrorNetwork.setVisibility(View.GONE);
    }

    public void setReconnectListener(View.OnClickListener listener){
        // Allows a layout without the retry button; the listener is then simply not attached.
        if(btn_reconnect != null ){
            btn_reconnect.setOnClickListener(listener);
        }
    }


}
