/*
 * Starts a service in the way the platform level allows: startForegroundService from API 26 (O)
 * on, and plain startService below that.
 */
package content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class ContextHelper {
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
