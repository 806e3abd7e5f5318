package ch.makeorder.mini;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Plays a short beep on the notification stream.
 */
public class SoundModule extends ReactContextBaseJavaModule {
    private static final String TAG = "Sound";
    private static final int BEEP_MS = 150;

    public SoundModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SoundModule";
    }

    @ReactMethod
    public void beep(Promise promise) {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            if (!tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)) {
                tone.release();
                promise.reject("SOUND_ERROR", "Ton konnte nicht abgespielt werden");
                return;
            }
            // Released once the tone has played; releasing it earlier would cut it off.
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, BEEP_MS + 50);
            promise.resolve(true);
        } catch (RuntimeException e) {
            // The ToneGenerator constructor throws when no audio track is available.
            Log.e(TAG, "Beep failed: " + e.getMessage());
            promise.reject("SOUND_ERROR", "Ton konnte nicht abgespielt werden: " + e.getMessage());
        }
    }
}
