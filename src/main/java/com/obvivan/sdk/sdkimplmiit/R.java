package com.obvivan.sdk.sdkimplmiit;

public final class R {

    private R() {
    }

}
