// Stand-in for the iFlytek MSC SDK's text-to-speech engine com.iflytek.cloud.SpeechSynthesizer.
// There is no speaker here: the synthesizer takes the text, reports begin and completion to the
// listener and returns 0 (success). getLastText() reads the last text given to startSpeaking.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static String lastText;

    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return synthesizer;
    }

    /** value 为 null 时去掉该参数；"params" 为 null 时清空全部参数 */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        lastText = text;
        if (listener != null) {
            listener.onSpeakBegin();
            listener.onCompleted(null);
        }
        return 0;
    }

    public void stopSpeaking() {
        // 替身的播放在 startSpeaking 内已结束
    }

    public void destroy() {
        params.clear();
    }

    /** 最近一次交给 startSpeaking 的文本（没有时为 null） */
    public static String getLastText() {
        return lastText;
    }
}
