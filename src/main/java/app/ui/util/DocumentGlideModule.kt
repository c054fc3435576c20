/*
 * Teaches Glide to load Document models as InputStreams. registerComponents installs
 * DocumentLoaderFactory, and whenever Glide needs a loader the factory builds a DocumentLoader
 * around Glide's own File and GlideUrl loaders. For each request, the DocumentLoader chooses one
 * of those loaders. No stream is opened here; the chosen loader's LoadData does the reading or
 * fetching.
 */
package app.ui.util

import android.content.Context
import app.download.DocumentFiles
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.InputStream

/**
 * The app's Glide set-up (named in the manifest): the screens load the photos of the catalog as
 * [Document]s, read from their downloaded file, else from their URL.
 */
class DocumentGlideModule : GlideModule {
    /**
     * Nothing is set on the builder, so Glide keeps its default settings.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {}

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend puts this factory ahead of other loaders registered for Document to InputStream,
        // so it is asked first.
        registry.prepend(Document::class.java, InputStream::class.java, DocumentLoaderFactory())
    }

    class DocumentLoaderFactory : ModelLoaderFactory<Document, InputStream> {
        /**
         * The multi-factory supplies loaders Glide already has for files and URLs, so reading and
         * fetching are delegated to them.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Document, InputStream> =
            DocumentLoader(multiFactory.build(File::class.java, InputStream::class.java), multiFactory.build(GlideUrl::class.java, InputStream::class.java))

        /**
         * The factory holds nothing of its own to release.
         */
        override fun teardown() {}
    }

    class DocumentLoader(
        private val fileLoader: ModelLoader<File, InputStream>,
        private val urlLoader: ModelLoader<GlideUrl, InputStream>
    ) : ModelLoader<Document, InputStream> {
        override fun buildLoadData(model: Document, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? {
            val file = DocumentFiles.documentFile(model).orNull()
            // Only an existing regular file is used; a missing file or a directory falls through
            // to the URL.
            if (file != null && file.isFile) return fileLoader.buildLoadData(file, width, height, options)
            // With neither a file nor a URL, null tells Glide this loader has no way to load the
            // model.
            val url = model.url().orNull() ?: return null
            return urlLoader.buildLoadData(GlideUrl(url), width, height, options)
        }

        /**
         * Claims every Document; the choice between file, URL or nothing is made in buildLoadData.
         */
        override fun handles(model: Document): Boolean = true
    }
}
