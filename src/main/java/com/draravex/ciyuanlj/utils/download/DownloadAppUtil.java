package com.draravex.ciyuanlj.utils.download;

import com.draravex.ciyuanlj.base.MyApp;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Downloads to getExternalFilesDir(null)/download/NAME.apk on a worker thread.
 */
public class DownloadAppUtil {
    private final String name;

    public DownloadAppUtil(String name) {
        this.name = name;
    }

    public void downloadFile(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, listener);
            }
        }).start();
    }

    private void download(String url, DownloadListener listener) {
        listener.onStart();
        File dir = new File(MyApp.getContext().getExternalFilesDir(null), "download");
        File file = new File(dir, name + ".apk");
        try {
            Response<ResponseBody> response = RetrofitManagers.getInstance().getRequestService()
                    .downloadFile(url).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                listener.onFailure("下载失败：" + response.code());
                return;
            }
            FileUtils.createOrExistsDir(dir.getPath());
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    if (total > 0) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            }
            listener.onFinish(file.getPath());
        } catch (Exception e) {
            listener.onFailure("下载失败：" + e.getMessage());
        }
    }
}
