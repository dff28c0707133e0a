/*
 * Collects JavaScript interface injections in insertion order. getAll hands out the live list, so
 * callers see later adds and clears, and duplicates are kept because nothing checks for them.
 */
package app.framework.core

import app.framework.core.JsInjectionRegistry as JsInterfaceStore
import ai.meldavex.mobile.framework.js.interfaces.JsInterfaceInjection

internal class JsInterfaceRegistry : JsInterfaceStore {
    private val interfaces = arrayListOf<JsInterfaceInjection>()
    override fun getAll(): ArrayList<JsInterfaceInjection> = interfaces

    override fun clear() {
        interfaces.clear()
    }

    override fun addAll(jsInterfaces: List<JsInterfaceInjection>) {
        interfaces.addAll(jsInterfaces)
    }

    override fun add(jsInterface: JsInterfaceInjection) {
        interfaces.add(jsInterface)
    }
}
