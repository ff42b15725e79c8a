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
    /**
     * Suspend call that resumes with the saved File.
     */
    Object saveFile(InputStream inputStream, String filename, Continuation<? super File> continuation) throws IOException;
    Object downloadFile(String url, Continuation<? super File> continuation);
    File getFile(String filename) throws FileNotFoundException;
    String readText(String filepath) throws FileNotFoundException;
    /**
     * The size is an int, so files larger than Integer.MAX_VALUE bytes cannot be reported exactly.
     */
    int getFileSize(String filepath) throws FileNotFoundException;
}
