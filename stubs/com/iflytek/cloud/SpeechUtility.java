// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechUtility (app authorisation with the speech cloud).
// The cloud can't be had: it keeps the parameters it was created with.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
