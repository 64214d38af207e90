package tiles

/** The tile service's quality is the AR tile quality. */
typealias TileQuality = app.prilania.Quality
