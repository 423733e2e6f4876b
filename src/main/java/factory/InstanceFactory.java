/*
 * Dagger factory for Source. create hands out one shared factory, built lazily through the holder
 * class, while get and newInstance build a fresh Source on every call.
 */
package factory;

import dagger.internal.DaggerGenerated;

import dagger.internal.Factory;

@DaggerGenerated
public final class InstanceFactory implements Factory<Source> {
    private static final class SingletonHolder {
        private static final InstanceFactory INSTANCE = new InstanceFactory();
    }

    public static InstanceFactory create() {
        return SingletonHolder.INSTANCE;
    }

    public static Source newInstance() {
        return new Source();
    }

    @Override
    public Source get() {
        return newInstance();
    }
}
