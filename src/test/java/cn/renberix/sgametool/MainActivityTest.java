/*
 * Robolectric tests of the main screen against a real prefs file at its on-device path on the host
 * disk. Before each test, the stub file is copied into place and then the activity is built, so
 * the start-up read sees known flags. tap clicks a view by its text and drains the looper. The
 * tests then read the rewritten file, the latest toast, the folder's POSIX mode, or the started
 * intent.
 */
package cn.renberix.sgametool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * An absolute path, so the test run needs permission to create and write this folder on the
     * host.
     */
    static final Path PREFS = Paths.get("/data/data/com.tencent.tmgp.sgame/shared_prefs/com.tencent.tmgp.sgame.v2.playerprefs.xml");

    MainActivity activity;

    @Before
    public void start() throws Exception {
        // The file must exist before buildActivity, because setup reads it and shows its flags.
        // REPLACE_EXISTING undoes what the previous test wrote.
        Files.createDirectories(PREFS.getParent());
        Files.copy(Paths.get("stubs", PREFS.getFileName().toString()), PREFS, StandardCopyOption.REPLACE_EXISTING);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Unlike Launch, this takes the first view that merely contains the word. A word with no match
     * throws IndexOutOfBoundsException.
     */
    void tap(String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the folder mode in ls form, for example "r-xr-x--x".
     */
    String folderMode() throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(PREFS.getParent()));
    }

    @Test
    public void startShowsRootAndTheFlagsOfTheFile() {
        // The stub has Vulkan on and MTR and GLES3 off, so only the Vulkan radio starts checked.
        assertEquals("⭕", text(R.id.tvRoot));
        assertEquals("❌", text(R.id.tvMTR));
        assertEquals("⭕", text(R.id.tvVulkan));
        assertEquals("❌", text(R.id.tvGLES3));
        assertTrue(((CompoundButton) activity.findViewById(R.id.rVulkan)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.rMTR)).isChecked());
    }

    @Test
    public void lockWritesTheChosenFlagsAndLocksTheFolder() throws Exception {
        // The expected values are the ones written after choosing GLES3 and then MTR. MTR gets 1,
        // which PrefsXmlEditorTest shows reads as enabled.
        tap("GLES3");
        tap("MTR");
        tap("锁定");
        String xml = new String(Files.readAllBytes(PREFS));
        assertTrue(xml.contains("\"EnableVulkan\" value=\"3\""));
        assertTrue(xml.contains("\"EnableGLES3\" value=\"2\""));
        assertTrue(xml.contains("\"EnableMTR\" value=\"1\""));
        assertEquals("锁定成功！", ShadowToast.getTextOfLatestToast());
        // Locking removes the owner and group write bits from the folder.
        assertEquals("r-xr-x--x", folderMode());
    }

    @Test
    public void aMissingFileIsReportedAndNotWritten() {
        // The activity built in start already read the file, so a new one is built to hit the
        // failed read.
        PREFS.toFile().delete();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("读取失败！", ShadowToast.getTextOfLatestToast());
        tap("锁定");
        assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        // A failed read leaves nothing to save, so lock must not create the file.
        assertFalse(PREFS.toFile().exists());
    }

    @Test
    public void unlockOpensTheFolderAgain() throws Exception {
        // Starts from the locked mode, so the test shows unlock restoring the write bits rather
        // than leaving them as they were.
        Files.setPosixFilePermissions(PREFS.getParent(), PosixFilePermissions.fromString("r-xr-x--x"));
        tap("解锁");
        assertEquals("rwxrwx--x", folderMode());
        assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipOpensTheAddressOfTheInfoLine() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The expected address is taken from the same first line of tvRenberix, so the test holds
        // whatever that text says.
        assertEquals("http://" + text(R.id.tvRenberix).split("\n")[0], intent.getDataString());
    }
}
