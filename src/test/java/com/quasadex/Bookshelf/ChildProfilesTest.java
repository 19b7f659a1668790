/*
 * Robolectric tests that drive the child-profile panel of the bookshelf screen through its views,
 * as a user would, then check both the server's list of children and what the screen shows. Each
 * test logs in with either a fresh account or an existing one whose data already holds a child,
 * starts the activity, and opens the panel from the avatar. The panel is only used once its
 * current pager page exists. The private helpers locate the showing dialog fragment or the current
 * child page by walking fragment managers. Results that arrive through callbacks are awaited by
 * polling a condition, and the main looper is idled after steps that post work.
 */
package com.quasadex.Bookshelf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quasadex.Bookshelf.activities.GridViewActivity;
import com.quasadex.Bookshelf.fragments.ChildFragment;
import com.quasadex.Bookshelf.fragments.SwitchAccountFragment;
import com.quasadex.Bookshelf.models.ChildModel;
import com.quasadex.Bookshelf.models.Filters;
import com.quasadex.Bookshelf.models.Gender;
import com.quasadex.Bookshelf.services.ApiService;
import com.quasadex.Bookshelf.services.DataCallback;
import com.quasadex.Bookshelf.utils.Methods;
import com.quasadex.Bookshelf.utils.SharedPrefs;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The children of a logged-in user, opened from the avatar: add, edit, delete, switch and choose an avatar.
 */
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChildProfilesTest extends AppTestBase {

    @Test
    public void addChildThroughTheRegistrationForm() throws Exception {
        // A fresh account starts with no children, so the panel's first page is the add-child page
        // and its avatar opens the registration form.
        logInDirectly(newAccount("pw1234"), "pw1234");
        GridViewActivity shelf = startApp();
        SwitchAccountFragment panel = openPanel(shelf);
        tap(page(panel).findViewById(R.id.avatar_image_view));
        View form = shelf.getChildRegistrationFragment().getView();
        ((EditText) form.findViewById(R.id.name_edit_text)).setText("Bo");
        tap(form.findViewById(R.id.boy_text_view));
        // With boy selected, the third avatar is expected to be stored as "avatar_boy_3".
        tap(form.findViewById(R.id.avatar_three_image_view));
        pickBirthday(shelf, form, 2018);
        GridView categories = (GridView) form.findViewById(R.id.filters_grid_view);
        // Item 1 is clicked, not item 0, so the stored preference can be told apart from a default
        // first choice; its id is read back from the adapter for the assertion below.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        int category = ((Filters) categories.getAdapter().getItem(1)).getId();
        // Pausing and resuming before submitting checks that the entered name, gender, avatar,
        // birthday and category survive the round trip.
        leaveAndComeBack(shelf);
        tap(form.findViewById(R.id.done_button));
        // After a successful submit the form asks whether to add another child; the negative
        // button declines, which should close the form.
        final DialogFragment another = dialog(shelf);
        ((AlertDialog) another.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !another.isAdded();
            }
        });

        ChildModel bo = children().get(0);
        assertEquals("Bo", bo.getName());
        assertEquals(Gender.MALE, bo.getGender());
        assertEquals("avatar_boy_3", bo.getAvatar());
        assertEquals(2018, year(bo));
        // The preference list prints as "[id]" and must hold exactly the one category clicked
        // above.
        assertEquals("[" + category + "]", bo.getCategoriesPreference().toString());
        assertFalse(shelf.getChildRegistrationFragment().isAdded());
        assertEquals("Bo", name(panel));
    }

    @Test
    public void editChildSavesTheNewValues() throws Exception {
        logInDirectly(newAccount("pw1234"), "pw1234");
        // The child is created directly on the server before the app starts, so the panel lists it
        // on its first page.
        addChild("Cy");
        GridViewActivity shelf = startApp();
        SwitchAccountFragment panel = openPanel(shelf);
        assertEquals("Cy", name(panel));
        tap(panel.getEditProfileButton());
        final Fragment editor = shelf.getSupportFragmentManager().findFragmentById(R.id.fragment_container_edit_child_fragment);
        EditText name = (EditText) editor.getView().findViewById(R.id.name_edit_text);
        assertEquals("Cy", name.getText().toString());
        name.setText("Cyd");
        // addChild stored "avatar_girl_2", and the assertion below expects "avatar_boy_1", so
        // switching gender is expected to reset the avatar to the first one of the new gender.
        tap(editor.getView().findViewById(R.id.boy_text_view));
        pickBirthday(shelf, editor.getView(), 2017);
        leaveAndComeBack(shelf);
        tap(editor.getView().findViewById(R.id.done_button));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !editor.isAdded();
            }
        });

        ChildModel cyd = children().get(0);
        assertEquals("Cyd", cyd.getName());
        assertEquals(Gender.MALE, cyd.getGender());
        assertEquals("avatar_boy_1", cyd.getAvatar());
        assertEquals(2017, year(cyd));
        assertEquals("Cyd", name(panel));
    }

    @Test
    public void failedEditKeepsTheEditorAndItsEdits() throws Exception {
        logInDirectly(newAccount("pw1234"), "pw1234");
        addChild("Fay");
        GridViewActivity shelf = startApp();
        tap(openPanel(shelf).getEditProfileButton());
        final Fragment editor = shelf.getSupportFragmentManager().findFragmentById(R.id.fragment_container_edit_child_fragment);
        EditText name = (EditText) editor.getView().findViewById(R.id.name_edit_text);
        name.setText("Faye");
        // Deleting the child behind the editor's back makes the later update fail; no callback is
        // passed because the wait below polls the server list instead.
        ApiService.deleteChild(children().get(0).getId(), null); // removed meanwhile, so the update fails
        waitFor(() -> children().isEmpty());
        // Resetting the toast shadow makes the latest toast null, so the wait ends either on a new
        // error toast or on the editor closing, and the asserts tell which happened.
        ShadowToast.reset();
        tap(editor.getView().findViewById(R.id.done_button));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !editor.isAdded());

        assertTrue(editor.isAdded());
        assertEquals("Faye", name.getText().toString());
    }

    @Test
    public void deleteChildAfterConfirming() throws Exception {
        logInDirectly(newAccount("pw1234"), "pw1234");
        addChild("Di");
        GridViewActivity shelf = startApp();
        final SwitchAccountFragment panel = openPanel(shelf);
        // The close icon on the child page asks for confirmation before deleting.
        tap(page(panel).findViewById(R.id.close_image_view));
        ((AlertDialog) dialog(shelf).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After the deletion, only one page remains, which the last assertion expects to
                // be the add-another-child page.
                return pager(panel).getAdapter().getCount() == 1;
            }
        });

        assertEquals(0, children().size());
        assertEquals(shelf.getString(R.string.child_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(shelf.getString(R.string.add_another_child), name(panel));
    }

    @Test
    public void switchMakesTheChildCurrent() throws Exception {
        // This existing account already has a child, which the assertions expect to be named "Ann"
        // with id "c1" and avatar "avatar_girl_1".
        logInDirectly("13800138000", "pass1234");
        GridViewActivity shelf = startApp();
        View recommended = shelf.findViewById(R.id.recommended_text_view);
        // Before any child is chosen, the recommended label is expected to be hidden.
        assertTrue(recommended.getVisibility() != View.VISIBLE);
        SwitchAccountFragment panel = openPanel(shelf);
        assertEquals("Ann", name(panel));
        tap(panel.getSelectButton());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPrefs.getLocalChild() != null;
            }
        });

        assertEquals("c1", SharedPrefs.getLocalChild().getId());
        assertTrue(shows(shelf, "avatar_girl_1"));
        assertEquals(View.VISIBLE, recommended.getVisibility());
        assertFalse(panel.isAdded());
    }

    @Test
    public void chosenAvatarGoesToTheSelectedChild() throws Exception {
        logInDirectly("13800138000", "pass1234");
        GridViewActivity shelf = startApp();
        final SwitchAccountFragment panel = openPanel(shelf);
        tap(page(panel).findViewById(R.id.avatar_image_view));
        final Fragment avatars = shelf.getSupportFragmentManager().findFragmentById(R.id.fragment_container_select_avatar);
        GridView grid = (GridView) avatars.getView().findViewById(R.id.grid_view);
        // Grid item 1 is expected to be "avatar_boy_2"; choosing it should close the avatar picker
        // and change the child shown on the current page.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !avatars.isAdded();
            }
        });
        // The avatar only reaches the local child once that child is selected, which also closes
        // the panel.
        tap(panel.getSelectButton());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !panel.isAdded();
            }
        });

        assertEquals("avatar_boy_2", SharedPrefs.getLocalChild().getAvatar());
        assertTrue(shows(shelf, "avatar_boy_2"));
    }

    @Test
    public void registrationNeedsNameAndBirthday() throws Exception {
        logInDirectly(newAccount("pw1234"), "pw1234");
        GridViewActivity shelf = startApp();
        SwitchAccountFragment panel = openPanel(shelf);
        tap(page(panel).findViewById(R.id.avatar_image_view));
        View form = shelf.getChildRegistrationFragment().getView();
        GridView categories = (GridView) form.findViewById(R.id.filters_grid_view);
        // This first click selects category 0 so that only the name and birthday are missing at
        // the next two submits.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        tap(form.findViewById(R.id.done_button));
        assertEquals(shelf.getString(R.string.please_type_name), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.name_edit_text)).setText("Eve");
        tap(form.findViewById(R.id.done_button));
        assertEquals(shelf.getString(R.string.please_select_birthday), ShadowToast.getTextOfLatestToast());

        pickBirthday(shelf, form, 2019);
        // Clicking the same category again is expected to clear it, so this submit fails on the
        // missing category and must neither show the another-child dialog nor create a child.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        tap(form.findViewById(R.id.done_button));
        assertEquals(shelf.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
        assertNull(dialogOrNull(shelf));
        assertEquals(0, children().size());

        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        View done = form.findViewById(R.id.done_button);
        tap(done);
        ((AlertDialog) dialog(shelf).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // another child
        shadowOf(getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.name_edit_text)).setText("Flo");
        tap(done);
        assertEquals(shelf.getString(R.string.please_select_birthday), ShadowToast.getTextOfLatestToast());

        pickBirthday(shelf, form, 2020);
        // The click is delivered as a raw down and up touch pair at point (1, 1) sharing one
        // timestamp, immediately followed by destroying the activity.
        long t = SystemClock.uptimeMillis();
        done.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shelf); // the user leaves before the server answers
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(shelf);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(shelf);
        // Both children must still reach the server, even though the activity was destroyed before
        // the second request could answer.
        waitFor(() -> children().size() == 2);
    }

    private static void addChild(String name) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the polling condition
        // can read.
        final boolean[] done = {false};
        // The child is a girl born today with avatar "avatar_girl_2" and no category preferences.
        ChildModel child = new ChildModel(name, "avatar_girl_2", new Date(), Gender.FEMALE, "", new ArrayList<Integer>());
        ApiService.createChild(child, new DataCallback<ChildModel>() {
            public void success(@Nullable ChildModel result) {
                done[0] = true;
            }

            // Failure leaves the flag false, so the wait below is not ended by an error.
            public void failure(Throwable e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** The children on the server, as its reply lists them. */

    /** Taps the avatar as a logged-in user, and waits for the children to be listed. */
    private static SwitchAccountFragment openPanel(GridViewActivity shelf) throws Exception {
        tap(shelf.findViewById(R.id.avatar));
        final SwitchAccountFragment panel = shelf.getSwitchAccountFragment();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting until the current page exists keeps later page and name calls from
                // reading a null view.
                return panel.isAdded() && pager(panel).getAdapter() != null && page(panel) != null;
            }
        });
        return panel;
    }

    /** The app goes to the background and comes back. */
    private static void leaveAndComeBack(GridViewActivity shelf) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(shelf);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shelf);
        // Idling runs whatever the pause and resume posted to the main looper before the test
        // continues.
        shadowOf(getMainLooper()).idle();
    }

    private static void pickBirthday(GridViewActivity shelf, View form, int year) throws Exception {
        tap(form.findViewById(R.id.select_birthday));
        DatePickerDialog picker = (DatePickerDialog) dialog(shelf).getDialog();
        // DatePicker months are zero-based, so 2 is March; the chosen date is always 14 March of
        // the given year.
        picker.updateDate(year, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date callback and dialog dismissal finish before the form is read or
        // submitted.
        shadowOf(getMainLooper()).idle();
    }

    private static DialogFragment dialog(final GridViewActivity shelf) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogOrNull(shelf) != null;
            }
        });
        // The lookup is repeated after the wait, so the result is whichever dialog is showing at
        // that moment.
        return dialogOrNull(shelf);
    }

    private static DialogFragment dialogOrNull(GridViewActivity shelf) {
        for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
            // A dialog fragment counts only while it is added and its dialog is actually showing,
            // so dismissed dialogs still held by the fragment manager are skipped.
            if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static ViewPager pager(SwitchAccountFragment panel) {
        return (ViewPager) panel.getView().findViewById(R.id.pager_children);
    }

    /** The view of the child page the pager shows. */
    private static View page(SwitchAccountFragment panel) {
        for (Fragment f : panel.getChildFragmentManager().getFragments()) {
            if (f instanceof ChildFragment && f.getView() != null
                    && f.getArguments().getInt("page") == pager(panel).getCurrentItem()) {
                return f.getView();
            }
        }
        return null;
    }

    private static String name(SwitchAccountFragment panel) {
        return ((TextView) page(panel).findViewById(R.id.name_text_view)).getText().toString();
    }

    private static boolean shows(GridViewActivity shelf, String avatar) {
        ImageView view = (ImageView) shelf.findViewById(R.id.avatar);
        // The displayed bitmap is compared pixel by pixel against the avatar bitmap built for the
        // given name.
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(Methods.getAvatarBitmap(shelf, avatar));
    }

    private static int year(ChildModel child) {
        // The year is read in the default time zone, the same one the calendar uses when the
        // birthday is set.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(child.getBirthday());
        return calendar.get(Calendar.YEAR);
    }
}
