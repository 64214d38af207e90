package ch.admin.swisstopo.augmentedreality.util.data

/** The terrain texture, app.prilania.TextureType, under the name the AR fragment uses. */
typealias TileTextureType = app.prilania.TextureType
