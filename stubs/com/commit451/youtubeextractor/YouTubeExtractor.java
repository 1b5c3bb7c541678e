// A small working replacement for the YouTube extractor library, which no registry serves here.
// It asks <base>get_video_info?video_id=<id> through Retrofit; the base address is the system
// property youtubeextractor.baseUrl (default YouTube's own). Callbacks run on the main looper.
package com.commit451.youtubeextractor;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class YouTubeExtractor {

    interface VideoInfo {
        @GET("get_video_info")
        Call<YouTubeExtractionResult> get(@Query("video_id") String videoId);
    }

    private final VideoInfo videoInfo;

    private YouTubeExtractor(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public static YouTubeExtractor create() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("youtubeextractor.baseUrl", "https://www.youtube.com/"))
                .callbackExecutor(mainThread::post)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        return new Converter<ResponseBody, YouTubeExtractionResult>() {
                            @Override
                            public YouTubeExtractionResult convert(ResponseBody body) throws IOException {
                                return YouTubeExtractionResult.parse(body.string());
                            }
                        };
                    }
                })
                .build();
        return new YouTubeExtractor(retrofit.create(VideoInfo.class));
    }

    public Call<YouTubeExtractionResult> extract(String videoId) {
        return videoInfo.get(videoId);
    }
}
