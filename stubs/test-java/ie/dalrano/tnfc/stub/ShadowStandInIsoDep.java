/*
 * Stand-in for the NFC reader under Robolectric (test class path): a tag whose IsoDep is served
 * by a StandInCard. tap(card) gives the Tag that the app receives in the NFC intent; transceive
 * hands each APDU to that card and turns a card taken away into TagLostException, as the reader
 * does. Register with @Config(shadows = ShadowStandInIsoDep.class).
 */
package ie.dalrano.tnfc.stub;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(IsoDep.class)
public class ShadowStandInIsoDep extends ShadowIsoDep {

    private static final int ISO_DEP = 3;
    private static final Map<String, StandInCard> CARDS = new ConcurrentHashMap<>();

    private Tag tag;

    /** The tag of the card as the reader finds it. */
    public static Tag tap(StandInCard card) {
        CARDS.put(Arrays.toString(card.getUid()), card);
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, card.getUid()),
                ClassParameter.from(int[].class, new int[]{ISO_DEP}),
                ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            // Unlike IsoDep, this stub needs no connect() before transceive and skips the
            // connected check, and it turns every IOException from the card into TagLostException,
            // not only a lost tag.
            return CARDS.get(Arrays.toString(tag.getId())).transceive(data);
        } catch (IOException e) {
            throw new TagLostException(e.getMessage());
        }
    }
}
