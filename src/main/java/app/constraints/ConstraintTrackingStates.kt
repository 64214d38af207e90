package app.constraints

import o6.j_2
import z6.c_2

/**
 * Computed once when this file's top-level values initialize, not per call.
 */
private val TAG = j_2.i("ConstraintTrkngWrkr")

// Completes the future with the worker result returned by a_2.a().
private val c_2<androidx.work.c_2.a_2>.matchesEnqueued: Boolean
  get() = p(androidx.work.c_2.a_2.a())

// Completes the future with the worker result returned by a_2.b().
private val c_2<androidx.work.c_2.a_2>.matchesRunning: Boolean
  get() = p(androidx.work.c_2.a_2.b())
