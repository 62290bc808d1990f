// Stand-in for the cdpdata (数据宝) OCR/identity service SDK's entry point library.cdpdata.com.cdplibrary.CDPDataApi.
// The service is outside and can't be reached here: init answers onFailure, the liveness settings are
// kept, and startInteractiveActivity starts nothing (the SDK's screen is not to be had).
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {

    private static CDPDataApi instance;

    private boolean voiceOpen;
    private String difficulty;
    private String detectList;

    private CDPDataApi() {
    }

    public static synchronized CDPDataApi getInstance() {
        if (instance == null) {
            instance = new CDPDataApi();
        }
        return instance;
    }

    public void init(Context context, String membershipId, CallBackListener listener) {
        if (listener != null) {
            listener.onFailure("数据宝服务不可达");
        }
    }

    public void setVoiceOpen(boolean voiceOpen) {
        this.voiceOpen = voiceOpen;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setDetectList(String detectList) {
        this.detectList = detectList;
    }

    public void startInteractiveActivity(Activity activity, Context context) {
    }
}
