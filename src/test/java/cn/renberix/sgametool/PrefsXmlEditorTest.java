/*
 * Checks PrefsXmlEditor on the stub file. It reads a flag as an int and as a boolean, and confirms
 * that setting a flag rewrites only that one value. A flag missing from the text reads as off and
 * is not added on write. It also checks that runSuCommand reports whether the shell exited with
 * status 0.
 */
package cn.renberix.sgametool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class PrefsXmlEditorTest {

    @Test
    public void readsAndWritesOneDigitPerFlagAndTellsTheShellsExit() throws Exception {
        // A relative path, so the test must run from the module folder that holds stubs.
        String stub = new String(Files.readAllBytes(Paths.get("stubs/com.tencent.tmgp.sgame.v2.playerprefs.xml")));
        PrefsXmlEditor editor = new PrefsXmlEditor();
        editor.setXmlContent(stub);
        // In the stub, Vulkan's value 2 reads as enabled, while MTR's 3 and GLES3's value read as
        // disabled.
        assertEquals(2, editor.getIntAttribute("EnableVulkan"));
        assertTrue(editor.isVulkanEnabled());
        assertFalse(editor.isMtrEnabled());
        assertFalse(editor.isGles3Enabled());

        editor.setIntAttribute("EnableMTR", 1);
        assertTrue(editor.isMtrEnabled());
        // Everything but the one value must stay byte-identical to the stub.
        assertEquals(stub.replace("\"EnableMTR\" value=\"3\"", "\"EnableMTR\" value=\"1\""), editor.getXmlContent());

        // Renaming the attribute leaves the text with no EnableMTR at all.
        String noMtr = stub.replace("EnableMTR", "Other");
        editor.setXmlContent(noMtr);
        assertFalse(editor.isMtrEnabled());
        editor.setIntAttribute("EnableMTR", 1);
        // Setting an absent flag leaves the text unchanged.
        assertEquals(noMtr, editor.getXmlContent());

        // An empty command exits with 0 and gives true, while "exit 3" gives false.
        assertTrue(PrefsXmlEditor.runSuCommand(""));
        assertFalse(PrefsXmlEditor.runSuCommand("exit 3"));
    }
}
