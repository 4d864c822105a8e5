/*
 * Tests Playlist navigation and AudioItem parceling. The helper builds a playlist of n URL tracks.
 * The tests move through it with next and previous under each repeat mode and in shuffle, checking
 * both the boolean results and the current index. The last test checks that an AudioItem survives
 * a parcel round trip.
 */
package com.lorribex.jrwassouf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    private static Playlist playlist(int size)
    {
        String[] files = new String[size];
        String[] types = new String[size];
        for (int i = 0; i < size; i++)
        {
            // Each URL is passed as file, title and description alike, so every field of track i
            // holds the same string.
            files[i] = "http://127.0.0.1/" + i + ".mp3";
            types[i] = "url";
        }
        return new PlaylistExpander("list", "list").addTracks(files, files, files, types).build();
    }

    @Test
    public void sequentialEndsStopUnlessRepeatAll()
    {
        Playlist playlist = playlist(3);
        // At index 0 with repeat off, previous refuses; at the last index a manual next refuses
        // and the index stays at 2.
        assertFalse(playlist.previous());
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Under ALL_TRACKS, next from 2 wraps to 0 and previous from 0 wraps back to 2.
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void repeatOneReplaysOnlyAtATracksEnd()
    {
        Playlist playlist = playlist(3);
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK an automatic advance returns true but stays on track 0, while a manual
        // next moves to 1; at the last track a manual next still refuses.
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(1, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceReason.MANUAL));
    }

    @Test
    public void shufflePlaysEveryTrackOnceStartingFromTheCurrentOne()
    {
        Playlist playlist = playlist(6);
        playlist.setCurrentIndex(3);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        // Shuffling from index 3 must put the current track first, so previous refuses. Each next
        // must yield an index not seen before, since Set.add returns false on a duplicate, and the
        // loop must end after all six.
        playlist.shuffle();
        assertFalse(playlist.previous());
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        while (playlist.next(AdvanceReason.AUTOMATIC))
        {
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(6, played.size());
    }

    @Test
    public void audioItemSurvivesAParcel()
    {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new AudioItem("song.mp3", "Song", "A song", AudioSource.ASSET), 0);
        // Rewinds the parcel so the read starts at what was just written.
        parcel.setDataPosition(0);
        AudioItem item = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertEquals("song.mp3", item.getUrl());
        assertEquals("Song", item.getTitle());
        assertEquals("A song", item.getDescription());
        assertTrue(item.isAsset());
    }
}
