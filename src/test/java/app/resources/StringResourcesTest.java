/*
 * Checks that an id taken from StringResources resolves, through the Robolectric application
 * context, to the app's name text.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringResourcesTest {

    @Test
    public void stringIdFromHolderResolvesToItsText() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("Transit Card", context.getString(StringResources.app_name));
    }
}
