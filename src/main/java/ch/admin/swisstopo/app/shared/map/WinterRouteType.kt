/*
 * Three route kinds, which WinterRoute parcels by constant name.
 */
package ch.admin.swisstopo.app.shared.map

enum class WinterRouteType {
    SKI_ROUTE, SCHNEESCHUH_ROUTE, WINTER_HIKING
}
