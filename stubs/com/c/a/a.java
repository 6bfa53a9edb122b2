// Stand-in for an unidentified library reached as com.c.a.a (HomeActivity.onCreate). Its work is unknown
// and nothing in the app reads a result from it, so it does nothing.
package com.c.a;

import android.app.Activity;

public class a {

    public static void a(Activity activity) {
    }
}
