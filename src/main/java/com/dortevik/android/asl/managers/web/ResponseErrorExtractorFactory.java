package com.dortevik.android.asl.managers.web;

import com.google.gson.Gson;

/**
 * Gives the extractor for the main mobile API, whose errors come in the Kazoo format.
 */
public class ResponseErrorExtractorFactory {
    private final Gson gson;

    public ResponseErrorExtractorFactory(Gson gson) {
        this.gson = gson;
    }

    public ResponseErrorExtractor createExtractor() {
        return new KazooErrorExtractor(gson);
    }
}
