/*
 * String-keyed settings store with typed getters that take defaults, matching setters, hasKey, and
 * a few purpose-specific entries.
 */
package com.valvitia.junk.intro;

public interface IServiceConfigManager {
    boolean getBooleanValue(String str, boolean z);

    int getIntValue(String str, int i);

    long getLongValue(String str, long j);

    int getMemNotifyPercentage();

    String getStringValue(String str, String str2);

    boolean hasKey(String str);

    /**
     * Returns a boxed Boolean, so the type allows null as well as true and false.
     */
    Boolean isFirstCleanedJunkStandard();

    void setBooleanValue(String str, boolean z);

    void setBooleanValueForce(String str, boolean z);

    void setIntValue(String str, int i);

    void setLaunchedAboutActivity();

    void setLongValue(String str, long j);

    void setMultiLongValue(String[] strArr, long[] jArr);

    void setStringValue(String str, String str2);
}
