/*
 * Maps a Unit field to JSON null on write. On read it accepts either null or an object, discarding
 * the object's contents.
 */
package com.cylevel.network

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UnitAsNullSerializer : KSerializer<Unit> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("UnitAsNull")

    /**
     * Returns Unit whichever branch runs.
     */
    override fun deserialize(decoder: Decoder): Unit {
        // 当 data: null 或 data: {} 时，这里会跳过解析
        if (decoder.decodeNotNullMark()) {
            // 如果是对象结构，我们将其吃掉（忽略）
            decoder.beginStructure(descriptor).apply {
                // 必须消耗掉所有元素直到结构结束，否则会报 SerializationException
                while (true) {
                    // Element indices are read but no values are decoded; for {} the first call
                    // returns DECODE_DONE.
                    if (decodeElementIndex(descriptor) == CompositeDecoder.DECODE_DONE) break
                }
                endStructure(descriptor)
            }
        } else {
            decoder.decodeNull() // 吃掉 null
        }
    }

    override fun serialize(encoder: Encoder, value: Unit) {
        encoder.encodeNull()
    }
}
