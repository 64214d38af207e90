/*
 * Maps each SDK environment to the WebSocket base address that repository URLs extend.
 */
package app.realtime

import priratec.sdk.Environment

internal val endpoints: Map<Environment, String> = mapOf(
    Environment.DEV to "wss://dev-map.realtime.example",
    Environment.INT to "wss://int-map.realtime.example",
    Environment.PROD to "wss://prod-map.realtime.example"
)
