/*
 * Calls ApiService directly and waits for each answer through Reply, whose ok() blocks until the
 * callback arrives and fails the test on an error. One test signs up by SMS code, creates a child,
 * fetches a quiz for a book and saves a result that moves the child's reading level and points.
 * Another logs in by SMS code and runs the expiry check, after which the stored user holds the
 * server's view of its subscriptions. The last checks a device. The login calls store the user in
 * SharedPrefs, which the later checks read.
 */
package com.quasadex.Bookshelf;

import com.quasadex.Bookshelf.models.Assessment;
import com.quasadex.Bookshelf.models.AssessmentResult;
import com.quasadex.Bookshelf.models.AssessmentResultResponse;
import com.quasadex.Bookshelf.models.BindMobile;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.ExpiredModel;
import com.quasadex.Bookshelf.models.Gender;
import com.quasadex.Bookshelf.models.ReadLevelMethodology;
import com.quasadex.Bookshelf.models.SubscriptionModel;
import com.quasadex.Bookshelf.models.UserModel;
import com.quasadex.Bookshelf.models.VerCode;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;
import com.quasadex.stub.ServerStub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's ApiService against the stand-in server, where no job test takes the same path: the quiz result on the
 * child, the expiry check that replaces the stored user's subscriptions, and the device check.
 */
public class ServerApiTest extends AppTestBase {

    /**
     * Password for the accounts created by signUp.
     */
    private static final String PASSWORD = "pw1234";

    @Test
    public void aQuizResultRaisesTheChildsReadingLevel() throws Exception {
        // A new account is signed up and logged in first, and the child calls below run under it.
        signUp();
        ChildModel child = new ChildModel("Bo", "avatar_boy_1", new Date(1546300800000L), Gender.MALE, "",
                new ArrayList<>(Arrays.asList(11, 31)));
        child.setReadLevelMethodology(ReadLevelMethodology.AGE);
        Reply<ChildModel> created = new Reply<>();
        ApiService.createChild(child, created);
        String id = created.ok().getId();
        // The birthday comes back from the server unchanged.
        assertEquals(child.getBirthday(), created.ok().getBirthday());

        Reply<Assessment> quiz = new Reply<>();
        // The quiz for book 101 in EN: two questions, the second of type "multiple".
        ApiService.getAssessment(101, "EN", quiz);
        Assessment assessment = quiz.ok();
        assertEquals(2, assessment.getQuestions().size());
        assertEquals("multiple", assessment.getQuestions().get(1).getType());
        assertEquals("Red", assessment.getQuestions().get(0).getAnswers().get(0).getAnswerText());
        assertEquals("1", assessment.getQuestions().get(0).getAnswers().get(0).getPoints());
        Reply<AssessmentResultResponse> saved = new Reply<>();
        // Saves a result for this quiz and the new child.
        ApiService.saveAssessmentResult(new AssessmentResult(assessment.getId(), id, 2, 1, 3, 2), saved);
        assertEquals(0.0, saved.ok().getOldReadingLevel(), 0);
        // The level moves from 0 to 2.
        assertEquals(2.0, saved.ok().getNewReadingLevel(), 0);

        Reply<ArrayList<ChildModel>> children = new Reply<>();
        ApiService.getChildren(children);
        assertEquals(id, children.ok().get(0).getId());
        // The child's points now show 2.
        assertEquals(2, children.ok().get(0).getPoints());
    }

    @Test
    public void expiryCheckKeepsTheServersSubscriptions() throws Exception {
        Reply<ExpiredModel> free = new Reply<>();
        // Without a logged-in user, book 101 with first argument 1 is not expired.
        ApiService.isExpired(1, 101, "EN", false, false, free);
        assertFalse(free.ok().isExpired());

        smsLogIn("13800138000"); // a Chinese subscription for a year
        Reply<ExpiredModel> cn = new Reply<>();
        ApiService.isExpired(0, 103, "CN", false, false, cn);
        assertFalse(cn.ok().isExpired());
        // After the check the stored cn subscription is Active, so book 103 may be read.
        assertEquals("Active", subscription(SharedPrefs.getLocalUser(), "cn").getState());
        assertTrue(Methods.checkIfCanRead(0, 103, SharedPrefs.getLocalUser()));

        // Removes the first user so the second login stores its own.
        SharedPrefs.removeLocalUser();
        smsLogIn("13900139000"); // an English subscription that lapsed a month ago
        Reply<ExpiredModel> en = new Reply<>();
        ApiService.isExpired(0, 103, "EN", false, false, en);
        // The check reports expiry, and the stored en subscription is now Expired, with its date
        // in the past.
        assertTrue(en.ok().isExpired());
        SubscriptionModel lapsed = subscription(SharedPrefs.getLocalUser(), "en");
        assertEquals("Expired", lapsed.getState());
        assertTrue(lapsed.getExpiryDate().before(new Date()));
        assertFalse(Methods.checkIfCanRead(0, 103, SharedPrefs.getLocalUser()));
    }

    @Test
    public void aDeviceTheServerAcceptsIsChecked() throws Exception {
        Reply<Void> checked = new Reply<>();
        ApiService.checkDevices("13800138000", "mobile", "device-1", "Pixel", checked);
        // Only success matters; ok() fails the test on a failure.
        checked.ok();
    }

    /** Asks the server to send an SMS code and reads it as the phone would. */
    private static String smsCode(String mobile) throws Exception {
        Reply<VerCode> sent = new Reply<>();
        // The server must answer 200 before a code can be read.
        ApiService.obtainCode(mobile, sent);
        assertEquals(200, sent.ok().getCode());
        // ServerStub hands back the code it sent to this number, as the phone would receive it.
        return ServerStub.lastSmsCode(mobile);
    }

    /** Registers a new number and logs it in, as the sign-up screen does; the app keeps the user. */
    private static String signUp() throws Exception {
        String mobile = newMobile();
        Reply<BindMobile> registered = new Reply<>();
        // Registers with the SMS code; a reply code of 200 means the account exists.
        ApiService.register(mobile, PASSWORD, smsCode(mobile), false, false, registered);
        assertEquals(200, registered.ok().getCode());
        Reply<UserModel> loggedIn = new Reply<>();
        // The login stores the user in SharedPrefs for later calls.
        ApiService.moblieLogin(mobile, PASSWORD, false, false, loggedIn);
        loggedIn.ok();
        return mobile;
    }

    private static void smsLogIn(String mobile) throws Exception {
        Reply<UserModel> loggedIn = new Reply<>();
        // Logs in with a fresh SMS code instead of a password.
        ApiService.codeLogin(mobile, smsCode(mobile), false, false, loggedIn);
        loggedIn.ok();
    }

    private static SubscriptionModel subscription(UserModel user, String language) {
        for (SubscriptionModel subscription : user.getSubscriptions()) {
            if (language.equals(subscription.getLanguage())) {
                return subscription;
            }
        }
        throw new AssertionError("no " + language + " subscription");
    }

    /** What a call hands its callback. */
    private static class Reply<T> implements DataCallback<T> {
        private T value;
        private Throwable error;
        private int state;

        @Override
        public void success(T model) {
            value = model;
            state = 1;
        }

        @Override
        public void failure(Throwable e) {
            error = e;
            state = 2;
        }

        /**
         * Waits for a callback, then returns the value, which may be null, or throws an
         * AssertionError whose cause is the error.
         */
        T ok() throws Exception {
            await();
            if (state != 1) {
                throw new AssertionError("failed: " + error, error);
            }
            return value;
        }

        /**
         * Polls with waitFor until either callback has set the state.
         */
        private void await() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return state != 0;
                }
            });
        }
    }
}
