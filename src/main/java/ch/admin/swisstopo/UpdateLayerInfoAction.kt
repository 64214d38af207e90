/*
 * Wraps the view model as a no-argument callback that calls updateLayerInfo on it when invoked.
 */
package ch.admin.swisstopo

import wellenia.AviationTimestampViewModel

class UpdateLayerInfoAction(
    private val viewModel: AviationTimestampViewModel,
) : () -> Unit {
  public override fun invoke() {
    invokeUpdateLayerInfo()
  }

  fun invokeUpdateLayerInfo() {
    viewModel.updateLayerInfo()
  }
}
