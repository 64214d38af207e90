package routing.publictransport

/**
 * Suspends until the event flow completes or the caller is cancelled.
 */
suspend fun collectSelectionEvents(fragment: RoutingSelectionBottomSheetFragment) {
    getSelectionViewModelOf(fragment)
        .selectionEvents
        .collect(SelectionEventCollector(fragment))
}
