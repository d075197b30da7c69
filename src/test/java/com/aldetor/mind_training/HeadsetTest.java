/*
 * Runs MainActivity against the MindWaveHeadset stub to check the headset link. connect pairs the
 * stub, installs a Game whose add_mind_data only appends to recorded, starts MainActivity and
 * waits for the connected icon. The tests then push attention values and raw bytes through the
 * stub and watch MainActivity's fields, its Bluetooth icon and the recorded list.
 */
package com.aldetor.mind_training;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.aldetor.common.Public;
import com.aldetor.game.Game;
import com.aldetor.stubs.MindWaveHeadset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

    /**
     * Every attention value the game receives, in arrival order.
     */
    private final List<Integer> recorded = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Up to 500 rounds of 10 ms real sleep and a full idle, then fails if done still does not
     * hold.
     */
    private void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private int icon() {
        // The resource id the icon's drawable was created from, used to tell connected from
        // disconnected.
        return shadowOf(((ImageView) main.findViewById(R.id.img_bluetooth)).getDrawable()).getCreatedFromResId();
    }

    // Headset paired, Main's loop connected (first try after 1 s), a game recording the attention.
    private void connect() throws Exception {
        MindWaveHeadset.pair();
        // An anonymous Game whose add_mind_data only records, so the test sees exactly what
        // MainActivity passes on.
        Public.game = new Game(RuntimeEnvironment.getApplication(), 3, 60) {
            public void add_mind_data(int attention) {
                recorded.add(attention);
            }
        };
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        until(() -> icon() == R.drawable.img_bluetooth_round_connect);
    }

    @Test
    public void headset_connects_feeds_the_game_and_reconnects_after_a_drop() throws Exception {
        connect();
        MindWaveHeadset.send_attention(40, 60);
        until(() -> recorded.size() == 2);
        assertEquals(Arrays.asList(40, 60), recorded);

        MindWaveHeadset.drop();
        until(() -> icon() == R.drawable.img_bluetooth_round_disconnect);
        // A drop resets the attention and the raw-sample index to 0.
        assertEquals(0, main.attention);
        assertEquals(0, main.data512_index);

        // 4 s of looper time lets the reconnect loop try again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        until(() -> icon() == R.drawable.img_bluetooth_round_connect);
        MindWaveHeadset.send_attention(70);
        until(() -> recorded.size() == 3);
        assertEquals(70, (int) recorded.get(2));
        assertEquals(70, main.attention);

        controller.pause().stop().destroy(); // the loop ends with the screen
        // After destroy no connect attempt is left queued on handler_delay.
        assertFalse(main.handler_delay.hasCallbacks(main.runnable_connect));
    }

    @Test
    public void parser_checks_raw_frames_joins_split_frames_and_drops_bad_input() throws Exception {
        connect();
        byte[] bad = MindWaveHeadset.raw_frame(0x0102);
        bad[7]++;
        // 52 bytes = an 8-byte good raw frame, an 8-byte raw frame with a changed byte 7, and a
        // 36-byte power frame.
        byte[] frames = new byte[52];
        System.arraycopy(MindWaveHeadset.raw_frame(-2), 0, frames, 0, 8);
        System.arraycopy(bad, 0, frames, 8, 8);
        System.arraycopy(MindWaveHeadset.power_frame(30), 0, frames, 16, 36);
        MindWaveHeadset.write(frames);
        until(() -> main.attention == 30);
        // Only the good raw frame is kept: one sample, -2; the changed frame adds nothing.
        assertEquals(1, main.data512_index);
        assertEquals(-2, main.data512[0]);

        byte[] split = MindWaveHeadset.power_frame(55);
        // The first 20 bytes wait in the buffer and leave attention at 30 until the last 16 bytes
        // complete the frame.
        MindWaveHeadset.write(Arrays.copyOf(split, 20));
        until(() -> main.buffer_len == 20);
        assertEquals(30, main.attention);
        MindWaveHeadset.write(Arrays.copyOfRange(split, 20, 36));
        until(() -> main.attention == 55);

        byte[] bad_start = MindWaveHeadset.power_frame(77);
        bad_start[0] = 0;
        MindWaveHeadset.write(bad_start);
        // Waits until the looper has work queued from the bad bytes, then runs it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        MindWaveHeadset.send_attention(150);
        until(() -> recorded.size() == 3);
        // After the bad start and a send of 150, the game has recorded exactly one more value, 0,
        // and the buffer is empty.
        assertArrayEquals(new Object[] {30, 55, 0}, recorded.toArray());
        assertEquals(0, main.buffer_len);
    }
}
