/*
 * Four freshness states for tiles; declaration order fixes each ordinal, with UNKNOWN at zero.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

enum class TileUpToDateInfo {
	UNKNOWN,
	UP_TO_DATE,
	UPDATE_AVAILABLE,
	OUT_DATED
}
