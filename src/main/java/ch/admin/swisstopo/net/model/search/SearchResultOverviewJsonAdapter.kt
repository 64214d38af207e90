/*
 * Moshi adapter for SearchResultOverview, a JSON object whose only field is the "results" list of
 * SearchResultEntry. fromJson reads names against a one-entry options table, delegates the list to
 * an adapter built from Moshi and skips any other key. toJson writes the same single field.
 */
package ch.admin.swisstopo.net.model.search

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class SearchResultOverviewJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SearchResultOverview>() {
    private val options: JsonReader.Options = JsonReader.Options.of("results")

    /**
     * Each list element is decoded by whatever adapter Moshi has registered for SearchResultEntry.
     */
    private val resultsAdapter: JsonAdapter<kotlin.collections.List<SearchResultEntry>> =
        moshi.adapter(
            Types.newParameterizedType(kotlin.collections.List::class.java, SearchResultEntry::class.java),
            emptySet(),
            "results"
        )

    override fun fromJson(reader: JsonReader): SearchResultOverview {
        reader.beginObject()
        var results: kotlin.collections.List<SearchResultEntry>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A "results" key holding null throws immediately, rather than being treated like
                // an absent key.
                0 -> results = resultsAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "results", "results", reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "results" key throws after the whole object has been read; there is no default
        // value.
        return SearchResultOverview(
            results = results ?: throw Util.missingProperty("results", "results", reader)
        )
    }

    /**
     * Null input throws; use nullSafe() to write null.
     */
    override fun toJson(writer: JsonWriter, value_: SearchResultOverview?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("results")
        resultsAdapter.toJson(writer, value_.results)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("SearchResultOverview").append(')')
    }
}
