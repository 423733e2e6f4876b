/*
 * A single-method interface, so callers can pass a lambda or method reference.
 */
package ads.init;

/** Told whether an init attempt of MiAdManager ended in success. */
public interface InitResultCallback {
    void onInitResult(boolean success);
}
