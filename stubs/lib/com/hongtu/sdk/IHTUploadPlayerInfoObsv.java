// Stand-in for the HongTu channel SDK (com.hongtu.sdk), a vendor sign-in and billing SDK that
// cannot be had: only the members the platform code calls, with plain behaviour (see HTApiImpl).
package com.hongtu.sdk;

public interface IHTUploadPlayerInfoObsv {
    void onUploadFinish(HTUploadPlayerInfoResult result);
}
