/*
 * Produces, on each call, the Koin parameters that sectionParameters builds from the host's
 * section id.
 */
package app.section

import app.util.sectionParameters
import org.koin.core.parameter.ParametersHolder

class SectionDependencyProvider(private val host: WebSection): ()-> ParametersHolder{
    override fun invoke() : ParametersHolder = sectionParameters(host.sectionId)
}
