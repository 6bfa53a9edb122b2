// Stand-in for an unidentified library reached as com.a.a.a.b (HomeActivity.initViews). Its work is unknown
// and nothing in the app reads a result from it, so it does nothing.
package com.a.a.a;

import android.app.Activity;
import android.os.Handler;

public class b {

    public b(Activity activity, Handler handler) {
    }

    public void a() {
    }
}
