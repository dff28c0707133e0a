package json

import descriptors.PolymorphicKind
import descriptors.PrimitiveKind
import descriptors.SerialDescriptor
import descriptors.SerialKind
import encoding.CompositeEncoder
import encoding.Encoder
import jsonformat.Json
import jsonformat.JsonConfiguration
import jsonformat.JsonEncoder
import modules.EncoderBase
import serialization.SerializationStrategy
import serialization.ValueSerializer
import serializers.PolymorphicSerializer
import util.CollectionUtils

/**
 * Writes JSON straight to composer as values arrive. One encoder per WriteMode is kept in
 * _childEncoders so that nested structures can reuse it.
 */
internal class StreamingJsonEncoder(
    private val composer: JsonWriter,
    private val json: Json,
    private val mode: WriteMode,
    private val _childEncoders: Array<JsonEncoder?>?
) : EncoderBase(), JsonEncoder {

    override val serializersModule: EncoderBase = json.serializersModule
    private val configuration: JsonConfiguration = json.configuration
    /**
     * Set by encodeSerializableValue for a polymorphic value. The next beginStructure writes it as
     * the object's first property and then clears it.
     */
    private var pendingTypeTag: String? = null

    /**
     * True while a map key or element 0 of mode 3 is being written. Primitive encoders then write
     * a quoted string so the result is a valid JSON key.
     */
    private var expectedToBeKey: Boolean = false

    init {
        // Registers this encoder as the reusable one for its mode
        val i = mode.ordinal
        if (_childEncoders != null) {
            if (_childEncoders[i] !== null || _childEncoders[i] !== this)
                _childEncoders[i] = this
        }
    }

    override fun shouldEncodeDescriptor(descriptor: SerialDescriptor): Boolean = configuration.encodeDefaults
    override fun encodeFloat(value: Float) {
        if (expectedToBeKey)
            encodeString(value.toString())
        else
            composer.writer.print(value.toString())

        if (!configuration.allowSpecialFloatingPointValues && !value.isFinite()) throw CollectionUtils.nonFiniteNumberException(
            composer.writer.toString(),
            value
        )
    }

    override fun encodeByte(value: Byte) = if (expectedToBeKey) encodeString(value.toString()) else composer.print(value)

    override fun encodeInline(descriptor: SerialDescriptor): Encoder {
        return if (descriptor.isInlinePrimitive())
            // Only descriptors in inlineDescriptors get a separate encoder over an InlineWriter.
            // It gets null child encoders, so its init never registers it for reuse.
            StreamingJsonEncoder(composer as? InlineWriter ?: InlineWriter(composer.writer, expectedToBeKey), json, mode, null)
        else
            this
    }


    override fun encodeInt(value: Int) = if (expectedToBeKey) encodeString(value.toString()) else composer.print(value)
    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        val newMode = descriptor.switchMode(json)
        // A begin char of 0 means this mode writes no opening bracket.
        newMode.begin.takeIf { it != 0.toChar() }?.let {
            composer.print(it)
            composer.indent()
        }

        // The tag is written right after the opening bracket, so it becomes the first property,
        // e.g. {"type": "Foo" when the key is "type".
        pendingTypeTag?.let { typeTag ->
            composer.newline()
            encodeString(typeTag)
            composer.print(':')
            composer.printSpace()
            encodeString(descriptor.serialName)
            pendingTypeTag = null
        }

        // A structure of the same mode continues on this encoder. Otherwise a cached encoder for
        // the new mode is used, or a new one that registers itself in init.
        if (mode == newMode)
            return this

        val encoders = _childEncoders
        encoders?.get(newMode.ordinal)?.let { return it }
        return StreamingJsonEncoder(composer, json, newMode, encoders)
    }

    override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        // Non-polymorphic serializers, and array polymorphism, write no type tag.
        if (serializer !is PolymorphicSerializer<*> || configuration.useArrayPolymorphism) {
            serializer.serialize(this, value)
            return
        }

        @Suppress("UNCHECKED_CAST")
        serializer as PolymorphicSerializer<Any>

        val typeTag = serializer.descriptor.polymorphicTypeKey(json)

        @Suppress("UNCHECKED_CAST")
        val actualSerializer = serializer.findPolymorphicSerializer(this, value as Any) as SerializationStrategy<T>
        // The tag can only be placed inside an object, so enums, primitives and nested polymorphic
        // serializers are rejected.
        when (actualSerializer.descriptor.kind) {
            is SerialKind.ENUM -> error("Enums cannot be serialized polymorphically with 'type' parameter. You can use 'JsonBuilder.useArrayPolymorphism' instead")
            is PrimitiveKind -> error("Primitives cannot be serialized polymorphically with 'type' parameter. You can use 'JsonBuilder.useArrayPolymorphism' instead")
            is PolymorphicKind -> error("Actual serializer for polymorphic cannot be polymorphic itself")
            else -> {}
        }

        // This must be set before serialize, because the actual serializer's beginStructure
        // consumes it.
        pendingTypeTag = typeTag
        actualSerializer.serialize(this, value)
    }

    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: ValueSerializer<T>,
        value: T?
    ) {
        // A null element is left out entirely, key included, unless explicitNulls is set.
        if (value != null || configuration.explicitNulls) {
            super.encodeNullableSerializableElement(descriptor, index, serializer, value)
        }
    }

    override fun encodeElement(descriptor: SerialDescriptor, index: Int) {
        when (mode.ordinal) {
            1 -> {
                // A comma goes before every element except the first.
                if (!composer.writingFirst)
                    composer.print(',')
                composer.newline()
            }
            2 -> {
                // Keys and values alternate; keys are always quoted
                if (!composer.writingFirst) {
                    // Even indexes are keys and odd indexes are values. For example, index 2 is
                    // preceded by ',' and index 3 by ': '.
                    expectedToBeKey = if (index % 2 == 0) {
                        composer.print(',')
                        composer.newline()
                        true
                    } else {
                        composer.print(':')
                        composer.printSpace()
                        false
                    }
                } else {
                    expectedToBeKey = true
                    composer.newline()
                }
            }
            3 -> {
                // Element 0 is quoted, element 1 follows after a comma
                if (index == 0)
                    expectedToBeKey = true
                if (index == 1) {
                    composer.print(',')
                    composer.printSpace()
                    expectedToBeKey = false
                }
            }
            else -> {
                // Object mode writes "name": before each element, using the descriptor's element
                // name.
                if (!composer.writingFirst)
                    composer.print(',')
                composer.newline()
                encodeString(descriptor.getElementName(index))
                composer.print(':')
                composer.printSpace()
            }
        }
    }


    override fun encodeShort(value: Short) = if (expectedToBeKey) encodeString(value.toString()) else composer.print(value)
    override fun encodeDouble(value: Double) {
        if (expectedToBeKey)
            encodeString(value.toString())
        else
            composer.writer.print(value.toString())

        if (!configuration.allowSpecialFloatingPointValues && !value.isFinite()) throw CollectionUtils.nonFiniteNumberException(
            composer.writer.toString(),
            value
        )
    }

    override fun encodeBoolean(value: Boolean) = if (expectedToBeKey) encodeString(value.toString()) else composer.writer.print(value.toString())
    override fun encodeLong(value: Long) = if (expectedToBeKey) encodeString(value.toString()) else composer.print(value)
    /**
     * A char is always written as a quoted string.
     */
    override fun encodeChar(value: Char) = encodeString(value.toString())


    override fun endStructure(descriptor: SerialDescriptor) {
        // Closes on its own line after dedenting, mirroring beginStructure. No char is written
        // when end is 0.
        mode.end.takeIf { it != 0.toChar() }?.let {
            composer.dedent()
            composer.newline()
            composer.print(it)
        }
    }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = encodeString(enumDescriptor.getElementName(index))
    override fun encodeString(value: String) = composer.printQuoted(value)
    override fun encodeNull() = composer.print("null")
}
