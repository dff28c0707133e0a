/*
 * Keeps JS injections in lists grouped by integer id. getBucket creates an empty bucket the first
 * time an id is asked for, so it never returns null. clearAll empties every bucket and then
 * forgets them all.
 */
package app.injection

import ai.meldavex.mobile.framework.js.injections.JsInjection

class InjectionRegistry : ListRepository {

    private val bucketsById = mutableMapOf<Int, InjectionSource>()

    override fun getBucket(id: Int): InjectionSource =
        bucketsById.getOrPut(id) { InjectionBucket() }

    override fun clearAll() {
        // The cast holds because getBucket only ever stores InjectionBucket.
        bucketsById.values.forEach { (it as InjectionBucket).injections.clear() }
        bucketsById.clear()
    }

    class InjectionBucket : InjectionSource {

        val injections: MutableList<JsInjection> = mutableListOf()

        override val all: MutableList<JsInjection>
            get() = injections

        override fun addInjection(injection: JsInjection) {
            injections.add(injection)
        }

        override fun addInjections(injections: List<JsInjection>) {
            this.injections.addAll(injections)
        }

        /**
         * Returns a new list of the injections whose shouldBeCalled accepts this URL and run type,
         * in the order they were added. The call can change state, because CounterInjection
         * updates its active flag inside shouldBeCalled.
         */
        override fun filterInjections(url: String, runType: JsInjection.RunType) =
            injections.filterTo(ArrayList()) { injection ->
                injection.shouldBeCalled(url, runType)
            }
    }
}
