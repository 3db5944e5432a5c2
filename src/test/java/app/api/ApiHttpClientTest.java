package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.json.request.PlanRequest;

import com.tortafen.model.ApiResult;
import com.tortafen.model.Attraction;
import com.tortafen.model.PlanListResult;
import com.tortafen.model.UploadPlanResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;

/**
 * The plan upload job over HTTP against the stand-in backend (stubs/server): the device signs in
 * with GetPass, uploads a plan with the code it got, and finds the plan in its plan list.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiHttpClientTest {

    private Process server;
    private String base;

    @Before
    public void startServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The server prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = "http://127.0.0.1:" + port + "/api/cht/";
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void aPlanUploadedAfterSigningInComesBackInThePlanList() throws Exception {
        String pass = ApiHttpClient.postBody(new ApiRequest("GetPass", base),
                PassRequestBuilder.buildDeviceBody(null, "device-1", 3));
        ApiResult auth = new ApiResult(pass);
        assertTrue(auth.isSuccess());

        ArrayList<Attraction> stops = new ArrayList<>();
        stops.add(new Attraction("Harbour", 120265000, 22627300, "", "3 Harbour Rd", 1, 1, "", "UK0004"));
        PlanRequest upload = new PlanRequest("", 2, new String[]{"", "Weekend", "", "1", "1"}, stops);
        upload.setInputCode(auth.getCode());
        ApiRequest uploadCall = new ApiRequest("UploadPlan", base);
        uploadCall.setToken(upload.buildJson());
        UploadPlanResult uploaded = new UploadPlanResult(ApiHttpClient.postRequest(uploadCall, 5000));
        assertTrue(uploaded.isSuccess());

        PlanRequest list = new PlanRequest("", 0, new String[0]);
        list.setInputCode(auth.getCode());
        ApiRequest listCall = new ApiRequest("GetPlanList", base);
        listCall.setToken(list.buildJson());
        PlanListResult plans = new PlanListResult(ApiHttpClient.postRequest(listCall, 5000));

        assertEquals(1, plans.getPlans().size());
        JSONObject plan = (JSONObject) plans.getPlans().get(0);
        assertEquals(uploaded.getPlanId(), plan.getString("planid"));
        assertEquals("Weekend", plan.getString("name"));
    }
}
