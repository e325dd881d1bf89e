// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): result callback of the SDK's calls.
package com.huajiao.sdk.hjbase.env;

public interface PartnerResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int errCode, String msg);
}
