package com.zenvetix.ttx.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.zenvetix.ttx.R;
import com.zenvetix.ttx.app.MainApplication;

/**
 * 音效播放工具类。
 */
public class SoundUtil {
    /**
     * These values index SOURCE, so any type passed to play() must be 0 or 1.
     */
    public static int TYPE_USE_COUPON = 0;
    public static int TYPE_MESSAGE = 1;
    private static SoundUtil instance = new SoundUtil();
    // 声音池
    private SoundPool soundPool;
    // 音量
    private float streamVolume;
    private static int[] SOURCE = new int[2];
    private Context context;

    // 必须是private，调用方需要使用本类实例则通过本类的getInstance()获取，如XXX.getInstance().调用方法()；
    private SoundUtil() {
    }

    public static SoundUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // init() must run before play(), because soundPool and SOURCE are only filled here.
        soundPool = new SoundPool(0, AudioManager.STREAM_MUSIC, 0);
        // 可以通过AudioManager来获取音频信息。
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 当前媒体音量
        streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 当前音量占最大音量的比例
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume ratio is read once in init(). For example, 7 of 15 gives about 0.47 for both
        // channels until init() runs again.
        SOURCE[TYPE_USE_COUPON] = loadSound(R.raw.use_coupon);
        SOURCE[TYPE_MESSAGE] = loadSound(R.raw.message);
    }

    public void clear() {
    }

    /**
     * 加载SoundId。
     */
    private int loadSound(int voicePath) {
        return soundPool.load(context, voicePath, 1);
    }

    /**
     * 播放指定类型的音效。
     */
    public void play(int type) {
        // The type is also passed as the stream priority, so a message sound (1) outranks a coupon
        // sound (0).
        soundPool.play(SOURCE[type], streamVolume, streamVolume, type, 0, 1);
    }

    /**
     * 震动
     */
    public void vibrator() {
        // 震动时长数组：等待时间，震动时间，等待时间，震动时间
        // repeat参数为-1表示只震动一次，不重复
        try {
            Vibrator vb = (Vibrator) MainApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = {100, 250, 100, 250};
            // The pattern waits 100 ms, vibrates 250 ms, waits 100 ms, then vibrates 250 ms.
            vb.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
