package app.sheets

import app.revisions.details.RevisionDetailsFragment

/**
 * The map's name for the revision details sheet: the same class. Its start (pushing the view
 * model's coordinates to the revisions overlay selection) stands in RevisionDetailsFragment.onStart.
 */
typealias RevisionInfoBottomSheet = RevisionDetailsFragment
