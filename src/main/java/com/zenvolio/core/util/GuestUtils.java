package com.zenvolio.core.util;

import android.content.Context;

import com.zenvolio.app3075.R;
import com.zenvolio.core.BaseApplication;

public class GuestUtils {

    public static boolean isGuest() {
        BaseApplication app = BaseApplication.getInstance();
        return BaseApplication.getCurrentUserRole(app.getResources().getInteger(R.integer.bind_iid)).getId() == 0;
    }

    /**
     * True, with a prompt to sign in, when the user is a guest.
     */
    public static boolean checkLogin(Context context) {
        if (isGuest()) {
            BaseUtils.showToast(context, "请先登录");
            return true;
        }
        return false;
    }
}
