package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad networks' servers, shared by the MoPub, AdMob and AppNext stand-ins: no ad
 * network is reachable here, so every ad unit answers "no fill" unless a test's own call fills it.
 * All answers arrive on the main thread.
 */
public final class AdInventory {

    private static final Map<String, Long> FILLED = new HashMap<>();

    private AdInventory() {
    }

    /**
     * Makes the ad unit fill: from now on its loads report loaded after delayMillis.
     */
    public static synchronized void fill(String adUnitId, long delayMillis) {
        FILLED.put(adUnitId, delayMillis);
    }

    /**
     * Every ad unit answers "no fill" again.
     */
    public static synchronized void clear() {
        FILLED.clear();
    }

    /**
     * Posts the ad unit's answer to a load: onLoaded after its delay when it is filled, else onNoFill.
     */
    public static synchronized void load(String adUnitId, Runnable onLoaded, Runnable onNoFill) {
        Handler handler = new Handler(Looper.getMainLooper());
        Long delay = FILLED.get(adUnitId);
        if (delay == null) {
            handler.post(onNoFill);
        } else {
            handler.postDelayed(onLoaded, delay);
        }
    }

    /**
     * Posts what showing a filled ad reports: shown, then dismissed.
     */
    public static void show(Runnable onShown, Runnable onDismissed) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The dismissal is posted right after the shown call with no user action, unlike a real
        // interstitial, which closes only when the user closes it.
        handler.post(onShown);
        handler.post(onDismissed);
    }
}
