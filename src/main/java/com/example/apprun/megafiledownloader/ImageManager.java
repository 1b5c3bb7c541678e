/*
 * Downloads the file at a URL into a file under MainActivity.PATH on a background thread, shows
 * the percentage in the shared progress dialog held by Download, and tells the user the outcome.
 * AsyncTask runs onPreExecute (wake lock and toast), then doInBackground, with onProgressUpdate
 * and then onPostExecute back on the UI thread. The lengthOfFile field carries the outcome from
 * the background thread to onPostExecute: only a value above 10 counts as a finished download.
 * Static state in Download (context, running, mProgressDialog, downEnde, adEnde) is shared with
 * other screens, and clearing Download.running stops the copy between reads.
 */
package com.example.apprun.megafiledownloader;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.widget.Toast;

import com.norvatro.megafiledownloader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * execute expects two strings: the URL first, then the file name, which is appended to
 * MainActivity.PATH.
 */
class ImageManager extends AsyncTask<String, Integer, String> {

    /**
     * Held from onPreExecute until onPostExecute so the CPU keeps running while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Kept so that showNotification can use the file name as the notification title.
     */
    String fileName;

    /**
     * Written on the background thread and read in onPostExecute, where it decides between the
     * success toast and the invalid-link dialog.
     */
    int lengthOfFile;

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            File file = new File(params[1]);
            fileName = params[1];

            // A name with a ".." segment is refused before anything is opened; lengthOfFile stays
            // 0, so onPostExecute shows the invalid-link dialog.
            if (hasParentReference(params[1])) {
                return null;
            }

            /** Set this to true **/
            Download.running = true;

            /** Open a connection to that URL. **/
            URLConnection ucon = url.openConnection();

            ucon.connect();

            // getContentLength returns -1 when the server sends no length, so such a response is
            // never read and ends in the invalid-link dialog, as does any length of 10 bytes or
            // less.
            lengthOfFile = ucon.getContentLength();

            /** Only download when the server reports a usable content length */
            if (lengthOfFile>10)
            {
                InputStream is = ucon.getInputStream();

                /** Buffered stream for reading the downloaded data */
                BufferedInputStream inStream = new BufferedInputStream(is, 1024 * 5);

                /** This will be used to write the downloaded data into the file we created */
                FileOutputStream outStream = new FileOutputStream(MainActivity.PATH + file);

                /** This will be used in reading the data from the internet */
                byte[] buff = new byte[5 * 1024];

                long total = 0;
                // The flag is checked before each read, so clearing it elsewhere ends the copy
                // after the current chunk of at most 5 KB, and whatever was written is kept.
                while (Download.running) {
                    int len;
                    if ((len = inStream.read(buff)) != -1) {

                        total += len;

                        // total is a long, so total * 100 cannot overflow for large files; for
                        // example, 5120 of 20480 bytes gives 512000 / 20480 = 25 percent.
                        if (lengthOfFile > 0)
                            publishProgress((int) (total * 100 / lengthOfFile));

                        outStream.write(buff, 0, len);
                    } else {
                        // A stream that ends short of the announced length was cut off.
                        if (total < lengthOfFile)
                            lengthOfFile = 0;
                        break;
                    }
                }

				
				/* Close all connection after doing task */
                outStream.flush();
                // Closed only on the normal path; an IOException skips these closes and goes
                // straight to the catch.
                outStream.close();
                inStream.close();
                return null;
            }
        } catch (IOException e) {
            // A server's error page has a length too: a failed connection or read shows the
            // invalid-link dialog instead of "File downloaded".
            lengthOfFile = 0;
        }

        // Reached after a refused name, a length of 10 or less, or an IOException.
        return null;
    }

    /**
     * Splits on "/" and matches whole segments only, so "a/../b" is refused while "a..b" and "..x"
     * pass.
     */
    private static boolean hasParentReference(String name) {
        for (String part : name.split("/")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before starting the background thread, hold a partial wake lock and show a toast
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Download.context must be set before execute is called, since every UI callback here uses
        // it.
        PowerManager pm = (PowerManager) Download.context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Acquired with no timeout; onPostExecute releases it.
        mWakeLock.acquire();
        Toast toast = Toast
                .makeText(
                        Download.context,
                        "Please wait, downloading...",
                        Toast.LENGTH_LONG);
        // Render toast
        toast.show();
    }

    /**
     * Show progress bar dialog while downloading
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        /* On the first progress update show the dialog and, if loaded, the interstitial ad.*/
        if (!Download.mProgressDialog.isShowing() && Download.running) {
            // Opens the dialog on the first update while a download is running, and shows the
            // interstitial ad only if it has already loaded.
            Download.mProgressDialog.show();
            if (MainActivity.mInterstitialAd.isLoaded()) {
                MainActivity.mInterstitialAd.show();
            }
        }
        // Each update switches the dialog to a 0 to 100 scale before setting the value.
        Download.mProgressDialog.setIndeterminate(false);
        Download.mProgressDialog.setMax(100);
        Download.mProgressDialog.setProgress(progress[0]);
    }

    /**
     * Needed for AlertDialog.BUTTON1, the older name for the positive button used in both onShow
     * listeners.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(String result) {
        // Balances the acquire in onPreExecute; clearing running also resets the shared flag for
        // the next download.
        mWakeLock.release();
        Download.mProgressDialog.dismiss();
        Download.running = false;
        if (result != null) {
            final AlertDialog alertDialogWarning = new AlertDialog.Builder(Download.context).create();
            alertDialogWarning.setTitle("Sorry!");
            alertDialogWarning.setMessage("Invalid link! File could not be found.");
            // The screen is recognised by its simple class name; there the button closes that
            // activity instead of only the dialog.
            if (Download.context.getClass().getSimpleName().equals("PlayerActivity")) {
                alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "Try another Video", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) Download.context).finish();

                    }
                });
            } else {
                alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            alertDialogWarning.setOnShowListener( new AlertDialog.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The dialog's buttons exist only after it is shown, so the caps setting is
                    // applied in onShow.
                    alertDialogWarning.getButton(AlertDialog.BUTTON1).setAllCaps(false);
                }
            });
            alertDialogWarning.show();
        } else if(lengthOfFile>10) {
            // Reached only when the content length was above 10 and the stream delivered at least
            // that many bytes.
            Toast toast = Toast
                    .makeText(
                            Download.context,
                            "File downloaded",
                            Toast.LENGTH_SHORT);
            // Render toast
            toast.show();
            showNotification();
        } else {
            // Covers a length of 10 or less, -1 for an unknown length, and the 0 set after an
            // IOException or a stream that ended short.
            final AlertDialog alertDialogWarning = new AlertDialog.Builder(Download.context).create();
            alertDialogWarning.setTitle("Sorry!");
            alertDialogWarning.setMessage("Invalid link! File could not be found");
            if (Download.context.getClass().getSimpleName().equals("PlayerActivity")) {
                alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "Try another Video", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) Download.context).finish();

                    }
                });
            } else {
                alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            alertDialogWarning.setOnShowListener( new AlertDialog.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface arg0) {
                    alertDialogWarning.getButton(AlertDialog.BUTTON1).setAllCaps(false);
                }
            });
            alertDialogWarning.show();
        }


    }
	/*
	notification when download is complete
	*/
	public void showNotification() {
        // Marks the download as finished for code that reads this shared flag; it stays set unless
        // the adEnde branch below clears it.
        Download.downEnde = true;
        Intent resultIntent = new Intent(Download.context,
                ViewDownloadsActivity.class);

        // Tapping the notification opens ViewDownloadsActivity.
        PendingIntent pi = PendingIntent.getActivity(Download.context, 0,
                resultIntent, 0);

        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
                Download.context.getApplicationContext())
                .setDefaults(
                        Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setContentIntent(pi).setAutoCancel(true)
                .setContentTitle(fileName).setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentText("Download: Completed");

        NotificationManager nm = (NotificationManager) Download.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every download uses id 0, so a new notification replaces the previous one.
        nm.notify(0, builder.build());


        // When adEnde is already set, both flags are reset and the downloads list opens at once,
        // and on the player screen that activity is also closed.
        if(Download.adEnde){
            Download.adEnde = false;
            Download.downEnde = false;

            Intent intent = new Intent(Download.context, ViewDownloadsActivity.class);
            Download.context.startActivity(intent);
            if (Download.context.getClass().getSimpleName().equals("PlayerActivity")) {
                ((Activity) Download.context).finish();
            }
        }
    }
}
