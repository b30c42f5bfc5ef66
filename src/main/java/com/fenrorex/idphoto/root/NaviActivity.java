/*
 * Base activity for screens with a top navigation bar. A subclass calls naviInit, naviWebInit or
 * naviSelectInit once its layout is set, and that call binds the bar's views into the protected
 * fields. naviInit and naviWebInit make the home button restart MainActivity as a fresh task.
 * setCartCount shows the number of unordered basket items read from BasketDao. The isWeb flag set
 * by naviWebInit tells onResume not to refresh that count.
 */
package com.fenrorex.idphoto.root;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.main.activity.MainActivity;
import com.fenrorex.idphoto.view.LockImageButton;

public class NaviActivity extends RootActivity {
    protected ViewGroup btn_left;
    protected TextView tv_title;
    protected LockImageButton btn_outbox;
    protected ViewGroup btn_home;
    protected LockImageButton btn_preview;
    protected TextView tv_cart_count;

    protected ViewGroup btn_save_text;
    protected TextView tv_save;

    /**
     * Set only by naviWebInit. onResume reads it to skip the basket count query on web screens,
     * whose count badge is hidden.
     */
    protected boolean isWeb = false;

    protected void naviInit() {
        btn_left = findViewById(R.id.btn_left);
        tv_title = findViewById(R.id.tv_title);
        btn_home = findViewById(R.id.btn_home);
        if (btn_home != null) {
            btn_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NaviActivity.this, MainActivity.class);
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so MainActivity is
                    // left as the only screen. finish() then also closes this instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
        btn_outbox = findViewById(R.id.btn_outbox);
        tv_cart_count = findViewById(R.id.tv_cart_count);
        setCartCount(BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
    }

    protected void naviWebInit() {
        btn_left = findViewById(R.id.btn_left);
        tv_title = findViewById(R.id.tv_title);
        btn_outbox = findViewById(R.id.btn_outbox);
        // btn_outbox and tv_cart_count are used here without null checks, so a layout passed
        // through naviWebInit must contain btn_outbox, btn_home and tv_cart_count.
        btn_outbox.setVisibility(View.GONE);
        btn_home = findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NaviActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Unlike the naviInit listener, this one does not call finish() after the launch.
                startActivity(intent);
            }
        });
        tv_cart_count = findViewById(R.id.tv_cart_count);
        tv_cart_count.setVisibility(View.GONE);
        isWeb = true;
    }

    protected void naviSelectInit() {
        btn_left = findViewById(R.id.btn_left);
        tv_title = findViewById(R.id.tv_title);
        // Only binds the title and save-text views; no listeners are attached, and the cart count
        // is never read for these screens.
        btn_save_text = findViewById(R.id.btn_save_text);
        tv_save = findViewById(R.id.tv_save);
    }
    protected void setNaviTitle(String title) {
        if (tv_title != null)
            tv_title.setText(title);
    }


    protected void setCartCount(int cnt) {
        if (tv_cart_count != null) {
            tv_cart_count.setText(String.valueOf(cnt));
            // A count of 0 hides the badge, while 3 sets the text to "3" and shows it. Nothing
            // happens when the current layout has no tv_cart_count.
            if (cnt == 0) {
                tv_cart_count.setVisibility(View.GONE);
            } else {
                tv_cart_count.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isWeb) {
            setCartCount(BasketDao.getInstance(this).selectBasketDtoCnt(BasketDao.SELECT_MODE_NOT_ORDERED));
        }

    }

}
