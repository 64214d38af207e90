package app.list

// The list framework lives in package adapter; this package names the same classes.
typealias ListItem = adapter.ListItem
typealias ItemViewHolder = adapter.ItemViewHolder
typealias BaseItemListAdapter = adapter.BaseItemListAdapter
