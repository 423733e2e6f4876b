/*
 * Pairs a config type with its cached cfmd5 value and renders the pair as a small JSON object for
 * config requests.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

public class Config {

    String cfmd5;
    String configType;

    public Config(String cf, String cfmd5) {
        configType = cf;
        this.cfmd5 = cfmd5;
    }

    /**
     * Equality and hashing use only configType, so two entries of the same type with different
     * cfmd5 values count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        Config config = (Config) object;
        return configType.equals(config.configType);
    }

    @Override
    public int hashCode() {
        return configType.hashCode();
    }

    /**
     * Both values are placed between quotes as they are: type "a" with cfmd5 "m" prints
     * {"cfmd5":"m","ct":"a"}.
     */
    @Override
    public String toString() {
        return "{" +
                "\"cfmd5\":" + "\"" + cfmd5 + "\"" +
                ",\"ct\":" + "\"" + configType + "\"" +
                '}';
    }
}
