/*
 * Receives JPush callbacks and turns them into EventBus events, stored preferences and payment
 * sounds. Custom messages are routed by the type text they contain to FKEvent or SKEvent. Arrived
 * notifications that match none of the listed phrases are saved and announced with DialogEvent. A
 * payment title plays a bundled sound or is spoken by iFlytek, depending on SPEECHTYPE. Speech
 * uses a synthesizer created per announcement, configured by setParam from the
 * "com.iflytek.setting" preferences. Tag, alias and mobile-number results go to
 * TagAliasOperatorHelper; the other callbacks only log.
 */
package com.project.oula;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.evtevia.view.util.DialogEvent;
import com.evtevia.view.util.FKEvent;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SKEvent;
import com.project.oula.https.LogUtil;

import de.greenrobot.event.EventBus;

public class PushMessageReceiver extends JPushMessageReceiver {
    /**
     * Cloud voice name given to the synthesizer in setParam; because it is public and static, a
     * change applies to later announcements.
     */
    public static String voicerCloud = "xiaoyan";
    //	用于设置TTS参数的SharedPreferences
    private SharedPreferences mSharedPreferences;

    //	语音合成对象
    private SpeechSynthesizer mTts;

    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtil.i(TAG, "[onMessage] " + customMessage);
        LogUtil.i(TAG, "[customMessage.message] " + customMessage.message);
        String messageText = customMessage.message;
        // Null or empty messages are ignored.
        if (messageText != null && messageText.length() > 0) {
            // Matching is a literal substring test on the JSON text, so a payload with spaces
            // around the colon matches no type and takes the last branch. Types 111 and 222 store
            // the raw text under FKCONTENT. They then post an FKEvent with no payload, so
            // subscribers must read the text from preferences.
            if (messageText.contains("\"type\":\"111\"") || messageText.contains("\"type\":\"222\"")) {
                LogUtil.d("极光推送", "接收到付款交易相关的消息");
                PreferencesUtils.putString(context, PreferencesUtils.FKCONTENT, messageText);
                EventBus.getDefault().post(new FKEvent());
            } else if (messageText.contains("\"type\":\"333\"")) {
                EventBus.getDefault().post(new SKEvent(messageText));
            } else {
                // Any other message is both stored and sent as an SKEvent.
                PreferencesUtils.putString(context, PreferencesUtils.FKCONTENT, messageText);
                EventBus.getDefault().post(new SKEvent(messageText));
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtil.i(TAG, "[onNotifyMessageOpened] " + message);
    }

    //接收通知栏上自定义按钮的点击事件
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtil.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        Intent it = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP closes
        // activities above an existing MainActivity.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        // MainActivity is opened whatever the extra holds; the branches below only log which
        // button was pressed.
        if (nActionExtra == null) {
            LogUtil.i(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            LogUtil.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtil.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtil.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtil.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    //	收到通知消息就会走这个方法，包括播放语音
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogUtil.i(TAG, "[onNotifyMessageArrived] " + message);
        String content = message.notificationContent;
        String textNews = message.notificationTitle;

        // Content with these phrases, or with respCode, valideData or the payment phrase, does not
        // raise the in-app dialog; all other content does.
        if (content.contains("现金已经存入您的账户！详见" + context.getResources().getString(R.string.app_name) + "分享有礼账户。") || content.contains("启禀小主，")) {

        } else if (content.contains("respCode")) {

        } else if (content.contains("valideData")) {

        } else if (content.contains("您已成功收款")) {

        } else {

            LogUtil.d("服务", "接收到要弹出的请求");

            // Content, title and CONTENTFLG "0" are written before the event is posted, so the
            // DialogEvent subscriber can read them.
            PreferencesUtils.putString(context, PreferencesUtils.CONTENT, content);

            PreferencesUtils.putString(context, PreferencesUtils.TEXT, textNews);

            PreferencesUtils.putString(context, PreferencesUtils.CONTENTFLG, "0");
            EventBus.getDefault().post(new DialogEvent());
        }

        // This check is separate from the dialog branch above. A title with the payment phrase
        // plays the bundled sound for SPEECHTYPE "2" or speaks the title for "3". Any other or
        // missing value stays silent.
        if (textNews != null && textNews.contains("您已成功收款")) {
            String mSpeak = PreferencesUtils.getString(context, PreferencesUtils.SPEECHTYPE);
            LogUtil.i(TAG, "mSpeak: " + mSpeak);
            if (mSpeak != null) {
                if (mSpeak.equals("2")) {
                    processCustomMessage(context);
                }
                if (mSpeak.equals("3")) {
                    startTTS(context, textNews);
                }
            }
        }
    }

    /**
     * Plays R.raw.money once on the alarm stream when the alarm volume is non-zero. The
     * setLooping(true) is overridden by setLooping(false) right after start. At zero alarm volume
     * the player is only prepared asynchronously, and nothing in this method starts it.
     */
    private void processCustomMessage(Context context) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.money);
        try {
            // A failed setDataSource is only logged.
            mMediaPlayer.setDataSource(context, sound);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
        }
        mMediaPlayer.setVolume(1.0f, 1.0f);
        mMediaPlayer.setLooping(false);
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
            mMediaPlayer.prepareAsync();
        }
    }


    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtil.i(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtil.i(TAG, "[onRegister] " + registrationId);
        // Only a broadcast with this action is sent; the registration ID itself is logged and not
        // passed on.
        Intent intent = new Intent("com.jiguang.demo.register");
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtil.i(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtil.i(TAG, "[onCommandResult] " + cmdMessage);
    }

    //    标签操作
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("onTagOperatorResult: ");
        // Each operator result goes first to the TagAliasOperatorHelper singleton, then to the
        // base receiver.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("onCheckTagOperatorResult: ");
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("onAliasOperatorResult: ");
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("onMobileNumberOperatorResult: ");
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        LogUtil.i("onNotificationSettingsCheck: ");
        super.onNotificationSettingsCheck(context, isOn, source);
        LogUtil.i(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }


    /**
     * 语音合成监听初始化类
     */
    private InitListener mTtsInitListener = new InitListener() {
        // A non-zero init code is only logged; startTTS goes on to speak regardless.
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                LogUtil.i("初始化失败,错误码：" + code + "," + "请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    /**
     * Creates a new synthesizer on every call, then loads the settings file before setParam, which
     * reads it. It then starts speaking the text; a non-zero start code is only logged.
     */
    public void startTTS(Context context, String text) {
        //	1.创建SpeechSynthesizer对象，第二个参数：本地合成时传InitListener
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        mSharedPreferences = context.getSharedPreferences("com.iflytek.setting", context.MODE_PRIVATE);
        //	2.合成参数设置
        setParam();
        //	3.开始合成
        Log.d(TAG, "准备点击： " + System.currentTimeMillis());
        // Progress and completion arrive on mTtsListener, which acts on whatever mTts was last
        // assigned here.
        int code = mTts.startSpeaking(text, mTtsListener);

        if (code != 0) {
            showTip("语音合成失败,错误码: " + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            LogUtil.i("onSpeakBegin: " + "开始播放：" + System.currentTimeMillis());
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度

        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only a successful completion stops and destroys the synthesizer; on error the
            // description is logged and the object is left as is.
            if (error == null) {
                showTip("播放完成");
                if (mTts != null) {
                    mTts.stopSpeaking();
                    // 释放合成对象
                    mTts.destroy();
                }
            } else if (error != null) {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // Only event type 20001 is handled, and only by logging the bundle's audio_url value.
            if (20001 == eventType) {
                String sid = obj.getString("audio_url");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };

    /**
     * Selects cloud synthesis with the voicerCloud voice. Speed, pitch and volume come from the
     * settings file with default "50", and the stream type defaults to "3". Audio is also written
     * as WAV to the fixed msc/tts.wav path on external storage, the same path for each
     * announcement.
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        //	 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", "cloud");
        //	 设置在线合成发音人
        mTts.setParameter("voice_name", voicerCloud);
        //	设置合成语速
        mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
        //	设置合成音调
        mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
        //	设置合成音量
        mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
        //	设置播放器音频流类型
        mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
        // 请求音频焦点
        mTts.setParameter("request_audio_focus", "true");
        //	设置音频格式和保存路径
        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }

    /**
     * Tips are only logged; nothing appears on screen.
     */
    private void showTip(final String str) {
        LogUtil.i("showTip: " + str);
    }
}
