package com.draravex.ciyuanlj.utils.download;

/**
 * Called from the download thread.
 */
public interface DownloadListener {
    void onStart();

    /** 0..100 */
    void onProgress(int percent);

    void onFinish(String localPath);

    void onFailure(String errorInfo);
}
