/*
 * Tests the downloads list, opened from MainActivity's button the way a user opens it. Files are
 * written into MainActivity.PATH with fixed modification times, so sort order is predictable. Rows
 * are read as strings from the list adapter, where ad rows read as empty strings. Row actions are
 * chosen by index in the action dialog: 0 play, 1 share, 2 rename, 3 playlist, 4 details, 5
 * delete. Dialog inputs are found by walking the view tree, and asynchronous work such as
 * thumbnails is awaited by idling the main looper.
 */
package com.example.apprun.megafiledownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norvatro.megafiledownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The downloads list and the actions of a row, opened from MainActivity as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class ViewDownloadsActivityTest {

    private MainActivity main;
    private ViewDownloadsActivity activity;
    private ListView list;

    @Before
    public void startApp() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norvatro.megafiledownloader");
        // MainActivity must run first, because it sets PATH, which every helper and assertion here
        // uses.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Each call builds a new ViewDownloadsActivity from the intent the button started, so the list
     * re-reads the folder; tests call it again after writing files.
     */
    private void openList() {
        main.findViewById(R.id.downloads).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ViewDownloadsActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.downloadlist);
    }

    private void putFiles() throws IOException {
        // Modification times of 1.0e12, 1.1e12, 1.2e12 and 1.3e12 ms put the newest first as
        // notes.txt, picture.png, song.mp3, old.mp4.
        write("old.mp4", 1000, 1_000_000_000_000L);
        write("song.mp3", 2000, 1_100_000_000_000L);
        // A real 100 x 80 PNG, so a thumbnail can be decoded from it.
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(MainActivity.PATH + "picture.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new File(MainActivity.PATH + "picture.png").setLastModified(1_200_000_000_000L);
        // 3 x 1024 x 1024 = 3,145,728 bytes, which the list shows as "3 Mb".
        write("notes.txt", 3 * 1024 * 1024, 1_300_000_000_000L);
    }

    private static void write(String name, int size, long modified) throws IOException {
        File file = new File(MainActivity.PATH + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Set after the stream is closed, so the write cannot leave a later time in place.
        file.setLastModified(modified);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are the row strings, so an ad row comes back as "".
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the action dialog of the row with this name and picks one of its actions. */
    private void choose(String name, int action) {
        // If the name is missing, indexOf gives -1, so callers pass names that are in the list.
        int position = rows().indexOf(name);
        list.performItemClick(null, position, position);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView actions = dialog.getListView();
        // A real row view is passed so the click reaches the dialog's item listener as a tap
        // would; idle then runs what that listener posts.
        actions.performItemClick(actions.getAdapter().getView(action, null, actions), action, action);
        idle();
    }

    /**
     * Depth-first search that returns the first EditText under view, so a dialog's input is found
     * without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The framework and support AlertDialog classes are unrelated, so each needs its own cast
     * before getButton.
     */
    private void press(Dialog dialog, int button) {
        View view = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(button)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        idle();
    }

    private void rename(String name, String newName) {
        // Action 2 opens the rename dialog, whose input gets the new name before OK is pressed.
        choose(name, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(newName);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void listShowsFilesNewestFirstWithSizeDateThumbnailAndAdRows() throws Exception {
        openList();
        // With an empty folder the list shows a toast, and opening it also creates the Favorites
        // folder.
        assertEquals("No Downloads", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(MainActivity.PATH, "Favorites").isDirectory());

        putFiles();
        openList();
        // The ad row "" sits at index 3, after the first three files.
        assertEquals(Arrays.asList("notes.txt", "picture.png", "song.mp3", "", "old.mp4"), rows());

        View notes = list.getAdapter().getView(0, null, list);
        // The size text carries trailing spaces, and the date is hours:minutes, a number and a
        // word.
        assertEquals("3 Mb     ", ((TextView) notes.findViewById(R.id.filesizedownloadlist)).getText().toString());
        assertTrue(((TextView) notes.findViewById(R.id.datumFileDownloadlist)).getText().toString().matches("\\d+:\\d\\d \\d+ \\w+"));
        assertTrue(list.getAdapter().getView(3, null, list) instanceof AdView);

        ImageView picture = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icondownloadlist);
        ImageView song = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.icondownloadlist);
        Drawable layoutImage = song.getDrawable();
        // Thumbnails load in the background, so the test waits until the PNG's image is scaled to
        // 64 pixels wide and song.mp3's icon is no longer the layout's image.
        waitUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64 && song.getDrawable() != layoutImage);
    }

    @Test
    public void offlineListHasNoAdRows() throws Exception {
        putFiles();
        // With no active network the adapter adds no ad rows, so old.mp4 moves up to index 3.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openList();
        assertEquals(Arrays.asList("notes.txt", "picture.png", "song.mp3", "old.mp4"), rows());
        assertFalse(list.getAdapter().getView(3, null, list) instanceof AdView);
    }

    @Test
    public void menuResortsOldestOrNewestFirst() throws Exception {
        putFiles();
        openList();
        // Item 2 sorts oldest first. The ad row stays at index 3, so it is placed by position
        // rather than next to any file.
        shadowOf(activity).clickMenuItem(2);
        assertEquals(Arrays.asList("old.mp4", "song.mp3", "picture.png", "", "notes.txt"), rows());
        shadowOf(activity).clickMenuItem(1);
        assertEquals(Arrays.asList("notes.txt", "picture.png", "song.mp3", "", "old.mp4"), rows());
    }

    @Test
    public void playOrShowViewsTheFileByItsType() throws Exception {
        putFiles();
        // film.avi at 1.05e12 checks that .avi also counts as video.
        write("film.avi", 1000, 1_050_000_000_000L);
        openList();
        String[][] cases = {{"old.mp4", "video/*"}, {"film.avi", "video/*"}, {"song.mp3", "audio/*"}, {"picture.png", "image/*"}};
        for (String[] c : cases) {
            choose(c[0], 0);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(c[1], view.getType());
            // The view intent points at the file's own URI, with a MIME type chosen by extension.
            assertEquals(Uri.fromFile(new File(MainActivity.PATH + c[0])), view.getData());
        }
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        putFiles();
        openList();
        choose("song.mp3", 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file://" + MainActivity.PATH + "song.mp3"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameKeepsTheExtensionAddsOneOnAClashAndIgnoresABlankName() throws Exception {
        putFiles();
        openList();
        // "tune" keeps the old extension and becomes tune.mp3.
        rename("song.mp3", "tune");
        assertTrue(new File(MainActivity.PATH + "tune.mp3").exists());
        assertFalse(new File(MainActivity.PATH + "song.mp3").exists());
        // Renaming to a name that already exists, here its own, adds "(1)" before the extension.
        rename("tune.mp3", "tune");
        assertTrue(new File(MainActivity.PATH + "tune(1).mp3").exists());
        assertTrue(rows().contains("tune(1).mp3"));
        // A name of only spaces leaves the file unchanged.
        rename("tune(1).mp3", "   ");
        assertTrue(new File(MainActivity.PATH + "tune(1).mp3").exists());
        // A file without an extension; the list is reopened so it gets a row, and only the old
        // name's removal is checked.
        write("ab", 10, 1_400_000_000_000L);
        openList();
        rename("ab", "cd");
        assertFalse(new File(MainActivity.PATH + "ab").exists());
    }

    @Test
    public void addToPlaylistCopiesIntoThePickedOrNewFolder() throws Exception {
        putFiles();
        openList();
        choose("song.mp3", 3);
        // OK with no folder picked copies nothing.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(MainActivity.PATH + "Favorites/song.mp3").exists());

        choose("song.mp3", 3);
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView folders = picker.getListView();
        assertEquals("Favorites", folders.getAdapter().getItem(0));
        // Row 0 of the picker is Favorites, created when the list first opened.
        folders.performItemClick(folders.getAdapter().getView(0, null, folders), 0, 0);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(MainActivity.PATH + "Favorites/song.mp3").exists());
        assertEquals("Added to Favorites Playlist", ShadowToast.getTextOfLatestToast());

        choose("old.mp4", 3);
        // The neutral button asks for a new folder name; the copy into Road must keep all 1000
        // bytes.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        Dialog name = ShadowDialog.getLatestDialog();
        editText(name.getWindow().getDecorView()).setText("Road");
        press(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1000, new File(MainActivity.PATH + "Road/old.mp4").length());
        assertEquals("Added to Road Playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowTitleSizeAndPath() throws Exception {
        putFiles();
        openList();
        choose("notes.txt", 4);
        ShadowAlertDialog details = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Details:", details.getTitle());
        // Fields are separated by a tab after each label and a blank line between fields, and the
        // path is PATH plus the name.
        assertEquals("Title:\tnotes.txt\n\nSize:\t3 Mb\n\nPath:\t" + MainActivity.PATH + "notes.txt", details.getMessage());
    }

    @Test
    public void deleteRemovesTheFileOnYesOnly() throws Exception {
        putFiles();
        openList();
        choose("song.mp3", 5);
        // No must leave the file; after Yes both the file and its row must be gone.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(MainActivity.PATH + "song.mp3").exists());
        choose("song.mp3", 5);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(MainActivity.PATH + "song.mp3").exists());
        assertFalse(rows().contains("song.mp3"));
    }
}
