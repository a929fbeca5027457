// Stand-in for the image-picker library's crop view (com.linchaolong.android.imagepicker.cropper.
// CropImageView, not on Maven Central). This replacement crops without showing a crop view, so
// only the option values that CropImage.ActivityBuilder takes are here.
package com.linchaolong.android.imagepicker.cropper;

public class CropImageView {

    /** Guide lines of the interactive crop window; kept as an option, there is no window here. */
    public enum Guidelines {
        /**
         * Only OFF here; the library also has ON_TOUCH and ON.
         */
        OFF
    }

    /** RECTANGLE keeps the cropped square; OVAL makes the corners outside the oval transparent. */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
