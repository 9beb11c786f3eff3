/*
 * Holds one Retrofit service with a Gson converter, built lazily and shared by all callers. Its
 * endpoints take their path through @Url, so callers pass a relative path such as
 * getgamesv2/poker, which is resolved against the base URL.
 */
package com.melvifen.cardgames;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RestroFit {
    // The system property cardgames.api.url points the app at another games server.
    private static final String url=System.getProperty("cardgames.api.url", "https://games-api.example/api/");
    public static PostService postService;

    /**
     * Builds the service on the first call and returns the same instance afterwards; Retrofit
     * throws if the base URL does not end in /.
     */
    public static PostService getService(){
        if (postService == null) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            postService = retrofit.create(PostService.class);
            return postService;
        }

        return postService;
    }


    public interface PostService {
        @GET
        Call<AllData> getall(@Url String url);

        @GET
        Call<IncreaseCount> increasecount(@Url String link);
    }
}
