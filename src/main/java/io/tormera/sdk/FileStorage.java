/*
 * Declares file operations in two styles: saving a stream and creating a directory run
 * suspend-style and resolve to a File, while deletion, path lookup and the size query return
 * directly and may throw FileNotFoundException.
 */
package io.tormera.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.coroutines.Continuation;

/**
 * Represents the storage abstraction for file operations.
 */
public interface FileStorage {
    Object saveFile(InputStream inputStream, String filename, Continuation<? super File> continuation) throws IOException;
    Object createDirectory(String path, Continuation<? super File> continuation);
    File deleteFile(String filename) throws FileNotFoundException;
    String getExistingPath(String filepath) throws FileNotFoundException;
    int getFileSize(String filepath) throws FileNotFoundException;
}
