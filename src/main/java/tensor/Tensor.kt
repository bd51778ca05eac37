/*
 * Stores a flat float buffer whose length is the product of the shape's dimensions.
 */
package tensor

class Tensor(shape: IntArray) {
    private var shape: IntArray
    var data: FloatArray
        private set
    private var size: Int = productOf(shape)

    val rank: Int get() = shape.size

    init {
        this.shape = shape
        this.data = FloatArray(this.size)
    }

    fun getDimension(index: Int): Int = shape[index]

    /**
     * Copies the overlapping prefix: going from [2,3] (6 values) to [4,2] (8) keeps six values and
     * zero-fills two, while shrinking drops the tail.
     */
    fun reshape(shape: IntArray) {
        this.shape = shape

        val newSize = productOf(shape)
        val newData = FloatArray(newSize)

        System.arraycopy(data, 0, newData, 0, minOf(this.size, newSize))
        this.data = newData
        this.size = newSize
    }

    companion object {
        /**
         * An empty shape makes reduce throw.
         */
        fun productOf(shape: IntArray): Int {
            return shape.reduce { acc, dim -> acc * dim }
        }
    }
}
