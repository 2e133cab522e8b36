/*
 * Calls the feed API interface through a Retrofit RestAdapter pointed at the site's host, and
 * checks the raw response of the first feed page.
 */
package com.fenritix.kepokorea.apis;

import com.fenritix.kepokorea.Waiting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import newssite.NewsSiteServer;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedsApiTest {

    @BeforeClass
    public static void startSite() throws Exception {
        NewsSiteServer.Start();
    }

    @Test
    public void fetchesFirstFeedPageIntoTheCallback() throws Exception {
        List<Object> results = new ArrayList<>();
        NewsFeedsApi api = new RestAdapter.Builder().setEndpoint("http://news.example").build().create(NewsFeedsApi.class);
        // Retrofit delivers the callback on the main thread, so Waiting.until idles the main
        // looper until success or failure has added its result.
        api.header_post_string_response(new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                results.add(response);
            }

            @Override
            public void failure(RetrofitError error) {
                results.add(error);
            }
        });
        Waiting.until(() -> !results.isEmpty());

        Response response = (Response) results.get(0);
        assertEquals(200, response.getStatus());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = response.getBody().in();
        // Reads the body byte by byte to its end so it can be checked as UTF-8 text.
        for (int b = in.read(); b >= 0; b = in.read())
            body.write(b);
        // The body opens with a Page object whose Current is 1.
        assertTrue(body.toString("UTF-8").startsWith("{\"Page\":{\"Current\":1,"));
    }
}
