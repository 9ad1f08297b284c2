package com.dorrevik.util;

/**
 * Ids are looked up by name when this class first loads, so R.init must run before.
 */
public final class R$string {
    public static int dcn_max_msg_num = R.resources.getIdentifier("dcn_max_msg_num", R.stringType, R.packageName);
    // login
    // end login
    // member centre
    // end member centre
    // payment
    // end payment
    // floating
    // end floating
}
