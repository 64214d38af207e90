// Stand-in for the colour palette of the native library libswisstopo_app_shared (UserColorHelper):
// the colours a user can give tours and favourites, the first one being the default.
package ch.admin.swisstopo.app.shared.helpers

object StandinUserColors {
    val palette: List<UserColor> = listOf(
        "#E2001A", "#0061AF", "#00965E", "#F39200", "#7A3E9D", "#E5007D", "#009FE3", "#8B5E3C", "#1D1D1B"
    ).mapIndexed { i, c -> UserColor(i, c) }

    val default: UserColor get() = palette[0]

    fun byIndex(index: Int?): UserColor? = palette.firstOrNull { it.index == index }
}
