package ai.meldavex.mobile.framework.js.injections;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

/**
 * Script injected into web pages, with rules for when it runs and how its result is handled.
 */
public interface JsInjection extends ScriptedInjection {

    /**
     * Loading event at which an injection may run; Start and End fire once per load, Continuous on
     * every load.
     */
    enum RunType {
        /**
         * Run every time the page is loaded.
         */
        Continuous,
        /**
         * Run only once at the very beginning of the loading.
         */
        Start,
        /**
         * Run only once at the very end of the loading.
         */
        End
    }


    /**
     * Defines whether the injection should be run during the loading of a given page.
     * @param pageUrl url of the page that is currently being loaded.
     * @param runType JS injection should be run at the defined event.
     * @return should the injection be run
     */
    boolean shouldBeCalled(String pageUrl, RunType runType);


}
