/*
 * Builds an intent that shares a background image and a sticker to an Instagram story, or opens
 * the Play Store listing when Instagram is not installed.
 */
package imaging

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.util.PackageUtil

object InstagramStoryIntent {

    fun createStoryIntent(context: Context, backgroundAssetUri: Uri, stickerAssetUri: Uri): Intent {
        if (PackageUtil.isPackageInstalled(context, "com.instagram.android")) {
            val intent = Intent("com.instagram.share.ADD_TO_STORY")
            // The read grant lets Instagram open the content URIs passed in this intent.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(backgroundAssetUri, "image/.jpg")
            intent.putExtra("source_application", "ch.admin.swisstopo")
            // The sticker URI travels as an extra, while the background is the intent's data.
            intent.putExtra("interactive_asset_uri", stickerAssetUri)
            return intent
        } else {
            // Open Google Play store
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android")
            return intent
        }
    }
}
