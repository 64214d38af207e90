/*
 * Exposes the onboarding welcome screen, which shows the app introduction inside the app theme.
 */
package onboarding

import androidx.compose.runtime.Composable
import app.helpcontact.AppIntroduction
import app.theme.AppTheme

object OnboardingComposables {
    /**
     * content is read when this lambda runs, not while the object initializes, so declaring it
     * below does not yield null.
     */
    val welcomeScreen: (@Composable () -> Unit) = { AppTheme(content) }

    val content: (@Composable () -> Unit) = { AppIntroduction() }
}
