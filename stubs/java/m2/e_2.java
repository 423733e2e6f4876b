package m2;

import android.content.Context;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: Omid (activation). */
public final class e_2 {
    private static volatile boolean active;

    private e_2() {
    }

    /** activate */
    public static void b(Context context) {
        active = context != null;
    }

    /** isActive */
    public static boolean a() {
        return active;
    }
}
