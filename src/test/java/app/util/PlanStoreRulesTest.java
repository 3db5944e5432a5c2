package app.util;

import static org.junit.Assert.assertEquals;

import com.tortafen.AppStart;
import com.tortafen.model.PlanSummary;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plan sync's id list: the server's plans whose detail must be fetched again. */
@RunWith(RobolectricTestRunner.class)
public class PlanStoreRulesTest {

    private static PlanSummary plan(String id, int updateTimeUtc, String rawPlanJson) {
        PlanSummary plan = new PlanSummary();
        plan.planId = id;
        plan.updateTimeUtc = updateTimeUtc;
        plan.rawPlanJson = rawPlanJson;
        return plan;
    }

    @Test
    public void aPlanNewerOnTheServerOrWithoutLocalDetailIsFetchedAgain() {
        AppStart.start();
        ArrayList<PlanSummary> server = new ArrayList<>(Arrays.asList(
                plan("newer", 200, null), plan("same", 100, null), plan("no-detail", 100, null), plan("not-local", 100, null)));
        ArrayList<PlanSummary> local = new ArrayList<>(Arrays.asList(
                plan("newer", 100, "{}"), plan("same", 100, "{}"), plan("no-detail", 100, "")));

        assertEquals("newer,no-detail,not-local,", PlanStore.buildIdList(RuntimeEnvironment.getApplication(), server, local));
    }
}
