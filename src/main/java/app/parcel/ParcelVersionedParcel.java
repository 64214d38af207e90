/*
 * Writes and reads fields in an Android Parcel as keyed records, so a reader can skip fields it
 * does not ask for. Each record opened by openKey starts with a length int and the key int, and
 * closeKey goes back to fill in the length once the field data is written. On read, seek walks the
 * records from readPos by their lengths until it reaches the key. It leaves the parcel just after
 * that record's header, so the typed read methods read the field. Sub-parcels share the same
 * Parcel and method caches and cover a nested range.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import collection.LookupMap;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends CacheMetadata {
    /**
     * Exclusive read limit; seek stops scanning once readPos reaches it.
     */
    public final int endPos;
    public final String prefix;
    public int currentKey = -1;
    /**
     * Maps each opened key to the parcel position of its length placeholder, which closeKey
     * patches.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final Parcel parcel;
    /**
     * Key of the record header most recently read by seek; -1 before any.
     */
    public int readKey = -1;
    /**
     * Position of the next unread record header, advanced by each record's length.
     */
    public int readPos;
    public final int startPos;

    public ParcelVersionedParcel(Parcel parcel, int startPos, int endPos, String prefix, LookupMap<String, Method> writeMethods, LookupMap<String, Method> readMethods, LookupMap<String, Class> readClasses) {
        super(writeMethods, readMethods, readClasses);
        this.parcel = parcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.readPos = startPos;
        this.prefix = prefix;
    }

    @Override // app.parcel.CacheMetadata
    public void openKey(int key) {
        // Closing first makes the previous record's length end where this header begins.
        closeKey();
        this.currentKey = key;
        this.offsets.put(key, this.parcel.dataPosition());
        // Placeholder for the record length, overwritten by closeKey.
        writeInt(0);
        writeInt(key);
    }

    @Override // app.parcel.CacheMetadata
    public void closeKey() {
        int i = this.currentKey;
        if (i >= 0) {
            int i2 = this.offsets.get(i);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(i2);
            // The length counts from the placeholder itself, so it includes the 8 header bytes: a
            // record opened at 100 that then writes one int closes at 112 and stores 12.
            this.parcel.writeInt(dataPosition - i2);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override // app.parcel.CacheMetadata
    public CacheMetadata createSubParcel() {
        Parcel parcel2 = this.parcel;
        // The child reads from the current parcel position. Its end is the end of the current
        // record (readPos) after a seek, or the parent's end if nothing has been read yet.
        return new ParcelVersionedParcel(parcel2, parcel2.dataPosition(), this.readPos == this.startPos ? this.endPos : this.readPos, this.prefix + "  ", this.writeMethods, this.readMethods, this.readClasses);
    }
    @Override // app.parcel.CacheMetadata
    public boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override // app.parcel.CacheMetadata
    public byte[] readByteArray() {
        int readInt = this.parcel.readInt();
        // -1 is what writeByteArray stores for null.
        if (readInt < 0) {
            return null;
        }
        byte[] bArr = new byte[readInt];
        this.parcel.readByteArray(bArr);
        return bArr;
    }

    @Override // app.parcel.CacheMetadata
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override // app.parcel.CacheMetadata
    public boolean seek(int key) {
        while (this.readPos < this.endPos) {
            int i = this.readKey;
            if (i == key) {
                return true;
            }
            // Keys are expected in ascending order of their decimal strings, so a larger header
            // key ends the search early; with readKey 2, seeking 10 compares "2" with "10" and
            // returns false.
            if (String.valueOf(i).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            // Jumps to the next header; when seek returns, the parcel sits just past that header,
            // so the record's data is read next.
            this.parcel.setDataPosition(this.readPos);
            int readInt = this.parcel.readInt();
            this.readKey = this.parcel.readInt();
            this.readPos += readInt;
        }
        return this.readKey == key;
    }

    @Override // app.parcel.CacheMetadata
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override // app.parcel.CacheMetadata
    public <T extends Parcelable> T readParcelable() {
        // Resolves classes with the class loader that loaded this class.
        return this.parcel.readParcelable(getClass().getClassLoader());
    }

    @Override // app.parcel.CacheMetadata
    public String readString() {
        return this.parcel.readString();
    }

    @Override // app.parcel.CacheMetadata
    public void writeBoolean(boolean z) {
        this.parcel.writeInt(z ? 1 : 0);
    }

    @Override // app.parcel.CacheMetadata
    public void writeByteArray(byte[] bArr) {
        if (bArr != null) {
            // The explicit length lets readByteArray size the array before Parcel reads its own
            // encoded bytes.
            this.parcel.writeInt(bArr.length);
            this.parcel.writeByteArray(bArr);
            return;
        }
        this.parcel.writeInt(-1);
    }

    @Override // app.parcel.CacheMetadata
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override // app.parcel.CacheMetadata
    public void writeInt(int i) {
        this.parcel.writeInt(i);
    }

    @Override // app.parcel.CacheMetadata
    public void writeParcelable(Parcelable parcelable) {
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override // app.parcel.CacheMetadata
    public void writeString(String str) {
        this.parcel.writeString(str);
    }
    public ParcelVersionedParcel(Parcel parcel) {
        // Covers the parcel from its current position to its data size, with no prefix and empty
        // method caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new LookupMap<String, Method>(), new LookupMap<String, Method>(), new LookupMap<String, Class>());
    }
}
