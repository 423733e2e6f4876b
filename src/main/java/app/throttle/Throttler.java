/*
 * Wraps a limiter so callers throttle a named action by giving only a delay in any time unit, with
 * the other limiter arguments filled by fixed values.
 */
package app.throttle;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class Throttler {
  @NonNull
  private final ThrottleLimiter limiter;

  public Throttler(@NonNull ThrottleLimiter limiter) {
    this.limiter = limiter;
  }

  public void throttle(@NonNull String actionKey, long duration, @NonNull TimeUnit timeUnit) {
    // The delay is converted to milliseconds, so 2 seconds is passed as 2000.
    limiter.tryAcquireLimited(
        actionKey,
        /* centerPositionMs */ timeUnit.toMillis(duration),
        /* durationMs */ 1L,
        /* maxPositionMs */ 10000L,
        /* timeUnit */ TimeUnit.MILLISECONDS,
        /* maxAttemptsPerSecond */ 50
    );
  }
}
