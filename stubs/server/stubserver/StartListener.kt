// Stands in for the web APIs the app calls: starts the stand-in server when a test run starts,
// before any test class (and so before Robolectric creates the Application), when surefire names
// it as a JUnit listener.
package stubserver

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire: `<properties><property><name>listener</name><value>stubserver.StartListener</value>
 * </property></properties>`. Same as calling [StubServer.start] first thing.
 */
class StartListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        StubServer.start()
    }
}
