/*
 * Fetches files over plain HTTP through one shared Apache HttpClient built in the static
 * initializer, and reports free storage. download opens the destination file and asks
 * makeRawRequest for the response entity, adding a Range header when continuing. It then streams
 * the entity through IOUtils.copy and passes byte counts plus the entity's length to an optional
 * listener. Each IOException is wrapped in DownloadUtilsException, and a rejected status code
 * aborts the request so its pooled connection is released. The client uses a thread-safe
 * connection manager, so several threads can share it.
 */
package com.minenia.MentalFitness.utils;

import android.os.StatFs;
import android.util.Log;

import com.minenia.MentalFitness.api.network.TEClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadUtils {

    protected final static String TAG = DownloadUtils.class.getSimpleName();

    protected static String USERAGENT_IPHONE = "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16";
    /**
     * Milliseconds: a read may stall up to 10 s, and connecting may take up to 5 s, before an
     * IOException is thrown.
     */
    protected static final int SOCKET_TIMEOUT = 10 * 1000;
    protected static final int CONNECTION_TIMEOUT = 5 * 1000;
    protected static DefaultHttpClient httpClient;

    /**
     * Returns whole megabytes, not bytes: block size times available blocks, divided by 1048576
     * and truncated. For example, 4096-byte blocks with 5000 free give 20,480,000 bytes, about
     * 19.53 MB, returned as 19.
     */
    public static long getRemainFreeSpace(String rootPath) {

        StatFs stat = new StatFs(rootPath);
        // The cast to long comes before the multiply so that the product of the two ints cannot
        // overflow.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        long megAvailable = (long) (bytesAvailable / 1048576f);

        return megAvailable;
    }

    /**
     * When isContunue is true, a Range header is built from the destination file's length as read
     * at that point. A non-null listener gets the running count of bytes copied in this call
     * together with the entity's reported length, which is -1 when unknown. The finally block
     * closes both streams whether or not the copy succeeds.
     */
    public static void download(String srcURL, String dstPath, boolean isContunue,
            final TEClient.DownloadListener downloadListener) throws DownloadUtilsException {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            HttpEntity entity = null;
            File file = new File(dstPath);
            // Creates missing parent directories first; otherwise opening the output stream would
            // throw FileNotFoundException.
            IOUtils.makeDirs(file);
            fos = new FileOutputStream(file);
            if (isContunue) {
                int numloaded = (int) file.length();
                Log.v(TAG, "downloaded bytes : " + numloaded);
                entity = makeRawRequest(srcURL, numloaded);
            } else {
                entity = makeRawRequest(srcURL);
            }
            in = entity.getContent();
            final long contentLength = entity.getContentLength();
            Log.v(TAG, "ready to download data from url " + srcURL + ", content length = " + contentLength);
            // Wraps the listener only when one was given, so IOUtils.copy makes no progress calls
            // at all for a null listener.
            IOUtils.copy(in, fos, downloadListener == null ? null : new IOUtils.ProgressListener() {

                @Override
                public void progress(long loaded) {
                    downloadListener.progress(loaded, contentLength);
                }
            });
            Log.d(TAG, "success");
        } catch (IOException e) {
            throw new DownloadUtilsException(e);
        } finally {
            IOUtils.close(in, fos);
        }
    }

    /**
     * Issues a full GET only to read the length taken from the response headers, which is -1 if
     * the server sends none. It then consumes the body to release the connection.
     */
    public static long getContentLength(String srcURL) throws DownloadUtilsException {
        try {
            HttpEntity entity = makeRawRequest(srcURL);
            final long contentLength = entity.getContentLength();
            // gives the connection back to the pool, which would otherwise run dry
            entity.consumeContent();
            return contentLength;
        } catch (IOException e) {
            throw new DownloadUtilsException(e);
        }
    }

    /**
     * Variant for continuing a download: 206 Partial Content is the expected reply to "bytes=N-",
     * but 200 is also accepted, in which case the server sends the whole body from byte zero.
     */
    protected static HttpEntity makeRawRequest(String url, int numloaded) throws IOException {

        final HttpGet httpRequest = new HttpGet(url);
        // For example, numloaded 1500 sends "Range: bytes=1500-", asking for everything from the
        // 1501st byte on.
        httpRequest.setHeader("Range", "bytes=" + numloaded + "-");
        final HttpResponse httpResponse = httpClient.execute(httpRequest);

        // accept both OK and PARTIAL CONTENT
        int httpResponseStatus = httpResponse.getStatusLine().getStatusCode();
        if (httpResponseStatus != 200 && httpResponseStatus != 206) {
            Log.d(TAG, "response with bad status code " + httpResponseStatus + " for request to url " + url);
            // gives the connection back to the pool, which would otherwise run dry
            httpRequest.abort();
            throw new IOException("bad status " + httpResponse.getStatusLine().getStatusCode());
        }
        return httpResponse.getEntity();
    }

    /**
     * Plain GET that accepts only 200. Any other status aborts and throws, and download and
     * getContentLength wrap that in DownloadUtilsException.
     */
    protected static HttpEntity makeRawRequest(String url) throws IOException {

        final HttpGet httpRequest = new HttpGet(url);
        final HttpResponse httpResponse = httpClient.execute(httpRequest);

        // accept only OK
        int httpResponseStatus = httpResponse.getStatusLine().getStatusCode();
        if (httpResponseStatus != 200) {
            Log.d(TAG, "response with bad status code " + httpResponseStatus + " for request to url " + url);
            // gives the connection back to the pool, which would otherwise run dry
            httpRequest.abort();
            throw new IOException("bad status " + httpResponse.getStatusLine().getStatusCode());
        }
        return httpResponse.getEntity();
    }

    static {
        // Runs once at class load, before any method can use httpClient.
        final HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);

        // Register the plain http protocol.
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only the "http" scheme on port 80 is registered, so this client has no socket factory
        // for https URLs.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The pooled, thread-safe manager lets concurrent downloads share the one client, which is
        // why each failed or finished entity must hand its connection back.
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(manager, httpParams);
    }

    /**
     * Checked wrapper, so callers handle one exception type. The constructors mirror those of
     * Exception.
     */
    public static class DownloadUtilsException extends Exception {

        private static final long serialVersionUID = -5608205322831238664L;

        public DownloadUtilsException(Throwable throwable) {
            super(throwable);
        }

        public DownloadUtilsException() {
            super();
        }

        public DownloadUtilsException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public DownloadUtilsException(String detailMessage) {
            super(detailMessage);
        }
    }

}
