package com.syberel.advert_helper.adv;

import com.syberel.advert_helper.R;

/**
 * The look of the agreement dialogs: each style names its dialog layout.
 */
public enum AgreementStyle {
    STYLE_01(R.layout.advert_helper_dialog_agreement_01);

    private final int layoutID;

    AgreementStyle(int layoutID) {
        this.layoutID = layoutID;
    }

    public int getLayoutID() {
        return layoutID;
    }
}
