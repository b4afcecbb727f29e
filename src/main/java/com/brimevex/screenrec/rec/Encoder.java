/*
 * Contract for an encoder: prepare may throw IOException, stop and release end its work, and a
 * Callback set through setCallback receives the encoder and exception on error.
 */
package com.brimevex.screenrec.rec;

import java.io.IOException;

interface Encoder {

    void prepare() throws IOException;

    void stop();

    void release();

    void setCallback(Callback callback);


    /**
     * Callback for encoder errors.
     */
    interface Callback {
        void onError(Encoder encoder, Exception exception);
    }
}
