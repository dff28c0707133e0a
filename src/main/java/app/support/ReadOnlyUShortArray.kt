package app.support

class ReadOnlyUShortArray(private val storage: ShortArray) : Collection<UShort> {
    override val size: Int
        get() = storage.size

    override fun contains(element: UShort): Boolean {
        // toShort keeps the same 16 bits, so searching for 65535u matches a stored -1.
        return storage.contains(element.toShort())
    }

    // elements of any other type are simply not contained
    override fun containsAll(elements: Collection<UShort>): Boolean {
        return (elements as Collection<*>).all { it is UShort && storage.contains(it.toShort()) }
    }

    override fun isEmpty(): Boolean {
        return storage.isEmpty()
    }

    override fun iterator(): Iterator<UShort> {
        return ShortArrayIterator(storage)
    }

    override fun equals(other: Any?) = other is ReadOnlyUShortArray && other.storage == storage

    override fun hashCode() = storage.contentHashCode()

    override fun toString() = "UShortArray(storage=${storage.contentToString()})"

    class ShortArrayIterator(private val array: ShortArray): Iterator<UShort> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < array.size
        }

        override fun next(): UShort {
            if(index >= array.size) throw NoSuchElementException(index.toString())
            // The index is advanced before the read, so once the array is exhausted every further
            // call throws.
            index += 1
            // This reads the slot just passed, and toUShort reinterprets the bits, so a stored -1
            // comes back as 65535.
            return array[index - 1].toUShort()
        }
    }
}
