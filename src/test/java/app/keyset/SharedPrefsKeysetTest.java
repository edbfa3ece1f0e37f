/*
 * Round-trips a freshly generated AES-128-GCM keyset through the shared-preferences writer and
 * reader, both given the same two names, and compares the keyset info, which lists the key ids,
 * types and status but no key material.
 */
package app.keyset;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsKeysetTest {

    @Test
    public void keysetWrittenByWriterIsReadBackByReader() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // AEAD key types must be registered before a keyset can be generated from an AES-GCM
        // template.
        AeadConfig.register();
        KeysetHandle handle = KeysetHandle.generateNew(KeyTemplates.get("AES128_GCM"));

        CleartextKeysetHandle.write(handle, new SharedPrefsKeysetWriter(context, "keyset", "prefs"));
        KeysetHandle read = CleartextKeysetHandle.read(new SharedPrefsKeysetReader(context, "keyset", "prefs"));

        assertEquals(handle.getKeysetInfo(), read.getKeysetInfo());
    }
}
