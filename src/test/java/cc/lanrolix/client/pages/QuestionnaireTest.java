/*
 * Tests the questionnaire screen against the test server: the page it loads, the answers posted
 * through the activity's encodeParams, and how finishSubmit acts on the server's status. A @Before
 * step seeds one questionnaire mission row in the Room database, worth 300 NU with one use left.
 * left reads that row back, so the reward dialog and the decrement can be checked. Database calls
 * run on a single-thread executor, off the main thread. await polls for work the activity does on
 * background threads.
 */
package cc.lanrolix.client.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.QuestionnaireActivity;
import cc.lanrolix.client.data.source.MissionEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.FeedbackQuestionnaireApi;
import stubs.server.StubServer;

/**
 * The questionnaire the older Home's ConnectFragment opens (QuestionnaireActivity.start(home,
 * "page_home")): its page, its answers, and the reward of the Room mission row.
 */
public class QuestionnaireTest extends OlderPageTestBase {
    /**
     * One worker thread for Room calls, shut down after each test.
     */
    private final ExecutorService disk = Executors.newSingleThreadExecutor();

    /**
     * Blocks until the work is done; a failure comes back wrapped in ExecutionException.
     */
    private <T> T io(Callable<T> work) throws Exception {
        return disk.submit(work).get();
    }

    /** The questionnaire mission as the older app keeps it: 300 NU, one left. */
    @Before
    public void questionnaireMission() throws Exception {
        MissionEntity mission = new MissionEntity();
        mission.setType(MissionEntity.TYPE_QUESTIONNAIRE);
        mission.setRepeat(MissionEntity.REPEAT_ONCE);
        mission.setLeft(1);
        mission.setRewardNU(300);
        // Inserted before each test; the getByType read in left expects this row to exist.
        io(() -> AppDataBase.getInstance().missionDao().add(List.of(mission)));
    }

    @After
    public void stopDisk() {
        disk.shutdown();
    }

    private QuestionnaireActivity questionnaire() {
        QuestionnaireActivity.start(home(), "page_home");
        return next(QuestionnaireActivity.class);
    }

    private static WebView web(QuestionnaireActivity questionnaire) {
        // The WebView is taken as the first child of the content view, so the layout must keep it
        // there.
        return (WebView) ((ViewGroup) questionnaire.findViewById(R.id.content)).getChildAt(0);
    }

    /**
     * Builds {"questionList":[{"id":"often","answer":...}, ...]}; a null recommend leaves that
     * question out, which the server refuses.
     */
    private static JSONObject answers(String often, String recommend) throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("id", "often").put("answer", often));
        if (recommend != null) list.put(new JSONObject().put("id", "recommend").put("answer", recommend));
        return new JSONObject().put("questionList", list);
    }

    @Test
    public void theQuestionnaireShowsItsPageSendsTheAnswersAndShowsTheReward() throws Exception {
        QuestionnaireActivity questionnaire = questionnaire();
        String url = shadowOf(web(questionnaire)).getLastLoadedUrl();
        assertEquals(StubServer.url() + "/questionnaire/questionnaire.html?versionName=1.6.46", url);
        String page = get(url);
        // The page text is the assertion message, so a failure shows what was served.
        assertTrue(page, page.contains("How often do you use the VPN?") && page.contains("value=\"Every day\""));

        JSONObject answer = post("/questionnaire/submit", questionnaire.encodeParams(answers("Every day", "Yes").toString()));
        assertEquals("success", answer.getString("status"));
        assertEquals("{\"often\":\"Every day\",\"recommend\":\"Yes\"}",
                FeedbackQuestionnaireApi.answers().get(0).getJSONObject("answers").toString());

        questionnaire.finishSubmit(answer.getString("status"));
        // The dialog appears after background work, so the test polls until an AlertDialog is the
        // latest dialog and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(reward);
        assertEquals("Thank you!", shown.getTitle().toString());
        // 300 is the rewardNU of the seeded mission row.
        assertEquals("Your reward for the questionnaire: 300 NU.", shown.getMessage().toString());
        // The decrement of left is written off the main thread and may land after the dialog
        // appears.
        await(() -> left() == 0);

        reward.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button both closes the dialog and finishes the screen.
        assertFalse(reward.isShowing());
        assertTrue(questionnaire.isFinishing());
    }

    /**
     * Exceptions from the database thread become assertion failures, since an await condition
     * cannot throw checked exceptions.
     */
    private int left() {
        try {
            return io(() -> AppDataBase.getInstance().missionDao().getByType(MissionEntity.TYPE_QUESTIONNAIRE).getLeft());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aQuestionnaireTheServerRefusesGivesNoRewardAndStaysOpen() throws Exception {
        QuestionnaireActivity questionnaire = questionnaire();
        // Kept so the test can show that no new dialog appeared after a refused submit.
        Dialog before = ShadowDialog.getLatestDialog();
        JSONObject answer = post("/questionnaire/submit", questionnaire.encodeParams(answers("Every day", null).toString()));
        assertEquals("failure", answer.getString("status"));
        assertTrue(FeedbackQuestionnaireApi.answers().isEmpty());

        questionnaire.finishSubmit(answer.getString("status"));
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(questionnaire.isFinishing());
        // The mission still has its one use left.
        assertEquals(1, left());
    }

    @Test
    public void pageParamsWithoutAQuestionListEncodeToNothing() throws Exception {
        QuestionnaireActivity questionnaire = questionnaire();
        // A params object without questionList and text that is not JSON both encode to an empty
        // string.
        assertEquals("", questionnaire.encodeParams("{\"answers\":[]}"));
        assertEquals("", questionnaire.encodeParams("not json"));
        // with one, the app's own params go with the answers
        JSONObject encoded = new JSONObject(questionnaire.encodeParams(answers("Seldom", "No").toString()));
        // Decodes with the server's own decoder to check that the sent params carry the answers
        // plus the app's language, user name and token.
        JSONObject sent = new JSONObject(FeedbackQuestionnaireApi.decode(encoded.getString("key"), encoded.getString("params")));
        assertEquals(answers("Seldom", "No").getJSONArray("questionList").toString(), sent.getJSONArray("questionList").toString());
        assertEquals("en", sent.getString("language"));
        assertTrue(sent.has("userName") && sent.has("userToken"));
    }
}
