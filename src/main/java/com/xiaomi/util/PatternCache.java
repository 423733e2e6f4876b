/*
 * Caches compiled regular expressions in a two-level map, keyed first by pattern text and then by
 * flags, so repeating a compile with the same text and flags returns the same Pattern. Lookup and
 * insert each lock the cache, but compilation happens outside the lock, so two threads can compile
 * the same pattern and the later insert wins.
 */
package com.xiaomi.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
    /**
     * Regex text to a map from Integer flags to the compiled Pattern.
     */
    Map patternCache;

    public PatternCache() {
        super();
        this.patternCache = new HashMap();
    }

    private Pattern findCached(String regex, int flags) {
        synchronized (this) {
            if (!this.patternCache.containsKey(regex)) {
                return null;
            }

            Map flagsMap = ((Map) this.patternCache.get(regex));
            if (flagsMap == null) {
                return null;
            }

            return (Pattern) flagsMap.get(flags);
        }
    }

    public Pattern compile(String regex) {
        return this.compileWithFlags(regex, 0);
    }

    /**
     * An invalid regex throws from Pattern.compile and nothing is cached.
     */
    public Pattern compileWithFlags(String regex, int flags) {
        Pattern pattern = this.findCached(regex, flags);
        if (pattern != null) {
            return pattern;
        } else {
            pattern = Pattern.compile(regex, flags);
            this.cachePattern(regex, flags, pattern);
            return pattern;
        }
    }

    private void cachePattern(String regex, int flags, Pattern compiled) {
        synchronized (this) {
            if (compiled == null) {
                return;
            }

            Map flagsMap = (Map) this.patternCache.get(regex);
            if (flagsMap == null) {
                flagsMap = new HashMap();
                this.patternCache.put(regex, flagsMap);
            }

            flagsMap.put(flags, compiled);
        }
    }
}
