package network;

import android.content.Context;

import api.model.ApiResponse;
import api.model.PushLogRequest;
import api.model.TokenRequest;

/**
 * The push service calls: token registration and the push receive and click logs, posted through
 * WebService. A failed call gives a response with status 0.
 */
public abstract class ApiClient {

    /**
     * isNew is true when no earlier token is replaced; a replacement goes to Push/Token/Update.
     */
    public static ApiResponse postToken(Context context, TokenRequest request, boolean isNew) {
        request.setPath(isNew ? "Push/Token" : "Push/Token/Update");
        return new ApiResponse(WebService.callApi(request));
    }

    public static ApiResponse postPushClick(Context context, PushLogRequest request) {
        request.setPath("Push/Click");
        return new ApiResponse(WebService.callApi(request));
    }

    public static ApiResponse postPushReceive(Context context, PushLogRequest request) {
        request.setPath("Push/Receive");
        return new ApiResponse(WebService.callApi(request));
    }
}
