package app.framework.core;

import ai.meldavex.mobile.framework.MainScreenPresenter;
import app.config.Config;
import kotlin.coroutines.Continuation;
import source.ConfigSource;

public interface ConfigRepository {
    void addConfigListener(ConfigObserver configObserver);

    /**
     * Kotlin suspend function: when it suspends, the Config arrives through the continuation.
     */
    Object fetchConfig(ConfigSource configSource, Continuation<? super Config> continuation);

    Object loadConfig(String key, Continuation<? super Config> continuation);

    void reset();

    void setPresenter(MainScreenPresenter.ConfigListener configListener);
}
