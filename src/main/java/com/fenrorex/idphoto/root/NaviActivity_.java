/*
 * Navigation-bar base with previous/next, cart and home controls, bound by naviInit from the
 * subclass's layout. naviInit hides every bar element, so a screen shows only what it turns back
 * on, and setNaviTitle reveals the title. The home tap goes through goHome. A cart tap opens the
 * basket through RootActivity.actionCartItem. setCartCount reflects the unordered basket item
 * count at init and on each resume, dimming the cart button when that count is zero.
 */
package com.fenrorex.idphoto.root;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.utils.AndroidUtils;

public class NaviActivity_ extends RootActivity {
    public ImageView iv_prev;
    public TextView tv_prev;
    public ViewGroup btn_prev;
    public TextView tv_title;
    public ViewGroup btn_next;
    public ImageView iv_next;
    public TextView tv_next;
    public ViewGroup btn_cart;
    public TextView tv_cart_count;
    public ViewGroup btn_home;
    public ImageView iv_home;
    public TextView tv_home;

    protected void naviInit() {
        btn_prev = findViewById(R.id.btn_prev);
        iv_prev = findViewById(R.id.iv_prev);
        tv_prev = findViewById(R.id.tv_prev);
        tv_title = findViewById(R.id.tv_title);
        btn_next = findViewById(R.id.btn_next);
        iv_next = findViewById(R.id.iv_next);
        tv_next = findViewById(R.id.tv_next);
        // The cart button is the view with id btn_outbox, the same id NaviActivity binds as its
        // outbox button.
        btn_cart = findViewById(R.id.btn_outbox);
        tv_cart_count = findViewById(R.id.tv_cart_count);
        btn_home = findViewById(R.id.btn_home);
        iv_home = findViewById(R.id.iv_home);
        tv_home = findViewById(R.id.tv_home);

        // These twelve calls dereference each view directly, so the layout must contain all of
        // these ids before naviInit runs.
        btn_prev.setVisibility(View.GONE);
        iv_prev.setVisibility(View.GONE);
        tv_prev.setVisibility(View.GONE);
        tv_title.setVisibility(View.GONE);
        btn_next.setVisibility(View.GONE);
        iv_next.setVisibility(View.GONE);
        tv_next.setVisibility(View.GONE);
        btn_cart.setVisibility(View.GONE);
        tv_cart_count.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
        tv_home.setVisibility(View.GONE);

        if (btn_home != null) {
            btn_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
        }

        if (btn_cart != null) {
            btn_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While AndroidUtils.isBtnBlocked is set, the tap is ignored. Otherwise
                    // processBtnLock is called first, and the basket is then requested in BASKET
                    // mode, which does nothing when no unordered items exist.
                    if (AndroidUtils.isBtnBlocked) return ;
                    AndroidUtils.processBtnLock();
                    actionCartItem(BasketActivity.BASKET_MODE_BASKET);
                }
            });
        }
        tv_cart_count = findViewById(R.id.tv_cart_count);
        setCartCount(new BasketDao(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

    public void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK replaces the back stack with a single MainActivity, and
        // finish() closes this instance as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setNaviTitle(String str) {
        if (tv_title != null) {
            // The title starts hidden by naviInit, so setting any text here also makes it visible.
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(str);
        }
    }


    protected void setCartCount(int cnt) {
        if (tv_cart_count != null) {
            tv_cart_count.setText(String.valueOf(cnt));
            // With 0 items, the cart button drops to 40% opacity and the badge hides. Any other
            // count restores full opacity and shows the number, so 2 shows "2". btn_cart must be
            // bound whenever tv_cart_count is.
            if (cnt == 0) {
                btn_cart.setAlpha(0.4f);
                tv_cart_count.setVisibility(View.GONE);
            } else {
                btn_cart.setAlpha(1.0f);
                tv_cart_count.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCartCount(BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

}
