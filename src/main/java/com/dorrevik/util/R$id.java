package com.dorrevik.util;

/**
 * Ids are looked up by name when this class first loads, so R.init must run before.
 */
public final class R$id {
    public static int dcn_update_message = R.resources.getIdentifier("dcn_update_message", R.idType, R.packageName);
    // login
    // end login
    // member centre
    // end member centre
    // payment
    // end payment
    // floating
    // end floating
}
