/*
 * Lists the files stored directly in MainActivity.PATH and lets the user act on each one.
 * listAktualisieren reads that folder and has listSort order the files by modification time. It
 * then builds four parallel lists (names, absolute paths, sizes, dates), adds blank rows while a
 * network is connected, and hands the lists to CustomList. Tapping a row opens a menu that can
 * open, share, rename, copy into a playlist folder, show details of, or delete the file; rename
 * and delete rebuild the list. The hosting activity changes the order by calling sortBy through
 * the listener registered in onCreateView, and sortNewAlt keeps that order for later refreshes.
 */
package com.example.apprun.megafiledownloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatro.megafiledownloader.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Implements the activity's MyInterface so that ViewDownloadsActivity can call sortBy on this
 * fragment after onCreateView has registered it with setMyListener.
 */
public class FirstTab extends Fragment implements ViewDownloadsActivity.MyInterface
{

    /**
     * Holds the folder contents returned by listFiles in listAktualisieren; listSort reorders this
     * array in place, so it must be assigned before listSort runs.
     */
    File[] file;
    private View myFragmentView;
    private ListView lv;
    /**
     * Size in whole megabytes for each row, kept index-aligned with fileNames so the Details
     * dialog can read fileSize.get(position) for the tapped row.
     */
    private ArrayList<String> fileSize;
    /**
     * Sort order passed to listSort: "new" sorts newest first, and any other value sorts oldest
     * first.
     */
    private String sortNewAlt;
    /**
     * Playlist folder name picked in the single-choice list of the playlist dialog; the Add button
     * reads it and then sets it back to null.
     */
    private String selectedPlaylist;
    /**
     * Set on each menu choice from MainActivity.PATH plus the tapped file name, and used by the
     * open and share actions.
     */
    private String fullpath;
    /**
     * Last three characters of the tapped name (for "clip.mp4", "mp4"), used to pick the viewer's
     * MIME type.
     */
    private String extension;
    /**
     * Row labels shown by the list, including the blank ad rows; a row's position in the ListView
     * indexes straight into this list.
     */
    private ArrayList<String> fileNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root so that the ListView can be found in it and returned at the end
        // of this method.
        myFragmentView = inflater.inflate(R.layout.tab_fragment_1, container, false);
        lv = myFragmentView.findViewById(R.id.downloadlist);

        ((ViewDownloadsActivity) getActivity()).setMyListener(this);

        // Rename and delete refresh with sortNewAlt, so they keep the order last chosen.
        sortNewAlt = "new";
        // Fills the list once before any click can happen, so fileNames and fileSize are populated
        // by the time onItemClick reads them.
        listAktualisieren(sortNewAlt);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                String playOrShow;

                // Blank rows stand for ads and hold no file.
                if (fileNames.get(position).isEmpty())
                {
                    return;
                }

                // Checks the last three characters of the name; Math.max clamps the start at 0, so
                // a name shorter than three characters is compared whole instead of throwing.
                if (fileNames.get(position).substring(Math.max(fileNames.get(position).length() - 3, 0)).equals("mp4")
                        || fileNames.get(position).substring(Math.max(fileNames.get(position).length() - 3, 0)).equals("mp3")
                        || fileNames.get(position).substring(Math.max(fileNames.get(position).length() - 3, 0)).equals("avi"))
                {
                    playOrShow = "  Play";
                }
                else
                {
                    playOrShow = "  Show";
                }

                // The order of this array fixes the index that the menu listener receives as
                // which, so cases 0 to 5 below must change with it if items are added or
                // reordered.
                final Item[] items =
                        {
                                new Item(playOrShow, R.drawable.playicon),
                                new Item("  Share", R.drawable.shareicon),
                                new Item("  Change file name", R.drawable.changename),
                                new Item("  Add to playlist", R.drawable.playlist),
                                new Item("  Details", R.drawable.details),
                                new Item("  Delete", R.drawable.delete),
                        };

                // Overrides getView so that each dialog row shows the icon of the matching Item to
                // the left of its text.
                ListAdapter adapter = new ArrayAdapter<Item>(
                        getActivity(),
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        items)
                {
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        //Use super class to create the View
                        View v = super.getView(position, convertView, parent);
                        TextView tv = v.findViewById(android.R.id.text1);

                        //Put the image on the TextView
                        tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

                        //Add margin between image and text (support various screen densities)
                        int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                        tv.setCompoundDrawablePadding(dp5);

                        return v;
                    }
                };

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                //Add Title to alert Dialog
                builder.setTitle(fileNames.get(position));

                builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Recomputed on every choice because the same listener serves all menu
                        // entries and position stays fixed for this dialog.
                        fullpath = MainActivity.PATH + fileNames.get(position);
                        extension = fileNames.get(position).substring(Math.max(fileNames.get(position).length() - 3, 0));

                        switch (which)
                        {
                            case 0:
                                // Chooses the viewer by extension. mp4 and avi open as video,
                                // mp3 as audio, and everything else as an image.
                                if (extension.equals("mp4") || extension.equals("avi"))
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    File url = new File(fullpath);
                                    intent.setDataAndType(Uri.fromFile(url), "video/*");
                                    startActivity(intent);
                                }
                                else
                                {
                                    if (extension.equals("mp3"))
                                    {

                                        Intent intent = new Intent();
                                        intent.setAction(android.content.Intent.ACTION_VIEW);
                                        File url = new File(fullpath);
                                        intent.setDataAndType(Uri.fromFile(url), "audio/*");
                                        startActivity(intent);

                                    }
                                    else
                                    {
                                        Intent intent = new Intent();
                                        intent.setAction(android.content.Intent.ACTION_VIEW);
                                        File url = new File(fullpath);
                                        intent.setDataAndType(Uri.fromFile(url), "image/*");
                                        startActivity(intent);
                                    }

                                }
                                break;

                            case 1:
                                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                                File fileWithinMyDir = new File(fullpath);

                                if (fileWithinMyDir.exists())
                                {
                                    String shareText = "\nLet me recommend you this application\n\n";
                                    // Builds the store link from the running package name, so the
                                    // link follows the application id without being edited here.
                                    shareText = shareText + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " \n\n";

                                    intentShareFile.setType("*/*");
                                    intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "Mega File Downloader");
                                    intentShareFile.putExtra(Intent.EXTRA_TEXT, shareText);
                                    intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullpath));

                                    startActivity(Intent.createChooser(intentShareFile, "Share File"));
                                }
                                break;
                            case 2:
                                // Builds the rename dialog with an EditText whose hint shows the
                                // current name without its extension.
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setTitle("Change file name:");

                                        // Drops the last four characters, assuming a dot plus a
                                        // three-letter extension. For "clip.mp4" the hint shows
                                        // "clip"; a shorter name gives an empty hint.
                                        final String fileNameToChange = fileNames.get(position).substring(0, Math.max(fileNames.get(position).length() - 4, 0));

                                        Context context = getActivity();
                                        // Set the Layout
                                        LinearLayout layout = new LinearLayout(context);
                                        layout.setOrientation(LinearLayout.VERTICAL);

                                        // Now setup the boxes
                                        final EditText fileNameBox = new EditText(getActivity());
                                        fileNameBox.setHint(fileNameToChange);

                                        layout.addView(fileNameBox);
                                        fileNameBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                        fileNameBox.setSingleLine();

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        // Turns 20 dp into pixels for the side margins; at density
                                        // 2.0 this is 40 px on each side.
                                        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                        fileNameBox.setLayoutParams(params);

                                        builder.setView(layout);

                                        // Keeps the last four characters, which for "clip.mp4" is
                                        // ".mp4", and appends them to the typed name so that
                                        // renaming never changes the extension.
                                        final String fileType = fileNames.get(position).substring(Math.max(fileNames.get(position).length() - 4, 0));

                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Input that is blank after trimming does nothing;
                                                // the dialog is still dismissed below.
                                                if (fileNameBox.getText().toString().trim().length() != 0)
                                                {
                                                    File fileToRename = new File(MainActivity.PATH + fileNames.get(position));
                                                    String newName = fileNameBox.getText().toString().trim() + fileType;
                                                    String onlyName;
                                                    File to = new File(MainActivity.PATH + newName);

                                                    // Each collision removes the extension and appends
                                                    // "(1)" again; if "song.mp3" and "song(1).mp3" both
                                                    // exist, the loop ends at "song(1)(1).mp3".
                                                    while (to.exists()) //check if new name is taken already -> add "(1)"
                                                    {
                                                        onlyName = newName.substring(0, newName.length() - fileType.length());
                                                        newName = onlyName + "(1)" + fileType;
                                                        to = new File(MainActivity.PATH + newName);
                                                    }

                                                    // renameTo returns false on failure and does not
                                                    // throw, so a toast is the only sign that the rename
                                                    // did not take place.
                                                    if (!fileToRename.renameTo(to))
                                                    {
                                                        Toast.makeText(getActivity(), "Could not rename " + fileNames.get(position), Toast.LENGTH_SHORT).show();
                                                    }

                                                    // Rebuilds all lists with the stored order so the
                                                    // new name shows up in its sorted place.
                                                    listAktualisieren(sortNewAlt);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                });
                                break;
                            case 3:
                                // Playlists are the subdirectories of MainActivity.PATH, and
                                // adding a file copies it there while the original stays in the
                                // main list.
                                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                                builderSingle.setTitle("Select Playlist");

                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

                                File f = new File(MainActivity.PATH);

                                // Only directories are put in the adapter, so plain files never
                                // appear as playlist choices.
                                File[] fileFolders = f.listFiles();

                                if (f.exists())
                                {
                                    for (int i = 0; i < fileFolders.length; i++)
                                    {
                                        if (fileFolders[i].isDirectory())
                                        {
                                            arrayAdapter.add(fileFolders[i].getName());
                                        }
                                    }
                                }

                                builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                                // Opens a second dialog that creates a playlist folder and copies
                                // the tapped file into it in the same step.
                                builderSingle.setNeutralButton("New Playlist", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                                        builderInner.setTitle("Create new playlist");

                                        Context context = getActivity();
                                        // Set the Layout
                                        LinearLayout layout = new LinearLayout(context);
                                        layout.setOrientation(LinearLayout.VERTICAL);

                                        // Now setup the boxes
                                        final EditText fileNameBox = new EditText(getActivity());
                                        fileNameBox.setHint("Playlist Name");

                                        layout.addView(fileNameBox);
                                        fileNameBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                        fileNameBox.setSingleLine();

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                                        fileNameBox.setLayoutParams(params);

                                        builderInner.setView(layout);

                                        builderInner.setPositiveButton("Save", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // The empty check trims the text, but the folder
                                                // name and the copy destination use the raw text
                                                // with any spaces it holds.
                                                if (fileNameBox.getText().toString().trim().length() != 0)
                                                {
                                                    File f = new File(MainActivity.PATH, fileNameBox.getText().toString());
                                                    if (!f.exists())
                                                    {
                                                        // mkdirs creates the playlist folder together with
                                                        // any missing parents; it is called only when the
                                                        // folder does not exist yet.
                                                        f.mkdirs();
                                                    }

                                                    File source = new File(MainActivity.PATH + fileNames.get(position));
                                                    File destination = new File(MainActivity.PATH + fileNameBox.getText().toString() + "/" + fileNames.get(position));

                                                    try
                                                    {
                                                        // Commons IO copyFile writes the same file name
                                                        // inside the playlist folder and throws IOException
                                                        // on failure, which turns into the "Could not add"
                                                        // toast.
                                                        FileUtils.copyFile(source, destination);
                                                        Toast.makeText(getActivity(), "Added to " + fileNameBox.getText().toString() + " Playlist", Toast.LENGTH_SHORT).show();
                                                    }
                                                    catch (IOException e)
                                                    {
                                                        e.printStackTrace();
                                                        Toast.makeText(getActivity(), "Could not add to " + fileNameBox.getText().toString() + " Playlist", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }
                                        });
                                        builderInner.show();
                                    }
                                });

                                // Passing -1 as the checked item starts the dialog with no
                                // playlist selected; each tap stores the chosen name in
                                // selectedPlaylist.
                                builderSingle.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item)
                                    {
                                        selectedPlaylist = arrayAdapter.getItem(item);
                                    }
                                });

                                builderSingle.setPositiveButton("Add", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Without a selection, Add does nothing and the dialog
                                        // simply closes.
                                        if (selectedPlaylist != null)
                                        {
                                            File source = new File(MainActivity.PATH + fileNames.get(position));
                                            File destination = new File(MainActivity.PATH + selectedPlaylist + "/" + fileNames.get(position));

                                            try
                                            {
                                                FileUtils.copyFile(source, destination);
                                                Toast.makeText(getActivity(), "Added to " +
                                                        selectedPlaylist + " Playlist", Toast.LENGTH_SHORT).show();
                                            }
                                            catch (IOException e)
                                            {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(), "Could not add to " +
                                                        selectedPlaylist + " Playlist", Toast.LENGTH_SHORT).show();
                                            }

                                            // Cleared after an add so that the next playlist
                                            // dialog needs a new pick.
                                            selectedPlaylist = null;
                                        }

                                    }
                                });
                                builderSingle.show();
                                break;
                            case 4:
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

                                        // The size is read from fileSize at the same index as the
                                        // name, which works only because listAktualisieren grows
                                        // and pads all four lists together.
                                        builder.setTitle("Details:")
                                                .setMessage("Title:\t" + fileNames.get(position) + "\n\nSize:\t" + fileSize.get(position) + " Mb\n\nPath:\t" + MainActivity.PATH + fileNames.get(position));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {

                                                dialog.dismiss();
                                            }
                                        });

                                        builder.create().show();
                                    }
                                });
                                break;

                            case 5:
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setTitle("Are you sure?")
                                                .setMessage("Do you really want to delete: " + fileNames.get(position));

                                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });

                                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Closes the confirmation first, then deletes the
                                                // file and refreshes the list so that its row
                                                // disappears.
                                                dialog.dismiss();

                                                File fileToDelete = new File(MainActivity.PATH + fileNames.get(position));
                                                fileToDelete.delete();

                                                listAktualisieren(sortNewAlt);
                                            }
                                        });
                                        builder.create().show();
                                    }
                                });
                                break;
                        }

                    }
                });
                builder.show();
            }
        });
        return myFragmentView;
    }

    /**
     * Rebuilds every list from the folder on disk and gives the ListView a new CustomList adapter;
     * the order argument only decides the sort and is not stored here.
     */
    public void listAktualisieren(String order)
    {

        File f = new File(MainActivity.PATH);

        // Reads the folder before the Favorites check below, so a Favorites folder created in this
        // call is not in this array; directories are skipped in the loop anyway.
        file = f.listFiles();

        // These four lists are filled in step with one another, one entry per plain file, so that
        // CustomList and the click handlers can index them with the same position.
        ArrayList<String> absolutPath = new ArrayList<String>();
        fileNames = new ArrayList<String>();
        fileSize = new ArrayList<String>();
        ArrayList<String> fileDate = new ArrayList<String>();


        if (f.exists())
        {
            File favorites = new File(MainActivity.PATH, "Favorites");
            if (!favorites.exists())
            {
                favorites.mkdirs();
            }

            // Sorts the file array before the loop so that the rows come out in the chosen time
            // order.
            listSort(order);

            for (int i = 0; i < file.length; i++)
            {
                if (!file[i].isDirectory())
                {
                    long tempLength = file[i].length();
                    // Integer division cuts twice: 3,500,000 bytes gives 3417 KB and then 3 MB,
                    // while 500,000 bytes gives 0 MB, which is then shown as "1".
                    int tempKB = (int) (tempLength / 1024);
                    int tempMB = tempKB / 1024;

                    if (tempMB == 0)
                    {
                        fileSize.add("1");
                    }
                    else
                        fileSize.add(String.valueOf(tempMB));

                    Date lastModDate = new Date(file[i].lastModified());

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastModDate);
                    // The full month name comes from SimpleDateFormat with the default locale, so
                    // its language follows the device.
                    String monthName = new SimpleDateFormat("MMMM").format(cal.getTime());

                    // Pads minutes below ten with a leading zero while leaving the hour unpadded;
                    // 9:05 on the 3rd becomes "9:05 3 " followed by the month name.
                    if (lastModDate.getMinutes() < 10)
                    {
                        fileDate.add(lastModDate.getHours() + ":0" + lastModDate.getMinutes() + " " + lastModDate.getDate() + " " + monthName);
                    }
                    else
                    {
                        fileDate.add(lastModDate.getHours() + ":" + lastModDate.getMinutes() + " " + lastModDate.getDate() + " " + monthName);

                    }

                    fileNames.add(file[i].getName());
                    absolutPath.add(file[i].getAbsolutePath());
                }
            }

            if(isNetworkAvailable())
            {
                // The bound grows with each insertion, so a blank row lands at every fourth index.
                // Three files end as a, b, c and a blank; five give a, b, c, blank, d, e; six give
                // a, b, c, blank, d, e, f, blank.
                for (int i = 0; i < fileNames.size() + 1; i++)  //insert an empty entry in fileNames, absolutPath, fileSize and fileDate after every three files
                {
                    if ((i + 1) % 4 == 0)
                    {
                        // The same index is inserted into all four lists so that they stay
                        // aligned; with no files the loop only checks i = 0 and adds nothing.
                        fileNames.add(i, "");
                        absolutPath.add(i, "");
                        fileSize.add(i, "");
                        fileDate.add(i, "");
                    }
                }
            }
        }
        // A new adapter is built on each refresh from the freshly created lists, which replaces
        // the earlier rows completely.
        CustomList adapter = new CustomList(getActivity(), fileNames, absolutPath, fileSize, fileDate);

        lv.setAdapter(adapter);

        // Blank ad rows count as entries, so this toast appears only when no blank rows were added
        // and no plain file was found.
        if (fileNames.isEmpty())
        {
            Toast toast = Toast.makeText(getActivity(), "No Downloads", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // comes first so that isConnected is only called on a real object.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void listSort(String order)
    {
        if (order.equals("new"))
        {
            // Sorts by lastModified in descending order, newest first; the nested conditional
            // returns -1, 1 or 0 instead of subtracting the long values.
            Arrays.sort(file, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2)
                {
                    return ((o1.lastModified() > o2.lastModified()) ? -1 : (o1.lastModified() < o2.lastModified()) ? 1 : 0);
                }
            });
        }
        else
        {
            // The same comparison with the signs reversed gives ascending order, oldest first, for
            // any order value other than "new".
            Arrays.sort(file, new Comparator<File>()
            {
                @Override
                public int compare(File o1, File o2)
                {

                    return ((o1.lastModified() > o2.lastModified()) ? 1 : (o1.lastModified() < o2.lastModified()) ? -1 : 0);
                }
            });
        }
    }

    @Override
    public void sortBy(String order)
    {
        // Stores the order before refreshing so that later rename and delete refreshes keep the
        // order chosen here.
        sortNewAlt = order;
        listAktualisieren(order);
    }
}
