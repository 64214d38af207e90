package app.errordialog

/** A tour's total ascent and descent in whole metres. */
data class AscentDescent(val ascent: Int, val descent: Int)
