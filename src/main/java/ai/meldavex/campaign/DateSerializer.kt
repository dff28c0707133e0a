/*
 * kotlinx.serialization serializer that writes a Date as a string in LocalStorage.DATE_FORMAT and
 * reads it back.
 */
package ai.meldavex.campaign

import ai.meldavex.util.LocalStorage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Dates as text in LocalStorage.DATE_FORMAT, e.g. "2024-01-31T10:00:00.000+0000".
 */
object DateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("ai.meldavex.campaign.DateSerializer", PrimitiveKind.STRING)

    /**
     * A new formatter is made for each call, since SimpleDateFormat is not thread-safe. Locale.US
     * keeps the digits independent of the device locale.
     */
    private fun format() = SimpleDateFormat(LocalStorage.DATE_FORMAT, Locale.US)

    /**
     * Text that is not in the format throws ParseException.
     */
    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))
}
