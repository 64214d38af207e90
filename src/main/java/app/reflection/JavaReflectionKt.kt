/*
 * Extension members that map receivers to java.lang.reflect objects; each lookup yields null when
 * a step returns null or when a safe cast finds another reflect kind.
 */
package app.reflection

import fh.g_2
import fh.h_2
import fh.l_2
import fh.o_2
import fh.u_2
import ih.c0_2
import ih.n0_2
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type

fun <T> g_2<out T>.toJavaConstructor(): Constructor<T>? =
    n0_2.b(this)?.m()?.b() as? Constructor<T>

val l_2<*>.toJavaField: Field?
    get() = n0_2.d(this)?.F()

val l_2<*>.toJavaGetter: Method?
    get() = i().toJavaMethod

val h_2<*>.toJavaSetter: Method?
    get() = j().toJavaMethod

val g_2<*>.toJavaMethod: Method?
    get() = n0_2.b(this)?.m()?.b() as? Method

/**
 * A receiver that is not c0_2 throws ClassCastException; u_2.f runs only when a() is null.
 */
val o_2.toJavaType: Type
    get() = (this as c0_2).a() ?: u_2.f(this)
