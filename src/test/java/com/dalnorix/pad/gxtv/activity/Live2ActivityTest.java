/*
 * Opens Live2Activity the way other screens do: it calls forward on a started MainActivity and
 * then builds the activity from the intent that call recorded. Each test checks which fragment's
 * player ends up playing. player finds the IMediaPlayer view inside a fragment's container_player.
 * The tests poll its isPlaying state with Device.idleUntil for up to 30 seconds of looper time
 * before reading its URI and the screen's labels.
 */
package com.dalnorix.pad.gxtv.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.pad.gxtv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live2Activity plays what forward gives it (job L10): a programme through the six-argument form, a
 * radio through the three-argument form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Live2ActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.prepare();
    }

    @Test
    public void playsTheGivenProgrammeTimeShiftedAtItsSession() {
        MainActivity main = Device.startMain();
        // A session two days back, written as yyyyMMdd because that is the form the stream URI
        // carries in its day parameter.
        String day = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        Live2Activity.forward(main, "湖南新闻联播", "ch_hnws", day, "060000", 0);
        Live2Activity activity = open(main);

        final IMediaPlayer player = player(activity.findViewById(R.id.fragment_live));
        assertTrue(Device.idleUntil(() -> player.isPlaying(), 30000));
        // The programme's day and start time become the day and begin query parameters of the
        // channel's hd playlist; the URI doubles as the failure message.
        assertTrue(player.getCurrentURI().toString(),
                player.getCurrentURI().toString().contains("/ch_hnws/ch_hnws_hd.m3u8?day=" + day + "&begin=060000"));
        assertEquals("湖南新闻联播", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The list title names the channel behind the programme id, not the programme itself.
        assertEquals("时移回看:湖南卫视", ((TextView) activity.findViewById(R.id.list_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_radio).getVisibility());
    }

    @Test
    public void aRadioPlaysAsRadioAndAProgrammeOpenedAfterItAsVideo() {
        MainActivity main = Device.startMain();
        // The three-argument form with true opens the radio fragment, whose label shows the
        // station name looked up from the id.
        Live2Activity.forward(main, "rd_yygb", true);
        Live2Activity radio = open(main);
        final IMediaPlayer radioPlayer = player(radio.findViewById(R.id.fragment_radio));
        assertTrue(Device.idleUntil(() -> radioPlayer.isPlaying(), 30000));
        assertEquals("音乐广播", ((TextView) radio.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.GONE, radio.findViewById(R.id.fragment_live).getVisibility());

        // Null day and time ask for the channel without time shift, so the URI only needs to
        // contain the channel path.
        Live2Activity.forward(main, "浙江卫视", "ch_zjws", null, null, 0);
        // A second Live2Activity is built from this newer intent and must show the video fragment
        // even though the previous screen was a radio.
        Live2Activity video = open(main);
        final IMediaPlayer videoPlayer = player(video.findViewById(R.id.fragment_live));
        assertTrue(Device.idleUntil(() -> videoPlayer.isPlaying(), 30000));
        assertTrue(videoPlayer.getCurrentURI().toString().contains("/ch_zjws/"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.fragment_live).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.fragment_radio).getVisibility());
    }

    @Test
    public void aLaunchWithoutIdIsRefusedAndTheNextPlaysAsVideo() {
        MainActivity main = Device.startMain();
        // An empty id is turned away with a toast and no intent, and the following forward must
        // still open normally.
        Live2Activity.forward(main, "", true);
        assertEquals("Data error! can't play this video.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Live2Activity.forward(main, "浙江卫视", "ch_zjws", null, null, 0);
        Live2Activity video = open(main);
        final IMediaPlayer videoPlayer = player(video.findViewById(R.id.fragment_live));
        assertTrue(Device.idleUntil(() -> videoPlayer.isPlaying(), 30000));
        assertTrue(videoPlayer.getCurrentURI().toString().contains("/ch_zjws/"));
    }

    /**
     * getNextStartedActivity takes the oldest recorded intent off main's queue, so each call opens
     * the next screen forward started; setup runs it through create, start and resume.
     */
    private static Live2Activity open(MainActivity main) {
        return Robolectric.buildActivity(Live2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Scans only the direct children of container_player and returns the first that is an
     * IMediaPlayer; finding none fails the test with the fragment in the message.
     */
    private static IMediaPlayer player(View fragment) {
        ViewGroup container = fragment.findViewById(R.id.container_player);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof IMediaPlayer) {
                return (IMediaPlayer) container.getChildAt(i);
            }
        }
        throw new AssertionError("no player in " + fragment);
    }
}
