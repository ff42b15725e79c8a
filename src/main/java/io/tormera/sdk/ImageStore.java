/*
 * Loads, saves and deletes images as Compose ImageBitmap; loading is synchronous and may throw,
 * while saving a stream and deleting run suspend-style and resolve to the saved bitmap or to Unit.
 */
package io.tormera.sdk;

import androidx.compose.ui.graphics.ImageBitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ImageStore {
    ImageBitmap loadImage(String imagePath) throws IOException, FileNotFoundException;

    Object saveImage(InputStream inputStream, String destinationPath, Continuation<? super ImageBitmap> continuation) throws IOException;

    Object deleteImage(String imagePath, Continuation<? super Unit> continuation);
}
