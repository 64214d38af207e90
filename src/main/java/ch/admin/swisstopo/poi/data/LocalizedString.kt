/*
 * Holds one text in German, French, Italian and English, any of which may be null. It is read from
 * JSON through Moshi and can be passed between Android components as a Parcelable. writeToParcel
 * and ParcelCreator use the same fixed order, de, fr, it, en, so a change to one side must be
 * mirrored on the other.
 */
package ch.admin.swisstopo.poi.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocalizedString(
    var de: String?,
    var fr: String?,
    var it: String?,
    var en: String?,
) : Parcelable{



  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<LocalizedString> = ParcelCreator()
  }

  /**
   * Return the translated value for provided [languageKey]
   */
  fun getByLanguage(languageKey: String): String?{
    // Keys match exactly and are case-sensitive, so "DE" or "de-CH" return null, as does a known
    // key whose translation is null.
    return when (languageKey){
      "de" -> de
      "fr" -> fr
      "it" -> it
      "en" -> en
      else -> null
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The write order must equal the read order in createFromParcel, since a parcel stores values by
   * position only.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(de)
    dest.writeString(fr)
    dest.writeString(it)
    dest.writeString(en)
  }

  class ParcelCreator : Parcelable.Creator<LocalizedString> {

    override fun createFromParcel(parcel: Parcel): LocalizedString {
      return LocalizedString(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
      )
    }

    /**
     * The array is filled with nulls for the platform to populate.
     */
    override fun newArray(size: Int): Array<LocalizedString?> {
      return arrayOfNulls(size)
    }

  }

}
