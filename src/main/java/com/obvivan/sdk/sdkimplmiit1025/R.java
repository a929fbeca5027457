package com.obvivan.sdk.sdkimplmiit1025;

public final class R {

    private R() {
    }

}
