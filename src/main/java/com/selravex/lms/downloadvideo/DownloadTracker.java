/*
 * Wraps one ExoPlayer DownloadManager. The constructor registers a manager listener, then reads
 * the download index, so the map of Download by request URI holds earlier runs and stays current
 * as the manager reports changes. The query methods read only that map. toggleDownload acts
 * through the manager, and the map changes only when the manager reports back. After each change,
 * app listeners get a call with no detail and must query again.
 */
package com.selravex.lms.downloadvideo;

import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the state of every video download by its URI and tells its listeners of each change.
 */
public class DownloadTracker {

    /**
     * Called after any change or removal reported by the manager; the state must be read again
     * through the query methods.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";

    private final DownloadManager downloadManager;
    /**
     * A copy-on-write set lets a listener add or remove itself during notifyListeners without a
     * ConcurrentModificationException. Adding the same listener twice keeps it once.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by request URI, so there is one entry per URI, and a newer Download for the same URI
     * replaces the stored one.
     */
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
                // Stores the newest state for this URI, replacing the one read from the index or
                // reported earlier.
                downloads.put(download.request.uri, download);
                notifyListeners();
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                downloads.remove(download.request.uri);
                notifyListeners();
            }
        });
        // Downloads of earlier runs are kept in the download index.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            // If the index read fails, only downloads the manager reports later reach the map.
            // Older ones then answer false or null in the queries.
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean isCompleteDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        // An unknown URI gives false, and so does every state except completed, such as queued,
        // failed or stopped.
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    public boolean isDownloading(Uri uri) {
        Download download = downloads.get(uri);
        // Stopped, failed and removing downloads count as not downloading.
        return download != null
                && (download.state == Download.STATE_QUEUED || download.state == Download.STATE_DOWNLOADING);
    }

    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        // Returns null for a URI with no known download.
        return download == null ? null : download.request;
    }

    /**
     * Removes a completed download, otherwise downloads the progressive file at the URI. The
     * fragment manager, extension and renderers factory would only serve the track choice of
     * adaptive streams, which the app does not download.
     */
    public void toggleDownload(FragmentManager fragmentManager, String name, Uri uri, String extension,
                               RenderersFactory renderersFactory) {
        if (isCompleteDownloaded(uri)) {
            // For downloads made here, the request id is the URI string set below.
            downloadManager.removeDownload(downloads.get(uri).request.id);
        } else {
            // The request id is the URI string, so every request for a URI carries the same id.
            // The name is stored as UTF-8 bytes in the request data.
            downloadManager.addDownload(new DownloadRequest.Builder(uri.toString(), uri)
                    .setData(Util.getUtf8Bytes(name))
                    .build());
        }
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onDownloadsChanged();
        }
    }
}
