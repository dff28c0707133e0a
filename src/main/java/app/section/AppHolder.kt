/*
 * Builds, on each call, a Koin parameter holder containing this section's id.
 */
package app.section

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class AppHolder(val section: WebSection): Function0<ParametersHolder>{
    override fun invoke() = parametersOf(section.sectionId)
}
