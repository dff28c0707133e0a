/*
 * Collects JsInterfaceInjection entries, added singly or in bulk, returns them as a raw ArrayList,
 * and can be cleared.
 */
package app.framework.core;

import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection;

import java.util.ArrayList;
import java.util.List;

public interface JsInjectionRegistry {
    void clear();

    void addAll(List<? extends JsInterfaceInjection> injections);

    void add(JsInterfaceInjection jsInterfaceInjection);

    ArrayList getAll();
}
