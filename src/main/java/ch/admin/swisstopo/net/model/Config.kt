package ch.admin.swisstopo.net.model

import ch.admin.swisstopo.home.Message
import com.squareup.moshi.JsonClass

/**
 * App configuration from the config service: the messages shown on the home screen.
 */
@JsonClass(generateAdapter = true)
data class Config(
    val messages: List<Message>
)
