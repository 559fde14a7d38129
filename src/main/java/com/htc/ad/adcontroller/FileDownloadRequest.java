package com.htc.ad.adcontroller;

import com.htc.ad.common.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on the calling thread and reports the outcome through callback.
 */
class FileDownloadRequest {
    private static final String LOG_TAG = "htcAD.FileDownloadRequest";
    private final String url;
    private final String filePath;
    private final FileDownloadCallback callback;

    public FileDownloadRequest(final String url, final String filePath, FileDownloadCallback callback) {
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    /**
     * Download the url into the file, resuming if the file already exists
     */
    void download() {
        Logger.getInstance().d(LOG_TAG, "send() " + url + ", " + filePath);


        boolean success = false;

        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;

        try {
            URL _url = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
            connection.setConnectTimeout(5 * 1000);
            connection.setReadTimeout(5 * 1000);

            // if file exist, get its size and continue download from where left off.
            File file = new File(filePath);
            if (file.exists() == true) {
                // Asks only for bytes past the current file length, e.g. a 1000-byte file sends
                // Range: bytes=1000-, and the file is opened for append.
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            } else {
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
            }

            connection.connect();
            // A server that ignores Range answers 200 with the whole file, so the file starts over.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                outputStream.close();
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
            }

            int contentLength = connection.getContentLength();

            // If content length is -1, it means we don't know the length of the stream,
            // so we just download it until the stream ends, otherwise, check the length.
            if ((contentLength == -1) || (contentLength > 0)) {
                inputStream = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[8192];
                int readBytes = 0;

                while ((readBytes = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, readBytes);
                }
            }

            // Reached only when no exception was raised; the streams are closed in finally before
            // the callback runs.
            success = true;

        } catch (Exception e) {
            Logger.getInstance().e(LOG_TAG, "exception raised: " + e);

        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // Runs exactly once on every path, after both streams are closed.
        callback.onDownloadComplete(url, success);

    }
}
