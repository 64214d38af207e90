/*
 * Callback target that adds nothing to the image TargetCallback.
 */
package callback

import app.image.target.TargetCallback

interface CallbackTarget : TargetCallback
