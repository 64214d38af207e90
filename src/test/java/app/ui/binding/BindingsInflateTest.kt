/*
 * Finds the generated binding classes by listing the class files in the app.ui.binding package
 * directory on the classpath, then calls them by reflection. Classes with a static inflate are
 * each inflated into a fresh FrameLayout. Classes with only a static bind(View) must succeed on at
 * least one view from the app's layout resources. Each test collects the names that fail and
 * compares them with an empty list.
 */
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

/** Every view binding in the build inflates its layout, or binds to one of the app's layouts, and finds each view it binds. */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    @Test
    fun everyBindingInflatesItsLayout() {
        // Material widgets in the layouts need a MaterialComponents theme to inflate.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val inflater = LayoutInflater.from(context)
        // Each URL for the package is read as a directory of class files. distinct() below drops
        // names that appear under more than one root.
        val names = javaClass.classLoader!!.getResources("app/ui/binding").toList()
            .flatMap { File(it.toURI()).list()!!.toList() }
        val bindings = names.distinct().filter { it.endsWith("Binding.class") }
            .map { Class.forName("app.ui.binding." + it.removeSuffix(".class")) }
            .filter { type -> type.methods.any { it.name == "inflate" && java.lang.reflect.Modifier.isStatic(it.modifiers) } }
        // This guards against a scan that finds almost nothing and so passes with no failures.
        assertTrue(bindings.size > 20)
        val failed = bindings.mapNotNull { type ->
            val parent = FrameLayout(context)
            runCatching {
                // The overload with the most parameters is chosen. For a merge layout that is
                // inflate(inflater, parent), otherwise inflate(inflater, parent, attachToParent).
                val inflate = type.methods.filter { it.name == "inflate" }.maxBy { it.parameterCount }
                // With 3 parameters the arguments are (inflater, parent, false). With 2, copyOf
                // drops the trailing flag, and with 1 only the inflater stays.
                val args = arrayOf<Any>(inflater, parent, inflate.parameterCount == 2).copyOf(inflate.parameterCount)
                // The method is static, so the receiver is null.
                checkNotNull(inflate.invoke(null, *args))
            }.exceptionOrNull()?.let { "${type.simpleName}: ${(it.cause ?: it)}" }
        }
        assertEquals(emptyList<String>(), failed)
    }

    @Test
    fun everyBindOnlyBindingFindsItsViewsInALayout() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val inflater = LayoutInflater.from(context)
        // Layout names come from the source directory, relative to the working directory. Layouts
        // that fail to inflate are dropped, not reported.
        val roots = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.mapNotNull { name ->
            val id = context.resources.getIdentifier(name, "layout", context.packageName)
            runCatching { inflater.inflate(id, FrameLayout(context), false) }.getOrNull()
        }
        assertTrue(roots.size > 50)
        val names = javaClass.classLoader!!.getResources("app/ui/binding").toList()
            .flatMap { File(it.toURI()).list()!!.toList() }
        // Only classes with no inflate at all are checked here, since those covered by the first
        // test are skipped.
        val bindOnly = names.distinct().filter { it.endsWith("Binding.class") }
            .map { Class.forName("app.ui.binding." + it.removeSuffix(".class")) }
            .filter { type -> type.methods.none { it.name == "inflate" } }
            .mapNotNull { type -> type.methods.firstOrNull { it.name == "bind" && it.parameterCount == 1 && java.lang.reflect.Modifier.isStatic(it.modifiers) } }
        assertTrue(bindOnly.size > 30)
        // A binding may take a layout's root or a view right inside it (the share options' root sits in a frame).
        val views = roots + roots.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }
        // bind fails when a view it requires is missing, so a binding counts as bound if any root
        // or direct child satisfies it.
        val unbound = bindOnly.filter { bind -> views.none { view -> runCatching { bind.invoke(null, view) }.isSuccess } }
        assertEquals(emptyList<String>(), unbound.map { it.declaringClass.simpleName })
    }
}
