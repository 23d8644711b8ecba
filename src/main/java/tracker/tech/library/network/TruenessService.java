/*
 * Declares the Retrofit HTTP endpoints the library calls: location upload and timelines, saved
 * places and place subscriptions, login and token exchange, the current user's profile and image,
 * friends and friend requests, an SOS signal, a GPS-disabled notice and statistics. Retrofit turns
 * each annotated method into a request. Most methods return a Call for the caller to execute or
 * enqueue, while getSubscribeUsersRx and getUserMeRx return an RxJava Single. The nested Defaults
 * class emulates default arguments: the caller passes a bit mask naming which parameters take
 * their default, and the helper forwards to the matching interface method.
 */
package tracker.tech.library.network;

import kotlin.Unit;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import tracker.tech.library.network.models.PlaceSubscription;
import tracker.tech.library.network.models.RequestAddLocations;
import tracker.tech.library.network.models.RequestAddPlace;
import tracker.tech.library.network.models.RequestAuthToken;
import tracker.tech.library.network.models.RequestDriverInfo;
import tracker.tech.library.network.models.RequestEmailAuthorization;
import tracker.tech.library.network.models.RequestRegistration;
import tracker.tech.library.network.models.RequestSubscribe;
import tracker.tech.library.network.models.RequestSubscribeByPhone;
import tracker.tech.library.network.models.RequestSubscribeToPlace;
import tracker.tech.library.network.models.RequestUpdateUserMe;
import tracker.tech.library.network.models.ResponceDriverInfo;
import tracker.tech.library.network.models.ResponseAddImage;
import tracker.tech.library.network.models.ResponseAddPlace;
import tracker.tech.library.network.models.ResponseAddPlaceSubscription;
import tracker.tech.library.network.models.ResponseAuthToken;
import tracker.tech.library.network.models.ResponseCreateFriendRequest;
import tracker.tech.library.network.models.ResponseEmailAuthorization;
import tracker.tech.library.network.models.ResponseFriendRequests;
import tracker.tech.library.network.models.ResponseFriends;
import tracker.tech.library.network.models.ResponseGetTimeLines;
import tracker.tech.library.network.models.ResponseGetUser;
import tracker.tech.library.network.models.ResponseMyPlaces;
import tracker.tech.library.network.models.ResponseOK;
import tracker.tech.library.network.models.ResponsePlaceSubscriptions;
import tracker.tech.library.network.models.ResponseStatistics;

public interface TruenessService {
    /**
     * This is the only endpoint that sets a JSON Content-Type header explicitly. Its path has no
     * leading slash, so Retrofit resolves it relative to the base URL's path.
     */
    @Headers("Content-Type: application/json")
    @POST("users/CriticalIncident")
    Call<ResponceDriverInfo> getDriverInfo(@Body RequestDriverInfo body);

    /**
     * Paths starting with '/' are absolute in Retrofit: only the host of the base URL is kept, and
     * any base path is dropped.
     */
    @POST("/api/locations/bulk_add/")
    Call<ResponseOK> sendEvents(@Body RequestAddLocations body);

    /**
     * limit is a primitive, so it is always sent. A null lastPage makes Retrofit omit the page
     * parameter entirely, which is what the null default in Defaults produces.
     */
    @GET("/api/locations/timeline/")
    Call<ResponseGetTimeLines> getMyListLocations(@Query("date") String dateStr,
                                                  @Query("limit") int limit,
                                                  @Query("page") Integer lastPage);

    /**
     * memberId fills the path segment. date, limit and page are appended as query parameters in
     * the same way as in getMyListLocations.
     */
    @GET("/api/locations/timeline/{memberId}/")
    Call<ResponseGetTimeLines> getListLocations(@Path(value = "memberId") String userId,
                                                @Query("date") String dateStr,
                                                @Query("limit") int limit,
                                                @Query("page") Integer lastPage);

    @GET("/api/places/my/")
    Call<ResponseMyPlaces> getPlaces(@Query("limit") int limit,
                                     @Query("page") Integer lastPage);

    @POST("/api/places/add/")
    Call<ResponseAddPlace> addPlace(@Body RequestAddPlace model);

    /**
     * Deleting returns the same ResponseAddPlace type as addPlace. The id travels in the path, not
     * in a body.
     */
    @DELETE("/api/places/{place_id}/")
    Call<ResponseAddPlace> deletePlace(@Path(value = "place_id") long placeId);

    @POST("/api/dashboard/login/")
    Call<ResponseEmailAuthorization> authorization(@Body RequestEmailAuthorization dto);

    @POST("/api/users/get_token/")
    Call<ResponseAuthToken> getAuthToken(@Body RequestAuthToken dto);

    @GET("/api/users/me/")
    Call<ResponseGetUser> getUserMe();

    @GET("/api/users/friends/")
    Call<ResponseFriends> getSubscribeUsers(@Query("limit") int limit,
                                            @Query("page") Integer lastPage);

    /**
     * Uses the same endpoint and parameters as getSubscribeUsers. The request runs when the Single
     * is subscribed rather than when this method is called.
     */
    @GET("/api/users/friends/")
    Single<ResponseFriends> getSubscribeUsersRx(@Query("limit") int limit,
                                            @Query("page") Integer lastPage);

    /**
     * Same endpoint as getUserMe, with the Single return type.
     */
    @GET("/api/users/me/")
    Single<ResponseGetUser> getUserMeRx();

    @GET("/api/users/friends/requests/")
    Call<ResponseFriendRequests> getRequestSubscribeUsers(@Query("limit") int limit,
                                                          @Query("page") Integer lastPage);

    /**
     * The by_phone=true filter is fixed in the path. Retrofit appends limit and page after it; for
     * example, a limit of 100 with a null lastPage gives ?by_phone=true&limit=100.
     */
    @GET("/api/users/friends/requests/?by_phone=true")
    Call<ResponseFriendRequests> getRequestFollowers(@Query("limit") int limit,
                                                     @Query("page") Integer lastPage);

    @POST("/api/users/me/")
    Call<ResponseGetUser> updateUserMe(@Body RequestUpdateUserMe model);

    /**
     * Uses the same URL and method as updateUserMe and differs only in the body model, so the
     * server receives whatever fields RequestRegistration serializes.
     */
    @POST("/api/users/me/")
    Call<ResponseGetUser> registrationUpdateUserMe(@Body RequestRegistration model);

    /**
     * Sends a multipart form. is_main and user are named parts built by the caller as RequestBody.
     * image is a ready-made MultipartBody.Part that carries its own part headers. The path has no
     * leading slash, so it is relative to the base URL's path.
     */
    @Multipart
    @POST("api/users/image/add/")
    Call<ResponseAddImage> sendUserImage(@Part("is_main") RequestBody isMain, @Part("user") RequestBody userId, @Part MultipartBody.Part image);

    @POST("/api/users/friends/create_request/")
    Call<ResponseCreateFriendRequest> subscribeByPhone(@Body RequestSubscribeByPhone dto);

    /**
     * Accepting a request returns the friends-list response type, not ResponseOK.
     */
    @POST("/api/users/friends/accept_request/")
    Call<ResponseFriends> subscribe(@Body RequestSubscribe dto);

    /**
     * The body type is kotlin.Unit rather than a response model, so the result carries no parsed
     * data.
     */
    @DELETE("/api/users/friends/delete_request/{friend_request_id}/")
    Call<Unit> unfollowRequest(@Path(value = "friend_request_id") long id);

    /**
     * Both DELETE friend endpoints put a long id in the path. unfollowRequest targets a
     * friend-request id, while this one targets a member id.
     */
    @DELETE("/api/users/friends/{member_id}/")
    Call<ResponseOK> unsubscribe(@Path(value = "member_id") long id);

    /**
     * Takes no arguments, and the POST is sent without a request body, as is pushDisableGps below.
     */
    @POST("/api/users/friends/emit_sos_signal/")
    Call<ResponseOK> setEmergencySignal();

    @POST("/api/users/users/disable_gps/")
    Call<ResponseOK> pushDisableGps();

    /**
     * dt_start and friend_id are primitive longs, so both are always sent and neither can be
     * omitted.
     */
    @GET("/api/statistic/common_statistic/")
    Call<ResponseStatistics> getStatistics(@Query("dt_start") long dtStart,
                                           @Query("friend_id") long friendId);

    @POST("/api/places/subscriptions/")
    Call<ResponseAddPlaceSubscription> subscribeToPlace(@Body RequestSubscribeToPlace model);

    /**
     * Uses PATCH with the same body model as subscribeToPlace and targets one subscription by
     * sub_id. It returns the single PlaceSubscription rather than a wrapper response.
     */
    @PATCH("/api/places/subscriptions/{sub_id}/")
    Call<PlaceSubscription> updatePlaceSubscription(@Path(value = "sub_id") long subId,
                                                    @Body RequestSubscribeToPlace model);

    /**
     * Only limit has a default, in Defaults (100). placeId and subscriberId must always be
     * supplied.
     */
    @GET("/api/places/subscriptions/")
    Call<ResponsePlaceSubscriptions> getPlaceSubscriptions(@Query("place_id") long placeId,
                                                           @Query("subscriber_id") long subscriberId,
                                                           @Query("limit") int limit);

    // Helpers that fill in default arguments: bits of mask select which parameters take their defaults.
    final class Defaults {
        /**
         * Bit k of mask refers to the k-th argument after service. Bit 0 (dateStr) has no default,
         * 2 sets limit to 100 and 4 sets lastPage to null. Example: mask 6 with limit 20 and
         * lastPage 3 becomes getMyListLocations(dateStr, 100, null), so the page parameter is
         * dropped.
         */
        public static Call getMyListLocationsWithDefaults(TruenessService service, String dateStr, int limit, Integer lastPage, int mask, Object superCall) {
            // The caller must pass null for superCall. Anything else throws
            // UnsupportedOperationException before a request is built, and every helper below
            // follows the same rule.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMyListLocations");
            } else {
                if ((mask & 2) != 0) {
                    limit = 100;
                }

                if ((mask & 4) != 0) {
                    lastPage = null;
                }

                return service.getMyListLocations(dateStr, limit, lastPage);
            }
        }

        /**
         * The leading userId shifts the layout by one: 4 sets limit to 100 and 8 sets lastPage to
         * null, while bits 1 and 2 (userId, dateStr) are ignored. Example: mask 8 keeps the
         * caller's limit and omits page.
         */
        public static Call getListLocationsWithDefaults(TruenessService service, String userId, String dateStr, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getListLocations");
            } else {
                if ((mask & 4) != 0) {
                    limit = 100;
                }

                if ((mask & 8) != 0) {
                    lastPage = null;
                }

                return service.getListLocations(userId, dateStr, limit, lastPage);
            }
        }

        /**
         * With no required argument in front, 1 sets limit to 100 and 2 sets lastPage to null, so
         * mask 3 yields getPlaces(100, null). The raw Call return type drops the ResponseMyPlaces
         * generic, so callers get an unchecked Call.
         */
        public static Call getPlacesWithDefaults(TruenessService service, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPlaces");
            } else {
                if ((mask & 1) != 0) {
                    limit = 100;
                }

                if ((mask & 2) != 0) {
                    lastPage = null;
                }

                return service.getPlaces(limit, lastPage);
            }
        }

        /**
         * Uses the same layout as getPlacesWithDefaults: 1 for limit and 2 for lastPage.
         */
        public static Call getSubscribeUsersWithDefaults(TruenessService service, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSubscribeUsers");
            } else {
                if ((mask & 1) != 0) {
                    limit = 100;
                }

                if ((mask & 2) != 0) {
                    lastPage = null;
                }

                return service.getSubscribeUsers(limit, lastPage);
            }
        }

        /**
         * Same bit layout, but returns Single instead of Call.
         */
        public static Single getSubscribeUsersRxWithDefaults(TruenessService service, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSubscribeUsersRx");
            } else {
                if ((mask & 1) != 0) {
                    limit = 100;
                }

                if ((mask & 2) != 0) {
                    lastPage = null;
                }

                return service.getSubscribeUsersRx(limit, lastPage);
            }
        }

        /**
         * Uses the same layout, 1 for limit and 2 for lastPage. A mask of 0 forwards both
         * arguments unchanged.
         */
        public static Call getRequestSubscribeUsersWithDefaults(TruenessService service, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRequestSubscribeUsers");
            } else {
                if ((mask & 1) != 0) {
                    limit = 100;
                }

                if ((mask & 2) != 0) {
                    lastPage = null;
                }

                return service.getRequestSubscribeUsers(limit, lastPage);
            }
        }

        /**
         * The fixed by_phone=true filter lies outside the mask, so only limit (1) and lastPage (2)
         * can take defaults.
         */
        public static Call getRequestFollowersWithDefaults(TruenessService service, int limit, Integer lastPage, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRequestFollowers");
            } else {
                if ((mask & 1) != 0) {
                    limit = 100;
                }

                if ((mask & 2) != 0) {
                    lastPage = null;
                }

                return service.getRequestFollowers(limit, lastPage);
            }
        }

        /**
         * placeId and subscriberId occupy bits 0 and 1 and have no defaults, so only bit 4 matters
         * and it sets limit to 100. Example: mask 7 still forwards the given ids, with limit 100.
         */
        public static Call getPlaceSubscriptionsWithDefaults(TruenessService service, long placeId, long subscriberId, int limit, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPlaceSubscriptions");
            } else {
                if ((mask & 4) != 0) {
                    limit = 100;
                }

                return service.getPlaceSubscriptions(placeId, subscriberId, limit);
            }
        }
    }
}
