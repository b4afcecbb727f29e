package apache.rio.kluas_update.listener;

/**
 * Download progress and result of AppHttpReq.doDownload, called on the main thread.
 */
public interface UpdateListener {
    void onGoMain();

    void inProgress(int progress);

    void onSuccess(String path);

    void onFailed(String err);
}
