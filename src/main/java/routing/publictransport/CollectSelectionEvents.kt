/*
 * Collects the fragment's selection view model events, handing each to one
 * SelectionEventCollector.
 */
package routing.publictransport

/**
 * Must run in a coroutine and returns only when the event flow completes.
 */
suspend fun collectSelectionEvents(fragment: RoutingSelectionBottomSheetFragment) {
    fragment.selectionViewModel
        .eventFlow
        .collect(SelectionEventCollector(fragment))
}
