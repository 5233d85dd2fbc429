package com.velrono.garage.android.lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** PCM handed to the recorder is written as MP3 through SimpleLame (jump3r). */
@RunWith(RobolectricTestRunner.class)
public class Mp3RecorderTest {

    @Test
    public void pcmIsWrittenAsMp3() throws Exception {
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.mp3");
        Mp3Recorder recorder = Mp3Recorder.create(mp3.getPath(), 16000);
        Mp3Recorder.IWebrtcRecording input = recorder.startWebrtcRecording();
        byte[] pcm = new byte[3200]; // 0.1 s of 16 kHz 16-bit mono: a 440 Hz tone
        // Ten chunks of 0.1 s make one second of audio.
        for (int second = 0; second < 10; second++) {
            for (int i = 0; i < pcm.length / 2; i++) {
                // second * 1600 + i is the sample index since the start, so the sine runs on
                // without a jump between chunks.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (second * 1600 + i) / 16000.0));
                // The samples are 16-bit little-endian: low byte first.
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            input.hasRecordData(pcm, pcm.length);
        }
        recorder.stopWebrtcRecording();

        byte[] out = Files.readAllBytes(mp3.toPath());
        // One second at 32 kbps is 4000 bytes; the bounds allow half to twice that.
        assertTrue("about a second of 32 kbps audio: " + out.length, out.length > 2000 && out.length < 8000);
        // All 11 sync bits set means the file begins directly with an MPEG frame header, with no
        // tag ahead of it.
        assertEquals("MPEG audio frame sync", 0xff, out[0] & 0xff);
        assertEquals(0xe0, out[1] & 0xe0);
    }
}
