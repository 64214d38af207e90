/*
 * Lists the qualified class names of both geology bottom sheet fragments.
 */
package geology.poi

object FragmentClassNames {
    val fragmentClassNames = listOf(
        GeologyBottomSheetFragment::class.qualifiedName,
        GeologyPoiInfoBottomSheetFragment::class.qualifiedName
    )
}
