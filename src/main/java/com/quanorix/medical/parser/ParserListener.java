package com.quanorix.medical.parser;

import com.quanorix.medical.model.DataItem;

import java.util.List;

public interface ParserListener {

    void onParseStarted();

    void onElementParsed(DataItem dataItem);

    /**
     * Main thread, after onParseFinishedBackgroundThread.
     */
    void onParseFinished(List<DataItem> items);

    /**
     * Parser's thread: where the items are stored.
     */
    void onParseFinishedBackgroundThread(List<DataItem> items);

    void onParseFailed();
}
