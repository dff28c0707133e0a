/*
 * Bundles several unrelated callbacks in one class, and the single untyped target field decides
 * what each can do. decode treats target as a galois.GaloisField and repairs a received symbol
 * array in place; then() turns a task's Bundle into a token string or an IOException; the browser
 * callbacks forward to an InternalBrowserDialog. Each role casts target with as, so calling a
 * method while target holds another type throws ClassCastException. setValue and getValue use
 * target as a property slot: setValue overwrites it with a Boolean, and getValue throws while it
 * is still null.
 */
package app.bridge

import ai.meldavex.mobile.framework.ui.browsers.InternalBrowser
import android.os.Bundle
import android.util.Log
import java.io.IOException

class BrowserDialogListener(var target: Any? = null) : InternalBrowser.Listener, tasks.TaskContinuation, delegates.PropertySlot {
    /**
     * Replaces whatever target held, so a listener used as a property slot can no longer serve
     * decode or the browser callbacks.
     */
    override fun setValue(property: properties.PropertyRef, value: Boolean) { target = value }

    // Reed-Solomon decoding over the field held in target; corrects received in place.
    @Throws(galois.DecodeException::class)
    fun decode(received: IntArray, twoS: Int) {
        val field = target as galois.GaloisField
        val syndrome = androidx.appcompat.widget.m_2(field, received)
        val syndromes = IntArray(twoS)
        var noError = true
        for (i in 0 until twoS) {
            val eval = syndrome.k(field.expTable[field.generatorBase + i])
            // Syndromes are stored in reverse order: the value for i = 0 lands at index twoS - 1.
            syndromes[twoS - 1 - i] = eval
            if (eval != 0) {
                noError = false
            }
        }
        // If every stored value is zero, received is left untouched and nothing further is built.
        if (noError) {
            return
        }
        var r = androidx.appcompat.widget.m_2(field, syndromes)
        if (twoS < 0) {
            throw IllegalArgumentException()
        }
        // The array has a leading 1 and then twoS zeros; for twoS = 4 it is [1, 0, 0, 0, 0].
        val monomial = IntArray(twoS + 1)
        monomial[0] = 1
        var rLast = androidx.appcompat.widget.m_2(field, monomial)
        // The swap guarantees that rLast is the one with the larger m() before the loop starts.
        if (rLast.m() < r.m()) {
            val temp = rLast
            rLast = r
            r = temp
        }
        var tLast = field.zero
        var t = field.one
        // Integer division sets the stopping point: twoS = 4 or twoS = 5 both keep looping while
        // r.m() is at least 2.
        while (r.m() >= twoS / 2) {
            if (r.o()) {
                throw galois.DecodeException("r_{i-1} was zero")
            }
            val dltInverse = field.inverse(r.l(r.m()))
            val zero = field.zero
            var q = zero
            // Each pass folds a scaled, shifted copy of r into rLast with i and adds the matching
            // single-term value to q, until rLast.m() drops below r.m() or rLast.o() holds.
            while (rLast.m() >= r.m() && !rLast.o()) {
                val degreeDiff = rLast.m() - r.m()
                val scale = field.multiply(rLast.l(rLast.m()), dltInverse)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val term = if (scale == 0) {
                    zero
                } else {
                    // The array holds scale followed by degreeDiff zeros; for degreeDiff = 2 it is
                    // [scale, 0, 0].
                    val termCoefficients = IntArray(degreeDiff + 1)
                    termCoefficients[0] = scale
                    androidx.appcompat.widget.m_2(field, termCoefficients)
                }
                q = q.i(term)
                if (degreeDiff < 0) {
                    throw IllegalArgumentException()
                }
                val rField = r.b as galois.GaloisField
                val shifted = if (scale == 0) {
                    rField.zero
                } else {
                    val rCoefficients = r.c as IntArray
                    val rLength = rCoefficients.size
                    // Every coefficient of r is multiplied by scale, and degreeDiff zeros are
                    // appended; with rLength 3 and degreeDiff 2, five entries are produced and the
                    // last two stay 0.
                    val shiftedCoefficients = IntArray(degreeDiff + rLength)
                    for (i in 0 until rLength) {
                        shiftedCoefficients[i] = rField.multiply(rCoefficients[i], scale)
                    }
                    androidx.appcompat.widget.m_2(rField, shiftedCoefficients)
                }
                rLast = rLast.i(shifted)
            }
            val qField = q.b as galois.GaloisField
            if (!qField.equals(t.b)) {
                throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
            }
            val quotientSigmaOmega = if (!q.o() && !t.o()) {
                val aCoeffs = q.c as IntArray
                val aLength = aCoeffs.size
                val bCoeffs = t.c as IntArray
                val bLength = bCoeffs.size
                // This is a schoolbook product in which sums are xor. With two and three
                // coefficients it yields four entries, and each product[i+j] accumulates every
                // aCoeff * bCoeffs[j] pair.
                val product = IntArray(aLength + bLength - 1)
                for (i in 0 until aLength) {
                    val aCoeff = aCoeffs[i]
                    for (j in 0 until bLength) {
                        product[i + j] = product[i + j] xor qField.multiply(aCoeff, bCoeffs[j])
                    }
                }
                androidx.appcompat.widget.m_2(qField, product)
            } else {
                qField.zero
            }
            val newT = quotientSigmaOmega.i(tLast)
            // After the inner loop, rLast.m() must be below r.m(); anything else throws instead of
            // looping on.
            if (rLast.m() >= r.m()) {
                throw IllegalStateException("Division algorithm failed to reduce polynomial?")
            }
            // The values rotate, so t keeps the newest combination and the next outer pass divides
            // by the remainder just produced.
            tLast = t
            t = newT
            val temp = rLast
            rLast = r
            r = temp
        }
        // The constant term must be nonzero because its inverse scales both sigma and omegaTilde.
        val firstCoefficientTilde = t.l(0)
        if (firstCoefficientTilde == 0) {
            throw galois.DecodeException("sigmaTilde(0) was zero")
        }
        val inverse = field.inverse(firstCoefficientTilde)
        val sigma = t.q(inverse)
        val omegaTilde = r.q(inverse)
        // When sigma.m() is 1, the single location is read directly from sigma.l(1) and the search
        // is skipped.
        val errorLocations: IntArray = if (sigma.m() == 1) {
            intArrayOf(sigma.l(1))
        } else {
            val result = IntArray(sigma.m())
            var count = 0
            var e = 1
            // Otherwise every e from 1 to field.size - 1 is tried, and field.inverse(e) is
            // recorded wherever sigma.k(e) is 0. If the number of hits differs from sigma.m(), the
            // input is rejected.
            while (e < field.size && count < result.size) {
                if (sigma.k(e) == 0) {
                    result[count] = field.inverse(e)
                    count++
                }
                e++
            }
            if (count != result.size) {
                throw galois.DecodeException("Error locator degree does not match number of roots")
            }
            result
        }
        val errorMagnitudes = IntArray(errorLocations.size)
        for (i in errorLocations.indices) {
            val xiInverse = field.inverse(errorLocations[i])
            var denominator = 1
            for (j in errorLocations.indices) {
                if (i != j) {
                    val term = field.multiply(errorLocations[j], xiInverse)
                    // Both branches flip the lowest bit, so this equals term xor 1: 6 becomes 7
                    // and 7 becomes 6. The denominator is the product of these values over every
                    // other location.
                    denominator = field.multiply(denominator, if ((term and 1) == 0) term or 1 else term and 1.inv())
                }
            }
            errorMagnitudes[i] = field.multiply(omegaTilde.k(xiInverse), field.inverse(denominator))
            // A nonzero generatorBase needs one extra factor of xiInverse on each magnitude.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse)
            }
        }
        for (i in errorLocations.indices) {
            // The index counts from the end of received: with size 10 and a log of 3, position is
            // 6. A location of 0 throws IllegalArgumentException, and a log of size or more gives
            // a negative position, which throws DecodeException.
            val position = received.size - 1 - if (errorLocations[i] == 0) {
                throw IllegalArgumentException()
            } else {
                field.logTable[errorLocations[i]]
            }
            if (position < 0) {
                throw galois.DecodeException("Bad error location")
            }
            // Xoring the magnitude into the symbol corrects it in place.
            received[position] = received[position] xor errorMagnitudes[i]
        }
    }

    override fun then(task: tasks.TaskResult): Any? {
        // A null result is reported as SERVICE_NOT_AVAILABLE.
        val bundle = (task.value as Bundle?) ?: throw IOException("SERVICE_NOT_AVAILABLE")
        var token = bundle.getString("registration_id")
        if (token == null) {
            // If "registration_id" is absent, the "unregistered" value is returned instead.
            token = bundle.getString("unregistered")
            if (token == null) {
                val error = bundle.getString("error")
                // "RST" is the only error string that is renamed; any other error text becomes the
                // exception message unchanged.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                // With no token and no error, the whole bundle is logged along with a stack trace,
                // and the call then fails as unavailable.
                Log.w("FirebaseInstanceId", "Unexpected response: " + bundle.toString(), Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return token
    }

    /**
     * All three browser callbacks require target to be an InternalBrowserDialog.
     */
    override fun onCloseWindow() { (target as InternalBrowserDialog).closeDialog() }

    override fun onFinished(url: String) { (target as InternalBrowserDialog).dialogListener.onDialogFinished(url) }

    override fun onStarted(url: String) { (target as InternalBrowserDialog).dialogListener.onDialogStarted(url) }

    override fun getValue(property: properties.PropertyRef): Any = target ?: throw IllegalStateException("Property " + property.getName() + " should be initialized before get.")
}
