/*
 * Exercises the screens behind the home screen's side menu: the drawer and its rows, the feedback
 * form with photos, the question list, the language packs and the security step. Feedback tests go
 * through the photo grid, the permission request, PhotoPickerActivity and the server, then check
 * the toast, the progress dialog and what the server stored. pick drives the picker and hands its
 * result back to the feedback screen by hand. photo writes the PNG files the picker lists, and
 * feedback() reads the server's stored questions by reflection.
 */
package com.solbenex.intelligencecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lling.photopicker.PhotoPickerActivity;
import com.solbenex.intelligencecar.activity.MainActivity;
import com.solbenex.intelligencecar.activity.commom.CommonProblemActivity;
import com.solbenex.intelligencecar.activity.commom.FeedBackActivity;
import com.solbenex.intelligencecar.activity.commom.ProblemDetailActivity;
import com.solbenex.intelligencecar.activity.personal.LanguagePackActivity;
import com.solbenex.intelligencecar.activity.personal.SecurityVerificationActivity;
import com.solbenex.intelligencecar.activity.personal.SetPasswordActivity;
import com.solbenex.intelligencecar.activity.ticket.MyTicketActivity;
import com.solbenex.intelligencecar.activity.ticket.ReleaseCarpoolActivity;
import com.solbenex.intelligencecar.activity.wallet.MyWalletActivity;
import com.solbenex.intelligencecar.global.GlobalContacts;
import com.solbenex.intelligencecar.utils.SpUtils;
import com.solbenex.intelligencecar.widget.UpLoadProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.CarServer;

public class MenuTest extends AppTestBase {

    /**
     * The two permissions the feedback screen requests, in its order; they are compared as an
     * exact array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void theMenuButtonOpensTheDrawerAndEachRowOpensItsScreen() throws Exception {
        login("13700000001");
        MainActivity main = launch(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        click(main, R.id.ivMenu);
        // The drawer only moves when its scroll is stepped, so without slide isDrawerOpen would
        // stay false.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        int[] rows = {R.id.tvMyTicket, R.id.tvMyWallet, R.id.tvReleaseCarpool, R.id.tvCommonProblem,
                R.id.tvFeedBack, R.id.tvLanguagePack, R.id.tvSecurity};
        Class<?>[] screens = {MyTicketActivity.class, MyWalletActivity.class, ReleaseCarpoolActivity.class,
                CommonProblemActivity.class, FeedBackActivity.class, LanguagePackActivity.class, SecurityVerificationActivity.class};
        // rows[i] pairs with screens[i]; getNextStartedActivity removes the intent it returns, so
        // each pass sees only what its own click started.
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void feedbackWithAPhotoUploadsItAndPostsTheQuestionWithItsUrl() throws Exception {
        login("13700000002");
        File photo = photo("a.png");
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        GridView grid = feedback.findViewById(R.id.gv_pics);
        ((EditText) feedback.findViewById(R.id.et_memo)).setText("座椅太硬");
        // With no photo yet, cell 0 is the add cell; tapping it asks for the permissions with
        // request code 100.
        tapRow(grid, 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Robolectric doesn't call back with the result, so the test grants the permissions and
        // calls onRequestPermissionsResult itself; 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        feedback.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0});
        // With no photo in the grid the picker is allowed 6 pictures; one is ticked.
        assertEquals(6, pick(feedback, 1));
        assertEquals(2, grid.getAdapter().getCount());

        click(feedback, R.id.rlOk);
        waitFor(feedback::isFinishing);
        assertEquals("意见已反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = feedback().get(0);
        assertEquals("座椅太硬", sent.get("desc"));
        List<?> urls = (List<?>) sent.get("photos");
        // Getting the same bytes back from the URL shows the upload stored the file unchanged and
        // the question carries its address.
        assertEquals(1, urls.size());
        try (InputStream in = new URL((String) urls.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void anEmptyTextIsRefusedAndTextAlonePostsTheQuestion() throws Exception {
        login("13700000003");
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_memo)).setText("  ");
        // The text is only spaces and is refused as blank, so it is trimmed before the check.
        click(feedback, R.id.rlOk);
        assertEquals("请填写备注内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_memo)).setText("司机很准时");
        click(feedback, R.id.rlOk);
        waitForToast("意见已反馈");
        assertTrue(feedback.isFinishing());
        assertEquals(1, feedback().size());
        assertEquals("司机很准时", feedback().get(0).get("desc"));
        // Text alone still posts a photos entry, as an empty list.
        assertEquals(List.of(), feedback().get(0).get("photos"));
    }

    @Test
    public void aFailedFeedbackClosesTheProgressSaysWhyAndStaysOpen() throws Exception {
        // A token the server rejects, saved without logging in; each call then fails with the
        // account message.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", "unknown");
        photo("b.png");
        // Granting up front lets tapping the add cell open the picker straight away, with no
        // permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_memo)).setText("空调太冷");
        click(feedback, R.id.rlOk);                    // the question alone is refused
        assertFailed(feedback, "账号异常,请注销后重新登录");
        // With a photo the screen uploads it first, so this second click checks the refusal of the
        // upload.
        addPhoto(feedback);
        click(feedback, R.id.rlOk);                    // the upload is refused
        assertFailed(feedback, "账号异常,请注销后重新登录");

        login("13700000004");
        FeedBackActivity withPhoto = launch(FeedBackActivity.class);
        ((EditText) withPhoto.findViewById(R.id.et_memo)).setText("空调太冷");
        addPhoto(withPhoto);
        synchronized (server) {                        // the server answers once the screen is idle
            click(withPhoto, R.id.rlOk);
        }
        waitForAnswer();                               // the upload is answered, then the server is gone
        // Stopping now leaves the question that follows the upload with nothing to connect to.
        server.stop();
        server = null;
        assertFailed(withPhoto, "网络异常,请稍后再试");   // the question after the upload fails
        // Retrying on the same screen shows the photo stayed in the grid after the failure, so the
        // upload is tried again.
        click(withPhoto, R.id.rlOk);                   // the upload fails
        assertFailed(withPhoto, "网络异常,请稍后再试");
        FeedBackActivity textAlone = launch(FeedBackActivity.class);
        ((EditText) textAlone.findViewById(R.id.et_memo)).setText("空调太冷");
        click(textAlone, R.id.rlOk);                   // the question alone fails
        assertFailed(textAlone, "网络异常,请稍后再试");
    }

    @Test
    public void refusedPermissionsOpenNoPickerAndTheGridHoldsSixPhotosADeleteMarkRemovesOne() throws Exception {
        FeedBackActivity feedback = launch(FeedBackActivity.class);
        GridView grid = feedback.findViewById(R.id.gv_pics);
        tapRow(grid, 0);
        // Drops anything started so far, so the null check below covers only what follows the
        // refusal.
        shadowOf(feedback).clearNextStartedActivities();
        // One denied permission out of two is enough for the refusal toast.
        feedback.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED});
        assertEquals("用户拒绝的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        for (int i = 0; i < 6; i++) {
            photo(i + ".png");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        tapRow(grid, 0);
        pick(feedback, 6);
        // Six cells with item 5 not null: all six are photos, and the full grid shows no add cell.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getItem(5) != null);
        Object second = grid.getAdapter().getItem(1);
        // Child views exist only after layout, so this waits for all six cells before clicking
        // one's delete mark.
        waitFor(() -> grid.getChildCount() == 6);
        click(grid.getChildAt(0), R.id.ivDelete);
        // Deleting cell 0 moves the rest up (old item 1 becomes item 0), and the count stays 6
        // because the last cell turns back into the add cell, whose item is null.
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(second, grid.getAdapter().getItem(0));
        assertNull(grid.getAdapter().getItem(5));
        tapRow(grid, 5);
        // The add cell now opens the picker with max_num 1, that is 6 minus the 5 photos left.
        assertEquals(1, pick(feedback, 0));
    }

    @Test
    public void theQuestionsListTheServersAndATapShowsThatQuestionsPage() throws Exception {
        login("13700000005");
        CommonProblemActivity problems = launch(CommonProblemActivity.class);
        ListView list = problems.findViewById(R.id.lvList);
        // Row 1 is the second question, and its page is loaded by id 2.
        tapRow(list, 1);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("如何退票？", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
        ProblemDetailActivity detail = next(problems, ProblemDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(GlobalContacts.SERVER_URL + "/faq/details?id=2", url);
        // Fetching the loaded address shows the server serves that question's page, headed by its
        // title.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>如何退票？</h2>"));
        }
    }

    @Test
    public void tappingALanguagePackMarksItChosenAndTheOtherNot() {
        LanguagePackActivity pack = launch(LanguagePackActivity.class);
        assertChosen(pack, true);
        click(pack, R.id.rlBaDao);
        assertChosen(pack, false);
        click(pack, R.id.rlQingXin);
        assertChosen(pack, true);
    }

    @Test
    public void securityNextOpensSetPasswordAndBackCloses() {
        SecurityVerificationActivity security = launch(SecurityVerificationActivity.class);
        click(security, R.id.btnNext);
        SetPasswordActivity password = next(security, SetPasswordActivity.class);
        assertEquals("设置密码", text(password, R.id.tvTitle));
        // Opening SetPasswordActivity leaves the security screen open; only its back button
        // finishes it.
        assertFalse(security.isFinishing());
        click(security, R.id.ivBack);
        assertTrue(security.isFinishing());
    }

    /** Which pack shows the chosen mark; the other shows the not-chosen one. */
    private static void assertChosen(Activity pack, boolean qingXin) {
        // The first two marks show when QingXin is chosen, the last two when BaDao is.
        int[] marks = {R.id.ivQingXinSelected, R.id.ivBaDaoUnSelected, R.id.ivQingXinUnSelected, R.id.ivBaDaoSelected};
        for (int i = 0; i < 4; i++) {
            // i < 2 == qingXin reads as (i < 2) == qingXin: with qingXin false, mark 0 gives true
            // == false, so GONE, and mark 3 gives false == false, so VISIBLE.
            assertEquals(i < 2 == qingXin ? View.VISIBLE : View.GONE, pack.findViewById(marks[i]).getVisibility());
        }
    }

    /** In the photo picker that the screen opened, ticks the first n pictures and hands them back; gives its max_num. */
    private static int pick(FeedBackActivity feedback, int n) throws Exception {
        PhotoPickerActivity picker = next(feedback, PhotoPickerActivity.class);
        for (int i = 0; i < n; i++) {
            tapRow((ListView) picker.findViewById(android.R.id.list), i);
        }
        // button1 confirms the ticked pictures and leaves the picker's result code and intent set.
        click(picker, android.R.id.button1);
        // Robolectric doesn't deliver results between activities, so the picker's result goes to
        // the feedback screen by hand, paired with the intent that started the picker so its
        // request code matches.
        shadowOf(feedback).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // max_num is the limit the feedback screen put on the intent when it opened the picker; 0
        // if absent.
        return picker.getIntent().getIntExtra("max_num", 0);
    }

    /** Adds the first picture through the grid's add cell (permissions granted). */
    private static void addPhoto(FeedBackActivity feedback) throws Exception {
        tapRow((GridView) feedback.findViewById(R.id.gv_pics), 0);
        pick(feedback, 1);
    }

    /** The toast says why, the progress dialog is gone and the screen stays open. */
    private static void assertFailed(FeedBackActivity feedback, String toast) throws Exception {
        waitForToast(toast);
        // Idling the main looper lets the dialog's dismissal run before its fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(feedback.getSupportFragmentManager().findFragmentByTag(UpLoadProgressDialog.TAG));
        assertFalse(feedback.isFinishing());
        // Clears the recorded toasts, so a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

    /** Runs the drawer's slide frame by frame, as drawing the screen would. */
    private static void slide(DrawerLayout drawer) {
        // 50 frames of 20 ms make one second of looper time; each frame runs what is due, then
        // steps the drawer's scroll.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static File photo(String name) throws Exception {
        // The public Pictures directory, where the picker finds pictures; mkdirs because it may
        // not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The feedback the server keeps. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> feedback() throws Exception {
        // feedback is a private field of CarServer, so it is read by reflection.
        Field field = CarServer.class.getDeclaredField("feedback");
        field.setAccessible(true);
        // Copied while holding the server's monitor, so the caller's list doesn't change as the
        // server adds entries.
        synchronized (server) {
            return new ArrayList<>((List<Map<String, Object>>) field.get(server));
        }
    }
}
