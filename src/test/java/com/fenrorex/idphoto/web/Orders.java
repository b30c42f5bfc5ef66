package com.fenrorex.idphoto.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrorex.idphoto.R;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;
import com.fenrorex.idphoto.main.response.ResponsePriceMap;
import com.fenrorex.idphoto.utils.PrefUtil;
import com.fenrorex.idphoto.webview.WebViewActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Host;

/** An order as its user places it: photos kept in the basket, the basket's order button, the order-complete page. */
final class Orders {
    private Orders() {
    }

    /** From the home screen, the rows of store(...) are ordered from the basket; returns the order-complete page it opens. */
    static WebViewActivity place() throws InterruptedException {
        Activity home = Host.home();
        store(home);
        home.findViewById(R.id.btn_main_cart).performClick();
        Activity basket = Host.follow(home);
        RecyclerView rows = basket.findViewById(R.id.recycler_view_basket);
        if (!Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2, 20_000)) {
            throw new IllegalStateException("the basket does not show the two rows");
        }
        for (int i = 0; i < 2; i++) {                              // the user scrolls to each row and checks it
            rows.scrollToPosition(i);
            Host.idle(100);
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.layout_holder_view).performClick();
        }
        basket.findViewById(R.id.btn_order).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();             // sending over mobile data: the user agrees
        if (warning != null && warning.isShowing()) warning.findViewById(R.id.btn_ok).performClick();
        if (!Host.waitFor(() -> next(basket, WebViewActivity.class), 60_000)) {
            throw new IllegalStateException("the order did not reach the order-complete page");
        }
        return (WebViewActivity) Host.follow(basket);
    }

    /**
     * A certificate image file and a passport print-and-file row, stored the way the product
     * screen (PC5ProductSelectActivity) stores them.
     */
    static void store(Activity home) throws InterruptedException {
        ResponsePriceMap.IdPhoto[] types = PrefUtil.getPriceMap(home).data.idphoto;
        BasketDto certificate = row(home, types[0], "1");
        certificate.setType_pass_port_size("");                     // other types with an image file: no passport size
        if (BasketDao.getInstance(home).insertBasketDto(certificate) == -1) throw new IllegalStateException("row not stored");
        Thread.sleep(1100);                                         // a row's id is the second it was made in
        BasketDto passport = row(home, types[2], "2");
        passport.setType_pass_port_size("2");                       // PC5's afterResize: the size picked, then the resized image
        passport.putResizeBitmap(home, photo(354, 472, Color.rgb(190, 140, 110)));
        if (BasketDao.getInstance(home).insertBasketDto(passport) == -1) throw new IllegalStateException("row not stored");
    }

    private static BasketDto row(Activity activity, ResponsePriceMap.IdPhoto type, String orderType) {
        Bitmap cutOut = photo(413, 531, Color.rgb(200, 150, 120));
        Bitmap sheet = photo(1800, 1200, Color.WHITE);
        Bitmap background = photo(413, 531, Color.rgb(198, 226, 245));
        return new BasketDto(activity, type, sheet, cutOut, null, cutOut, background, "0", "1", "1", orderType);
    }

    private static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static boolean next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** The rows of the basket (not ordered) or of the keep (ordered). */
    static List<BasketDto> basket(Activity activity) {
        return BasketDao.getInstance(activity).selectBasketDto(BasketDao.SELECT_MODE_NOT_ORDERED);
    }

    static List<BasketDto> keep(Activity activity) {
        return BasketDao.getInstance(activity).selectBasketDto(BasketDao.SELECT_MODE_ORDERED);
    }
}
