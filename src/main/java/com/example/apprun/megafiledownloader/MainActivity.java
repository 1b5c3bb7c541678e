/*
 * Runs the first screen. onCreate first fills the static download folder and interstitial that
 * other classes read, then wires two buttons. Download checks the typed link: a YouTube watch or
 * short link becomes a Download of the video id with an .mp4 name, and any other link is passed
 * through with its last path segment as the file name. The downloads button only starts
 * ViewDownloadsActivity. Both statics are reassigned each time the activity is created, so code
 * that reads them sees the latest instance.
 */
package com.example.apprun.megafiledownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norvatro.megafiledownloader.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: a link field with a Download button, and a button that opens the downloads list.
 * Sets up the download folder and the shared interstitial that Download and ImageManager use.
 */
public class MainActivity extends AppCompatActivity
{
    private static final Pattern YOUTUBE = Pattern.compile("(?:youtube\\.com/watch\\?v=|youtu\\.be/)([\\w-]+)");

    /**
     * The download folder, ending in "/".
     */
    static String PATH;
    static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // PATH is static and set only here, so anything that reads it before this activity's
        // onCreate sees null.
        PATH = getExternalFilesDir(null) + "/";
        // Makes the folder and any missing parents; the result is ignored, so a folder that
        // already exists is fine.
        new File(PATH).mkdirs();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        final EditText link = (EditText) findViewById(R.id.link);

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimming keeps pasted spaces or a trailing newline out of both the pattern match
                // and the file name.
                String url = link.getText().toString().trim();
                Matcher youtube = YOUTUBE.matcher(url);
                if (youtube.find())
                {
                    new Download("youtube", youtube.group(1) + ".mp4", youtube.group(1), MainActivity.this);
                }
                else
                {
                    new Download(url, url.substring(url.lastIndexOf('/') + 1), null, MainActivity.this);
                }
            }
        });

        findViewById(R.id.downloads).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, ViewDownloadsActivity.class));
            }
        });
    }
}
