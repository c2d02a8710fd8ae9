/*
 * Resumes an HTTP download into a local file on a background thread and reports progress to a
 * Unity object through UnitySendMessage. Download takes the current local file length as the
 * resume offset and asks GetURLFileSize for the total length. It then requests the remaining byte
 * range and writes from that offset onward. Messages sent to uObj.func take the forms
 * "progress:done+total", "complete:done+total" or "failed:message".
 */
package com.zalvorix.gamesdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {

    /**
     * Returns at once, because each call does its work on its own new thread. Example: with a
     * 4000-byte local file and a 10000-byte remote file, the first message is
     * "progress:4000+10000" and the request carries "Range: bytes=4000-10000".
     */
    public static void Download(final Activity activity, final String urlPath, final String localPath, final String uObj, final String func) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // File.length() is 0 when the file does not exist, so a first download starts
                    // at offset 0.
                    File file = new File(localPath);
                    //情况一：如果文件存在，将内容追加到文件的后面
                    long lastDownloadedNum = file.length();
                    // This is a separate GET request made only to read the length. When it yields
                    // -1, that value appears as the total in every message and in the Range
                    // header.
                    int fileLength = GetURLFileSize(urlPath);
                    UnityPlayer.UnitySendMessage(uObj, func, "progress:" + lastDownloadedNum + "+" + fileLength);
                    URL url = new URL(urlPath);
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.setAllowUserInteraction(true);
                    // Asking for an uncompressed body keeps the received byte counts equal to the
                    // file's length.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    //设置一些通用的请求属性
                    connection.setRequestProperty("Range", "bytes=" + lastDownloadedNum + "-" + fileLength);
                    //建立连接
                    connection.connect();
                    // A server that ignores Range answers 200 with the whole file, which then
                    // replaces the local bytes from the start.
                    if (((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        lastDownloadedNum = 0;
                    }

                    //创建输入流  下载
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    //RandomAccessFile(File file, String mode);   mode读写模式
                    RandomAccessFile output = new RandomAccessFile(file, "rwd");
                    //  如果本地文件存在，向后追加下载内容
                    output.seek(lastDownloadedNum);

                    // The buffer is 1 MiB, and one progress message goes out per read, not per
                    // fixed number of bytes.
                    byte data[] = new byte[1024 * 1024];
                    long downloadedLen = lastDownloadedNum, count = 0;

                    while ((count = input.read(data)) != -1) {
                        downloadedLen += count;
                        // Progress is reported before the chunk is written to the file.
                        UnityPlayer.UnitySendMessage(uObj, func, "progress:" + downloadedLen + "+" + fileLength);
                        output.write(data, 0, (int) count);    //把数据写入到本地文件
                    }
                    output.close();              //关闭流
                    input.close();             //关闭流
                    // The complete message is sent only after both streams are closed.
                    UnityPlayer.UnitySendMessage(uObj, func, "complete:" + downloadedLen + "+" + fileLength);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O error, including a timeout from the 6-second limits, ends the thread
                    // with a failed message.
                    UnityPlayer.UnitySendMessage(uObj, func, "failed:" + e.getMessage());
                }
            }
        }).start();
    }


    /**
     * Returns the Content-Length of a GET response without reading the body. Yields -1 when the
     * header is missing, when the length does not fit in an int, or on any exception.
     */
    public static int GetURLFileSize(String urlPath) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
            urlConnect.setRequestMethod("GET");//设置请求类型
            urlConnect.setConnectTimeout(6000);
            urlConnect.setRequestProperty("Accept-Encoding", "identity");
            urlConnect.connect();
            int size = urlConnect.getContentLength();
            urlConnect.disconnect();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }
}
