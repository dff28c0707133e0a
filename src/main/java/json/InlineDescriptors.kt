package json

import descriptors.SerialDescriptor
import serializers.UByteSerializer
import serializers.UIntSerializer
import serializers.ULongSerializer
import serializers.UShortSerializer

/**
 * Descriptors of the unsigned types that encodeInline writes through an InlineWriter.
 */
internal val inlineDescriptors: Set<SerialDescriptor> = setOf(
    UIntSerializer.descriptor,
    ULongSerializer.descriptor,
    UByteSerializer.descriptor,
    UShortSerializer.descriptor
)

internal fun SerialDescriptor.isInlinePrimitive(): Boolean =
    if (!isInline) false else this in inlineDescriptors
