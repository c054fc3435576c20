/*
 * Declares the catalog server's HTTP calls for Retrofit, which generates the implementation at
 * runtime. Reads come back as Flowable streams of untyped JSON objects, or arrays of them, so
 * callers read fields by key. The two event calls return Single<Response<Void>>, which carries the
 * HTTP status without a body.
 */
package com.talrerel.osmose.android.api

import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit interface of the catalog server. Every url is given by the caller: relative to the
 * base url of the service (direct calls), or absolute (cached json files).
 */
interface ApiService {

    @GET
    fun version(
        @Url url: String,
        @Query("not_full_download") notFullDownload: Boolean,
        @Query("application_id") applicationId: String,
    ): Flowable<Map<String, Any>>

    @GET
    fun objects(
        @Url url: String,
        @Query("application_id") applicationId: String,
    ): Flowable<List<Map<String, Any>>>

    @GET
    fun `object`(
        @Url url: String,
        @Query("application_id") applicationId: String,
    ): Flowable<Map<String, Any>>

    /**
     * Headers in the map are added to this request only; the body is sent as given, with its own
     * media type.
     */
    @POST
    fun objectsPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Flowable<List<Map<String, Any>>>

    @POST
    fun objectPost(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody,
    ): Flowable<Map<String, Any>>

    @GET
    fun diff(
        @Url url: String,
        @Query("timestamp") timestamp: Long,
        @Query("application_id") applicationId: String,
    ): Flowable<List<Map<String, Any>>>

    /**
     * Retrofit repeats a list query once per element, so ids [4, 7] are sent as ids=4&ids=7.
     */
    @GET
    fun toRemove(
        @Url url: String,
        @Query("ids") ids: List<Long>,
        @Query("timestamp") timestamp: Long,
        @Query("application_id") applicationId: String,
    ): Flowable<Map<String, Any>>

    /**
     * Wrapping the result in Response means a non-2xx status arrives as a value to check, not as
     * an error; only network and conversion failures make the Single fail.
     */
    @POST
    fun downloadCompleteEvent(
        @Url url: String,
        @Query("application_id") applicationId: String,
    ): Single<Response<Void>>

    /**
     * JvmSuppressWildcards keeps the Java parameter type as a plain Map<String, Object> rather
     * than a wildcard type, so Retrofit sees a concrete body type.
     */
    @POST
    fun quote(
        @Url url: String,
        @Body quote: Map<String, @JvmSuppressWildcards Any>,
    ): Single<Response<Void>>
}
