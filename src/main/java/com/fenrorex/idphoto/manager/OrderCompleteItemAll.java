/*
 * Deletes each given basket entry through BasketDao on a background thread once an order
 * completes. Nothing is reported back to the caller: onPreExecute and onPostExecute only call
 * their super methods.
 */
package com.fenrorex.idphoto.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.db.dto.BasketDto;

import java.util.ArrayList;

/**
 * <pre>
 * 주문이 완료되면 장바구니에 있는 주문 항목들 모두 삭제하기
 * </pre>
 */
public class OrderCompleteItemAll extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final ArrayList<BasketDto> orderLists;
    private final BasketDao basketDao;

    /**
     * The activity is passed to each BasketDao.delete call, and the list is iterated as given
     * without being copied.
     */
    public OrderCompleteItemAll(Activity activity, ArrayList<BasketDto> orderLists, BasketDao basketDao) {
        this.activity = activity;
        this.orderLists = orderLists;
        this.basketDao = basketDao;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // One try wraps the whole loop, so an exception on one item leaves all later items in
            // place. A null list also lands in the catch and is only printed.
            for (BasketDto item : orderLists) {
                // 장바구니 항목 삭제
                basketDao.delete(this.activity, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


}
