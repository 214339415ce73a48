/*
 * Stand-in for the app-hardening SDK's Helper: there is no hardening here, so install does
 * nothing.
 */
package com.secneo.mmb;

import android.content.Context;

public final class Helper {
    private Helper() {
    }

    public static void install(Context context) {
    }
}
