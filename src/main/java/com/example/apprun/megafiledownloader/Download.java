/*
 * Starts a file download, either straight from a given URL or after resolving a YouTube id to its
 * best-quality stream, and manages the dialogs and interstitial ad around it. The constructor
 * builds a progress dialog, starts either the YouTube extraction or an ImageManager task, prepares
 * a warning dialog, then hooks the interstitial ad's listener. Extraction results go through
 * mExtractionCallback to bindVideoResult or onError, and each of those ends in an ImageManager
 * task or the warning. The static fields are shared by every instance, so each new Download
 * replaces the dialogs and context that earlier callbacks will use.
 */
package com.example.apprun.megafiledownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.commit451.youtubeextractor.YouTubeExtractionResult;
import com.commit451.youtubeextractor.YouTubeExtractor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Download{

    private final YouTubeExtractor mExtractor = YouTubeExtractor.create();
    static Context context;
    private String fileName;
    private String url;
    static AlertDialog alertDialogWarning;
    static ProgressDialog mProgressDialog;
    /**
     * Shared flags: running is cleared when the user cancels, and adEnde is set when the ad
     * closes; onAdClosed opens the downloads list only if downEnde is already true.
     */
    static boolean running = false;
    static boolean adEnde = false;
    static boolean downEnde = false;

    @SuppressWarnings("deprecation")
    public Download(String url, String name,String youtubeID, final Context context){
        this.fileName = name;
        this.url = url;
        Download.context = context;


        // Indeterminate, with the Cancel button as the only way out, since setCancelable(false)
        // stops back-press dismissal.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Please wait! Downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the shared running flag and closes the dialog.
                        running = false;
                        mProgressDialog.cancel();
                    }
                });

        // A null youtubeID means url is downloaded directly under name; otherwise the extraction
        // callback decides what to download. mExtractionCallback is a field initializer, so it is
        // already set when this line runs.
        if (youtubeID != null){
            mExtractor.extract(youtubeID).enqueue(mExtractionCallback);
        }else {
            new ImageManager().execute(url,name);
        }



        alertDialogWarning = new AlertDialog.Builder(context).create();
        alertDialogWarning.setTitle("Warning!!!");
        alertDialogWarning.setMessage("This video has a problem with copyright. Please try another video.");

        // The button depends on the caller: inside PlayerActivity it also finishes that activity,
        // elsewhere it only dismisses.
        if (context.getClass().getSimpleName().equals("PlayerActivity")){
            alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "Try another Video",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    });
        } else {
            alertDialogWarning.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }

        alertDialogWarning.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The button exists only once the dialog is shown, which is why this runs in
                // onShow.
                Button positiveButton = alertDialogWarning.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setAllCaps(false);
            }
        });


        // Replaces any listener set earlier on the shared interstitial ad.
        MainActivity.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");


                // A new ad is requested right away so one is loaded for the next showing.
                MainActivity.mInterstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice("108686B5EB33B98C02A1DC57B2220431")
                        .addTestDevice("DDE0D9960B64C1935A9E45A9588FA6E9")
                        .build());

                // Open the downloads list once both the ad and the download have finished
                adEnde = true;
                // Both flags are reset before launching, so the next download starts with both
                // false.
                if (downEnde){
                    adEnde = false;
                    downEnde = false;
                    Intent intent = new Intent(context,ViewDownloadsActivity.class);
                    context.startActivity(intent);
                    if (context.getClass().getSimpleName().equals("PlayerActivity")){
                        ((Activity)context).finish();
                    }
                }

            }
        });

    }

    private final Callback<YouTubeExtractionResult> mExtractionCallback = new Callback<YouTubeExtractionResult>() {
        @Override
        public void onResponse(Call<YouTubeExtractionResult> call, Response<YouTubeExtractionResult> response) {
            // An error status gives no body, which counts as a failed extraction.
            if (response.body() == null) {
                // The HTTP status goes into the message of the stack trace printed by onError.
                onError(new Exception("Extraction failed with HTTP " + response.code()));
                return;
            }
            bindVideoResult(response.body());
        }

        @Override
        public void onFailure(Call<YouTubeExtractionResult> call, Throwable t) {
            onError(t);
        }
    };

    private void onError(Throwable t) {
        t.printStackTrace();
        // The literal url "youtube" leaves no direct link to fall back on, so the warning is
        // shown; any other url is downloaded directly instead.
        if (url.equals("youtube")){
                alertDialogWarning.show();
        }
        else {
            new ImageManager().execute(url,fileName);
        }

    }

    private void bindVideoResult(YouTubeExtractionResult result) {
        Log.d("OnSuccess", "Got a result with the best urlType: " + result.getBestAvailableQualityVideoUri());

        if (result.getBestAvailableQualityVideoUri() != null){
            new ImageManager().execute(result.getBestAvailableQualityVideoUri().toString(), fileName);
        }else {
            alertDialogWarning.show();
        }
    }


}
