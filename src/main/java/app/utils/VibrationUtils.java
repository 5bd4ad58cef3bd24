/*
 * Static vibration helpers that each fetch the Vibrator service from the given context: a one-shot
 * pulse, a waveform built from comma-separated millisecond timings, and cancel. VibrationEffect,
 * used by the first two, needs API level 26.
 */
package app.utils;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

// 震动工具，模式为逗号分隔的毫秒数
public class VibrationUtils {

    public static void vibrateOneShot(Context context, int milliseconds, int amplitude) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator != null) {
            // createOneShot throws IllegalArgumentException unless milliseconds is positive and
            // amplitude is 1 to 255 or DEFAULT_AMPLITUDE.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        }
    }

    public static void vibrateWaveform(Context context, String pattern, int repeat) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        // Example: "0, 200,100" trims to timings [0, 200, 100], alternating off and on starting
        // with off. A non-number throws NumberFormatException before any vibration starts.
        String[] parts = pattern.split(",");
        long[] timings = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            timings[i] = Long.parseLong(parts[i].trim());
        }
        // repeat is the index to loop from, or -1 for no repeat; an index outside the array
        // throws.
        vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat));
    }

    public static void cancel(Context context) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
