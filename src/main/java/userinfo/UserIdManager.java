/*
 * getUserId asks AdvertisingIdHelper for the advertising id on every call and uses it when it is
 * non-empty. Otherwise it returns a UUID made once with the single instance, which stays the same
 * for the life of the process.
 */
package userinfo;

import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.util.UUID;

/**
 * The id the bid request names the user by: the advertising id, or, without one, a random id
 * kept for the life of the process.
 */
public class UserIdManager {
    private static final UserIdManager INSTANCE = new UserIdManager();
    private final String fallbackId = UUID.randomUUID().toString();

    public static UserIdManager getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        String gaid = AdvertisingIdHelper.getInstance().getGAId();
        return gaid == null || gaid.isEmpty() ? fallbackId : gaid;
    }
}
