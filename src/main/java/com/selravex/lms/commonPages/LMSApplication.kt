package com.selravex.lms.commonPages

import android.app.Application
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.selravex.lms.downloadvideo.DownloadTracker
import io.realm.Realm
import java.io.File
import java.util.concurrent.Executor

/**
 * The app's Application: opens the Realm store once, and holds the video download cache with the
 * DownloadManager that fills it, for the player screen.
 */
class LMSApplication : Application() {

    /**
     * Made once on first use, and shared by the cache and the DownloadManager, so both keep their
     * records in one database.
     */
    private val databaseProvider by lazy { ExoDatabaseProvider(this) }
    /**
     * Only one SimpleCache may hold a folder at a time. The lazy val keeps it to one instance per
     * process.
     */
    private val downloadCache by lazy {
        // Downloads are kept until removed, so nothing is evicted.
        SimpleCache(File(filesDir, "downloads"), NoOpCacheEvictor(), databaseProvider)
    }
    private val httpDataSourceFactory = DefaultHttpDataSource.Factory()

    /**
     * Built on first access, so the DownloadManager and its resumed downloads start only when
     * something asks for the tracker.
     */
    val downloadTracker: DownloadTracker by lazy {
        // Each download runs on the DownloadManager's own download thread.
        val downloadManager = DownloadManager(
            this, databaseProvider, downloadCache, httpDataSourceFactory, Executor(Runnable::run))
        // A DownloadManager starts paused; no DownloadService resumes it here.
        downloadManager.resumeDownloads()
        DownloadTracker(downloadManager)
    }

    override fun onCreate() {
        super.onCreate()
        // This must run before any Realm.getDefaultInstance(), such as the one in the library
        // screen.
        Realm.init(this)
    }

    /** Reads what has been downloaded from the cache and everything else over HTTP. */
    fun buildDataSourceFactory(): DataSource.Factory =
        CacheDataSource.Factory()
            .setCache(downloadCache)
            .setUpstreamDataSourceFactory(DefaultDataSourceFactory(this, httpDataSourceFactory))
            // Played media is not written into the download cache.
            .setCacheWriteDataSinkFactory(null)

    /**
     * With true, extension decoders are tried before the platform ones; with false, they are used
     * only where no platform decoder fits.
     */
    fun buildRenderersFactory(preferExtensionDecoders: Boolean): RenderersFactory =
        DefaultRenderersFactory(this).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
}
