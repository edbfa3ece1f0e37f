package app.keyset;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.crypto.tink.KeysetWriter;
import com.google.crypto.tink.subtle.Hex;
import com.google.crypto.tink.proto.EncryptedKeyset;
import com.google.crypto.tink.proto.Keyset;

import java.io.IOException;

/**
 * {@link KeysetWriter} implementation that stores
 * the keyset in Android {@link SharedPreferences}.
 */
public final class SharedPrefsKeysetWriter implements KeysetWriter {
    /**
     * One Editor is created at construction and reused by every write.
     */
    private final SharedPreferences.Editor editor;
    private final String keysetName;

    /**
     * @param prefFileName is the name of the Android {@link SharedPreferences}
     *     that stores the keyset, use null if you want to write to the default
     *     {@link SharedPreferences}.
     * @param keysetName the name of the preference that holds the keyset.
     */
    public SharedPrefsKeysetWriter(Context context, String keysetName, String prefFileName) {
        if (keysetName == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        }
        this.keysetName = keysetName;

        // The application context keeps the writer from holding on to a short-lived caller
        // context.
        Context appContext = context.getApplicationContext();
        if (prefFileName == null) {
            this.editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        } else {
            this.editor = appContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
        }
    }

    @Override
    public void write(Keyset keyset) throws IOException {
        // commit writes synchronously, and its false result is turned into IOException. Both write
        // methods use the same key, so a plain keyset and an encrypted one overwrite each other.
        if (!this.editor.putString(keysetName, Hex.encode(keyset.toByteArray())).commit()) {
            throw new IOException("Failed to write to SharedPreferences");
        }
    }

    @Override
    public void write(EncryptedKeyset keyset) throws IOException {
        if (!this.editor.putString(keysetName, Hex.encode(keyset.toByteArray())).commit()) {
            throw new IOException("Failed to write to SharedPreferences");
        }
    }
}
