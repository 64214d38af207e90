/*
 * Sealed set of notice kinds, with a mapper from the model's NoticeType to the matching object.
 */
package app.departures2

import model.NoticeType

sealed interface Notice {

    companion object {

        /**
         * The when has no else, so it must cover every NoticeType constant; PlatformChange and
         * Canceled are never returned from here.
         */
        fun toNotice(type: NoticeType): Notice =
            when (type) {
                NoticeType.DISRUPTION -> Disruption
                NoticeType.EVENT -> Event
                NoticeType.INFO -> Info
                NoticeType.CONSTRUCTION -> Construction
                NoticeType.REPLACEMENT_SERVICE -> ReplacementService
            }
    }

    data object Disruption : Notice

    data object PlatformChange : Notice

    data object Construction : Notice

    data object Event : Notice

    data object Info : Notice

    data object Canceled : Notice

    data object ReplacementService : Notice
}
