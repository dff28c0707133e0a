package ai.meldavex.mobile.framework.js.interfaces;

/**
 * Names a JavaScript interface exposed to the web view; the name must be unique among injected
 * interfaces.
 */
public interface JsInterfaceInjection {

    /**
     * Defines name of the interface that is passed into the web view.
     * @return Unique interface name.
     */
    String getName();
}
