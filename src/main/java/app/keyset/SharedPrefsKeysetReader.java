/*
 * Reads a Tink keyset that is kept as a hex string under one preference key. It decodes the string
 * to bytes and parses them as a plaintext Keyset or an EncryptedKeyset, matching the format
 * SharedPrefsKeysetWriter stores. The preferences are chosen once in the constructor, and each
 * read fetches the current value. A missing value raises FileNotFoundException, a non-string value
 * or bad hex raises CharConversionException, and bytes that do not parse raise
 * InvalidProtocolBufferException.
 */
package app.keyset;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.crypto.tink.KeysetReader;
import com.google.crypto.tink.subtle.Hex;
import com.google.crypto.tink.proto.EncryptedKeyset;
import com.google.crypto.tink.proto.Keyset;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import java.io.CharConversionException;
import java.io.FileNotFoundException;

/**
 * {@link KeysetReader} implementation that reads a keyset
 * from Android {@link SharedPreferences}.
 */
public final class SharedPrefsKeysetReader implements KeysetReader {
    private final SharedPreferences preferences;
    private final String keysetName;

    /**
     * @param prefFileName is the name of the Android {@link SharedPreferences}
     *     that stores the keyset, use null if you want to read from the default
     *     {@link SharedPreferences}.
     * @param keysetName the name of the preference that holds the keyset.
     */
    public SharedPrefsKeysetReader(Context context, String keysetName, String prefFileName) {
        if (keysetName == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        }
        this.keysetName = keysetName;
        // The passed context is used only to reach the application context and is not kept.
        Context appContext = context.getApplicationContext();
        if (prefFileName == null) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        } else {
            // MODE_PRIVATE limits the named preference file to the calling app.
            this.preferences = appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        }
    }

    private byte[] readKeysetHex() throws CharConversionException, FileNotFoundException {
        try {
            // getString throws ClassCastException if the key holds a value that is not a String,
            // and the catch below turns that into CharConversionException.
            String encoded = this.preferences.getString(keysetName, null);
            if (encoded == null) {
                throw new FileNotFoundException(String.format("can't read keyset; the pref value %s does not exist", this.keysetName));
            }
            // Hex.decode rejects an odd-length string such as "0a1" or any non-hex character with
            // IllegalArgumentException.
            return Hex.decode(encoded);
        } catch (ClassCastException | IllegalArgumentException ex) {
            throw new CharConversionException(String.format("can't read keyset; the pref value %s is not a valid hex string", this.keysetName));
        }
    }

    @Override
    public Keyset read() throws InvalidProtocolBufferException, CharConversionException, FileNotFoundException {
        // Both read methods decode the same stored bytes, so the method called decides whether
        // they are parsed as a plaintext or an encrypted keyset.
        return Keyset.parseFrom(this.readKeysetHex(), com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public EncryptedKeyset readEncrypted() throws InvalidProtocolBufferException, CharConversionException, FileNotFoundException {
        return EncryptedKeyset.parseFrom(this.readKeysetHex(), com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite.getEmptyRegistry());
    }
}
