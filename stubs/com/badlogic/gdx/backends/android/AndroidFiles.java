// Stand-in for libGDX's Android backend files (gdx-backend-android, a GPU host): as on a phone,
// internal files are the app's assets (read through the Android AssetManager); the other file
// types are the headless backend's.
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFiles implements Files {

    final AssetManager assets;
    final HeadlessFiles files = new HeadlessFiles();

    public AndroidFiles(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public FileHandle getFileHandle(String path, Files.FileType type) {
        return type == Files.FileType.Internal ? new AssetFileHandle(path) : files.getFileHandle(path, type);
    }

    @Override
    public FileHandle internal(String path) {
        return new AssetFileHandle(path);
    }

    @Override public FileHandle classpath(String path) { return files.classpath(path); }
    @Override public FileHandle external(String path) { return files.external(path); }
    @Override public FileHandle absolute(String path) { return files.absolute(path); }
    /**
     * Local files, like the other non-internal types, resolve through the headless backend here,
     * not to the app's private files directory as on the Android backend.
     */
    @Override public FileHandle local(String path) { return files.local(path); }
    @Override public String getExternalStoragePath() { return files.getExternalStoragePath(); }
    @Override public boolean isExternalStorageAvailable() { return files.isExternalStorageAvailable(); }
    @Override public String getLocalStoragePath() { return files.getLocalStoragePath(); }
    @Override public boolean isLocalStorageAvailable() { return files.isLocalStorageAvailable(); }

    class AssetFileHandle extends FileHandle {

        AssetFileHandle(String path) {
            super(new File(path.replace('\\', '/')), Files.FileType.Internal);
        }

        String assetPath() {
            return file.getPath().replace('\\', '/');
        }

        @Override
        public InputStream read() {
            try {
                return assets.open(assetPath());
            } catch (IOException e) {
                throw new GdxRuntimeException("Error reading file: " + file + " (Internal)", e);
            }
        }

        @Override
        public boolean exists() {
            try {
                assets.open(assetPath()).close();
                return true;
            } catch (IOException e) {
                return isDirectory();
            }
        }

        @Override
        public boolean isDirectory() {
            try {
                String[] names = assets.list(assetPath());
                return names != null && names.length > 0;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public FileHandle[] list() {
            try {
                String[] names = assets.list(assetPath());
                FileHandle[] handles = new FileHandle[names == null ? 0 : names.length];
                for (int i = 0; i < handles.length; i++) {
                    handles[i] = child(names[i]);
                }
                return handles;
            } catch (IOException e) {
                throw new GdxRuntimeException("Error listing children: " + file + " (Internal)", e);
            }
        }

        @Override
        public long length() {
            try (InputStream in = read()) {
                long length = 0;
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    length += n;
                }
                return length;
            } catch (IOException e) {
                return 0;
            }
        }

        @Override
        public FileHandle child(String name) {
            return new AssetFileHandle(file.getPath().isEmpty() ? name : new File(file, name).getPath());
        }

        @Override
        public FileHandle sibling(String name) {
            if (file.getPath().isEmpty()) {
                throw new GdxRuntimeException("Cannot get the sibling of the root.");
            }
            return new AssetFileHandle(new File(file.getParent() == null ? "" : file.getParent(), name).getPath());
        }

        @Override
        public FileHandle parent() {
            File parent = file.getParentFile();
            return new AssetFileHandle(parent == null ? "" : parent.getPath());
        }

        @Override
        public File file() {
            return file;
        }
    }
}
