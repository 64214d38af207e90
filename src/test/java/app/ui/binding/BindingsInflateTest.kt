package app.ui.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Every view binding in the build inflates its layout and finds each view it binds. */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val inflater = LayoutInflater.from(context)
        val names = javaClass.classLoader!!.getResources("app/ui/binding").toList()
            .flatMap { File(it.toURI()).list()!!.toList() }
        val bindings = names.distinct().filter { it.endsWith("Binding.class") }
            .map { Class.forName("app.ui.binding." + it.removeSuffix(".class")) }
            .filter { type -> type.methods.any { it.name == "inflate" && java.lang.reflect.Modifier.isStatic(it.modifiers) } }
        assertTrue(bindings.size > 20)
        val failed = bindings.mapNotNull { type ->
            val parent = FrameLayout(context)
            runCatching {
                val inflate = type.methods.filter { it.name == "inflate" }.maxBy { it.parameterCount }
                val args = arrayOf<Any>(inflater, parent, inflate.parameterCount == 2).copyOf(inflate.parameterCount)
                checkNotNull(inflate.invoke(null, *args))
            }.exceptionOrNull()?.let { "${type.simpleName}: ${(it.cause ?: it)}" }
        }
        assertEquals(emptyList<String>(), failed)
    }
}
