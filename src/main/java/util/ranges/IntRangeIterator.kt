package util.ranges

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type [Int].
 * @property step the number by which the value is incremented on each step.
 */
class IntRangeIterator(start: Int, private val last: Int, private val step: Int) : IntIterator() {
  /**
   * An empty progression never yields a value.
   */
  private var hasMore: Boolean = if (step > 0) start <= last else start >= last
  private var next: Int = if (hasMore) start else last

  override fun hasNext(): Boolean = hasMore

  override fun nextInt(): Int {
    val value = next
    // Compares with last instead of adding past it, so no overflow near Int bounds; last must be
    // reachable from start in whole steps.
    if (value == last) {
      if (!hasMore) throw NoSuchElementException()
      hasMore = false
    }
    else {
      next += step
    }
    return value
  }
}
