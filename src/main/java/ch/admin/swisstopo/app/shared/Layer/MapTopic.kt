/*
 * A fixed set of map topics; Java serialization writes enum constants by name.
 */
package ch.admin.swisstopo.app.shared.Layer

enum class MapTopic {
	ALLGEMEIN,
	VELO,
	SCHNEESPORT,
	WANDERN,
	WELLENIA,
	WELLENIA_LUFTWAFFE,
	HISTORISCH,
	PROFI,
	OFFLINE,
	OFFLINE_LUFTWAFFE,
	WELLENIA_SPEZIAL,
	PROFI_SPEZIAL,
	OFFLINE_SPEZIAL,
	GEOLOGIE,
}
