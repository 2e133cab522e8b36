/*
 * Retrofit interface that fetches the first feed page and hands the raw response to a callback.
 */
package com.fenritix.kepokorea.apis;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;

public interface NewsFeedsApi {
    @GET("/page-api-feeds/page/1/")
    public void header_post_string_response(Callback<Response> callback);
}
