package com.thl.thl_advertlibrary.utils;

import android.content.Context;

import com.blankj.utilcode.util.SPStaticUtils;

/**
 * Whether the user accepted the user agreement and privacy policy, kept under "Accept_Agreement"
 * (the key the splash writes and MainActivity reads).
 */
public class UserAgreementHelper {
    public static final String ACCEPT_AGREEMENT = "Accept_Agreement";

    public static void setAcceptedUserAgreementState(Context context, boolean accepted) {
        SPStaticUtils.put(ACCEPT_AGREEMENT, accepted);
    }

    public static boolean isAcceptedUserAgreement(Context context) {
        return SPStaticUtils.getBoolean(ACCEPT_AGREEMENT, false);
    }
}
