/*
 * Supplies activity b's default ViewModel factory, reading it from b each time the function is
 * invoked.
 */
package ch.admin.swisstopo

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

public class CreationExtrasProvider5(
    public val b: ComponentActivity,
) : () -> ViewModelProvider.Factory {
  public override fun invoke(): ViewModelProvider.Factory = b.defaultViewModelProviderFactory
}
