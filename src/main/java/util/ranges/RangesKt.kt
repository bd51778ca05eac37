/*
 * Helpers for picking the larger or smaller of two numbers, clamping an Int and building
 * descending or half-open Int ranges.
 */
package util.ranges

fun maxInt(a: Int, b: Int): Int {
  return if (a >= b) a else b
}

fun maxLong(a: Long, b: Long): Long {
  return if (a >= b) a else b
}

fun minInt(a: Int, b: Int): Int {
  return if (a <= b) a else b
}

fun minLong(a: Long, b: Long): Long {
  return if (a <= b) a else b
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
  if (minimumValue > maximumValue)
    throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
  if (this < minimumValue) return minimumValue
  if (this > maximumValue) return maximumValue
  return this
}

fun Int.downTo(to: Int): IntProgression {
  return IntProgression.fromClosedRange(this, to, -1)
}

infix fun Int.until(to: Int): IntRange {
  // to - 1 would overflow at Int.MIN_VALUE, and no Int lies below it, so the range is empty.
  if (to <= Int.MIN_VALUE) return IntRange.EMPTY
  return IntRange(this, to - 1)
}
