/*
 * Subclasses FileProvider unchanged, giving a separate provider class to declare.
 */
package com.linchaolong.android.imagepicker.cropper;

import androidx.core.content.FileProvider;

public class ImagepickerFileProvider extends FileProvider {
}
