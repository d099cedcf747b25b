// Stand-in for UnionPay's payment assistant: the UnionPay plug-in isn't on this host, so no payment starts and the order stays unpaid.
package com.unionpay;

import android.app.Activity;

public final class UPPayAssistEx {

    /** Returned by startPay: the payment plug-in is missing. */
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
