/*
 * Supplies the HttpRequest implementation, a new ApiClient on every call.
 */
package com.quanolio.weicai.common;

import com.quanolio.weicai.base.HttpRequest;

public class ProviderFactory {

    public static HttpRequest createApiService() {
        return new ApiClient();
    }

}
