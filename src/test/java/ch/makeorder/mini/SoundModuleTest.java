/*
 * Checks that SoundModule.beep resolves true and plays exactly one tone, of type TONE_PROP_BEEP,
 * as recorded by Robolectric's ToneGenerator shadow.
 */
package ch.makeorder.mini;

import static org.junit.Assert.assertEquals;

import android.media.ToneGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class SoundModuleTest {
    @Test
    public void beepPlaysATone() throws Exception {
        assertEquals(true, Example.call("SoundModule", "beep").value);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
