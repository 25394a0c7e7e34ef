// Stand-in for PhonePe's intent SDK, a payment SDK that no registry here serves: only init is called, and it keeps nothing.
package com.phonepe.intent.sdk.api;

import android.content.Context;

public final class PhonePe {

    private PhonePe() {
    }

    public static void init(Context context) {
    }
}
