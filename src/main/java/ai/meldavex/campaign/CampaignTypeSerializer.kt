/*
 * Encodes CampaignType in serialized data as its integer code rather than as its name, and decodes
 * by reading that integer.
 */
package ai.meldavex.campaign

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CampaignTypeSerializer : KSerializer<CampaignType> {
    override val descriptor = PrimitiveSerialDescriptor("ai.meldavex.campaign.CampaignTypeSerializer", PrimitiveKind.INT)

    override fun deserialize(decoder: Decoder): CampaignType =
        CampaignType.fromInt(decoder.decodeInt())

    override fun serialize(encoder: Encoder, value: CampaignType) =
        encoder.encodeInt(value.value)
}
