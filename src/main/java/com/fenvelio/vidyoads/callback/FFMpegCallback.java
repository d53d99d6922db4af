/*
 * Callbacks reporting a conversion's result file and type, failure, progress text, finish, or
 * unavailability.
 */
package com.fenvelio.vidyoads.callback;

import java.io.File;

public interface FFMpegCallback {

    void onSuccess(File convertedFile, String type);

    void onFailure(Exception error);

    void onProgress(String progress);

    void onFinish();

    void onNotAvailable(Exception error);

}
