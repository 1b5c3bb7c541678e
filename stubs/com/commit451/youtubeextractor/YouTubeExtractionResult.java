// Part of the small working replacement for the YouTube extractor library (see YouTubeExtractor):
// reads the form-encoded video info and picks the best mp4 stream in it.
package com.commit451.youtubeextractor;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class YouTubeExtractionResult {

    /** mp4 streams, best first: 1080p, 720p, 360p. */
    private static final String[] BEST_FIRST = {"37", "22", "18"};

    private final Uri bestVideoUri;

    private YouTubeExtractionResult(Uri bestVideoUri) {
        this.bestVideoUri = bestVideoUri;
    }

    /** The url of the best quality stream in the answer, or null when it has none. */
    public Uri getBestAvailableQualityVideoUri() {
        return bestVideoUri;
    }

    static YouTubeExtractionResult parse(String videoInfo) throws UnsupportedEncodingException {
        Map<String, String> streams = new HashMap<>();
        String streamMap = form(videoInfo).get("url_encoded_fmt_stream_map");
        if (streamMap != null) {
            for (String stream : streamMap.split(",")) {
                Map<String, String> fields = form(stream);
                if (fields.containsKey("itag") && fields.containsKey("url")) {
                    streams.put(fields.get("itag"), fields.get("url"));
                }
            }
        }
        for (String itag : BEST_FIRST) {
            if (streams.containsKey(itag)) {
                return new YouTubeExtractionResult(Uri.parse(streams.get(itag)));
            }
        }
        return new YouTubeExtractionResult(null);
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
