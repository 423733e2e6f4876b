/*
 * Holds a mutable key string and value string, plus a source-only marker annotation.
 */
package app.holder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StringPair {
    public String key;
    public String value;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {}
}
