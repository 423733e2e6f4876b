package callback;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

/**
 * 对结果的回调处理
 *
 * @param <T> the type of the value
 */
public interface ValueCallback<T> {
    /**
     * 结果回调
     *
     * @param value the value to determine some action
     */
    @MainThread
    void onResult(@Nullable T value);
}
