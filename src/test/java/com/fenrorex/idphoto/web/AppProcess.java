package com.fenrorex.idphoto.web;

import android.os.Handler;
import android.os.Looper;

import com.fenrorex.idphoto.ZXPreferences;
import com.fenrorex.idphoto.basket.activity.BasketActivity;
import com.fenrorex.idphoto.db.AppDB;
import com.fenrorex.idphoto.db.dao.BasketDao;
import com.fenrorex.idphoto.utils.AndroidUtils;

import java.lang.reflect.Field;

/**
 * Each test is a new start of the app's process: Robolectric gives each test a new phone, but the
 * app's static fields outlive a test in this JVM (the open database of the last test's phone, the
 * button lock's handler on its main thread), so they are dropped here as a new process would.
 */
final class AppProcess {
    private AppProcess() {
    }

    static void fresh() throws ReflectiveOperationException {
        if (AppDB.db != null) AppDB.db.close();
        for (Field field : new Field[]{ZXPreferences.class.getDeclaredField("instance"), AppDB.class.getDeclaredField("instance"),
                AppDB.class.getDeclaredField("db"), BasketDao.class.getDeclaredField("dao")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        AndroidUtils.isBtnBlocked = false;
        AndroidUtils.handler = new Handler(Looper.getMainLooper());
        AndroidUtils.basicProgress = null;
        BasketActivity.isPause = false;
    }
}
