/*
 * Supplies ViewModel creation extras: the result of b when b is non-null, otherwise activity g's
 * default extras.
 */
package ch.admin.swisstopo

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class FallbackViewModelProvider4(
    public val b: (() -> CreationExtras)?,
    public val g: ComponentActivity,
) : () -> CreationExtras {
  public override fun invoke(): CreationExtras = b?.invoke() ?: g.defaultViewModelCreationExtras
}
