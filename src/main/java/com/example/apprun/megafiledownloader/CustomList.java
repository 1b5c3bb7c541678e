/*
 * Turns parallel lists of titles, file paths, sizes and dates into list rows, and puts a banner ad
 * row at every fourth position while a network is connected. getView gets the row type from
 * getItemViewType, inflates a fresh layout, fills the text fields and starts a LoadImage task.
 * That task builds a thumbnail off the main thread and posts it back to the row's holder. Offline,
 * every position is drawn as a file row. LoadImage reads resources through the static context
 * field, so an adapter must be constructed before any task runs.
 */
package com.example.apprun.megafiledownloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatro.megafiledownloader.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class CustomList extends ArrayAdapter<String> {

    /**
     * Row type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * minus one, here 0 and 1.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_AD = 1;
    /**
     * Last type computed by getItemViewType; getView works from its own local copy instead.
     */
    int type;
    /**
     * title is passed to the superclass, so its size sets the row count; the other three lists are
     * read at the same position and must be at least as long.
     */
    private final ArrayList<String> title;
    private final ArrayList<String> fileSize;
    private final ArrayList<String> fileDate;
    private final ArrayList<String> imagePATH;
    /**
     * Static so the static LoadImage task can reach resources; each new adapter overwrites it for
     * every instance.
     */
    static Activity context;

    public CustomList(Activity context,
                      ArrayList<String> title, ArrayList<String> imagePATH,ArrayList<String> fileSize,ArrayList<String> fileDate) {
        super(context, R.layout.list_item, title);
        this.context = context;
        this.title = title;
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.imagePATH = imagePATH;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts, file and ad, matching the values getItemViewType returns.
        return 2;
    }

    // Every fourth row is an ad row
    @Override
    public int getItemViewType(int position) {
        // Example: position 3 gives 4 % 4 == 0, an ad row; positions 0 to 2 and 4 to 6 are file
        // rows.
        if ((position+1) % 4 !=0) type = TYPE_FILE;
        else type = TYPE_AD;
        return type;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new holder and a newly inflated view are made on each call; the passed-in view is not
        // reused.
        final ViewHolder holder = new ViewHolder();

        int type = getItemViewType(position);
        // Ad rows are built only while connected; offline, positions typed as ad fall to the else
        // branch and show their file entry.
        if (isNetworkAvailable()){
            if (type == TYPE_FILE) {
                view = context.getLayoutInflater().inflate(R.layout.list_item, null);

                holder.txtTitle = view
                        .findViewById(R.id.titledonwloadlist);
                holder.txtSize = view
                        .findViewById(R.id.filesizedownloadlist);
                holder.txtDate = view
                        .findViewById(R.id.datumFileDownloadlist);
                holder.imageView = view
                        .findViewById(R.id.icondownloadlist);
                holder.position = position;
                view.setTag(holder);


                // The task gets this holder and position, and writes its bitmap only if
                // holder.position still matches when it finishes.
                new LoadImage(position, holder,imagePATH.get(position),title.get(position)).execute();

                holder.txtTitle.setText(title.get(position));
                // The size string is shown as stored with an Mb suffix, with no unit conversion.
                holder.txtSize.setText(fileSize.get(position)+ " Mb     ");
                holder.txtDate.setText(fileDate.get(position));
            }
            else {
                view = context.getLayoutInflater().inflate(R.layout.list_item_admob, null);

                AdRequest adRequestBanner = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice("DDE0D9960B64C1935A9E45A9588FA6E9")
                        .addTestDevice("108686B5EB33B98C02A1DC57B2220431")
                        .build();

                // The banner view comes from the ad layout and is loaded again each time an ad row
                // is drawn.
                AdView mAdView = view.findViewById(R.id.adView);
                mAdView.loadAd(adRequestBanner);
            }
        }else {

            view = context.getLayoutInflater().inflate(R.layout.list_item, null);

            holder.txtTitle = view
                    .findViewById(R.id.titledonwloadlist);
            holder.txtSize = view
                    .findViewById(R.id.filesizedownloadlist);
            holder.txtDate = view
                    .findViewById(R.id.datumFileDownloadlist);
            holder.imageView = view
                    .findViewById(R.id.icondownloadlist);
            holder.position = position;
            view.setTag(holder);


            new LoadImage(position, holder,imagePATH.get(position),title.get(position)).execute();

            holder.txtTitle.setText(title.get(position));
            holder.txtSize.setText(fileSize.get(position)+ " Mb     ");
            holder.txtDate.setText(fileDate.get(position));

        }

        return view;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static class ViewHolder {
        public TextView txtTitle;
        public TextView txtSize;
        public TextView txtDate;
        public ImageView imageView;
        public int position;
    }

    /**
     * Builds a row icon in the background from the file at path, chosen by the last three
     * characters of fileName.
     */
    private static class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private int position;
        private String path;
        private String fileName;
        private ViewHolder mHolder;

        public LoadImage(int position, ViewHolder holder,String path,String fileName) {
            this.path = path;
            this.fileName = fileName;
            this.position = position;
            this.mHolder = holder;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bitmap = null;
            final File imgFile = new File(path);

            // A missing file leaves bitmap null, so onPostExecute keeps the row's existing icon.
            if(imgFile.exists()){
                // Math.max guards names shorter than three characters: for "ab" it takes
                // substring(0), the whole name, which reaches the default case. The match is
                // case-sensitive, so "MP4" also goes to default.
                final String extension=fileName.substring(Math.max(fileName.length() - 3, 0));
                switch (extension){
                    case "mp4":
                        // Video files get a frame thumbnail; mp3 files get the bundled file
                        // drawable.
                        bitmap = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Video.Thumbnails.MINI_KIND);
                        break;
                    case "mp3":
                        bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.file);
                        break;
                    default:
                        // Any other type is decoded as an image and scaled to 64 by 64 pixels.
                        bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 64, 64);
                        break;
                }
            }
            return bitmap;
        }

        // Only set the image if the holder still shows the same row
        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null && mHolder.position == position)
            {
                mHolder.imageView.setImageBitmap(result);
            }
        }
    }

}
