package cn.renberix.sgametool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds one preferences XML document as a plain string and edits int entries by text position
 * rather than by parsing.
 */
public class PrefsXmlEditor {

    public String xmlContent;

    public static String toSymbol(Boolean b) {
        return b ? "⭕" : "❌";
    }

    /**
     * Feeds the command and then exit to a root shell. Returns true only when su exits with 0, and
     * false if the shell cannot be started, written to or waited on.
     */
    public static boolean runSuCommand(String cmd) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        try {
            return (process.waitFor() == 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String readPrefsFile(String filePath) throws IOException {
        // The directory is opened to everyone for the read and set back to 771 afterwards.
        // That also happens when the read fails. The bytes are decoded once, as a whole.
        PrefsXmlEditor.runSuCommand("chmod 777 -R /data/data/com.tencent.tmgp.sgame/shared_prefs");
        ByteArrayOutputStream xmlString = new ByteArrayOutputStream();
        try (FileInputStream xmlInput = new FileInputStream(filePath)) {
            byte[] c = new byte[1024];
            while (true) {
                final int len = xmlInput.read(c);
                if (len <= 0) {
                    break;
                }
                xmlString.write(c, 0, len);
            }
        } finally {
            PrefsXmlEditor.runSuCommand("chmod 771 -R /data/data/com.tencent.tmgp.sgame/shared_prefs");
        }
        return xmlString.toString();
    }

    /**
     * Returns 0 once the content is written, and throws when the file cannot be opened or written.
     * The directory is set back to 771 on both paths.
     */
    public int writeFile(String filePath, String xmlContent) throws IOException {
        FileOutputStream openedOutput;
        try {
            PrefsXmlEditor.runSuCommand("chmod 777 -R /data/data/com.tencent.tmgp.sgame/shared_prefs");
            openedOutput = new FileOutputStream(new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
            PrefsXmlEditor.runSuCommand("chmod 771 -R /data/data/com.tencent.tmgp.sgame/shared_prefs");
            throw e;
        }
        try (openedOutput) {
            openedOutput.write(xmlContent.getBytes());
        } finally {
            PrefsXmlEditor.runSuCommand("chmod 771 -R /data/data/com.tencent.tmgp.sgame/shared_prefs");
        }
        return 0;
    }

    public Boolean isVulkanEnabled() {
        int vulkanInt = getIntAttribute("EnableVulkan");
        // Only the digits 1 and 2 count as enabled. Any other digit counts as disabled.
        if (vulkanInt == 1 || vulkanInt == 2) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    // Replaces the single digit that follows the attribute's value prefix
    public void setIntAttribute(String key, int value) {
        String head = "<int name=\"" + key + "\" value=\"";
        // For EnableMTR the head is 29 characters, so a head found at index 100 puts the digit at
        // 129. A missing key is skipped, and exactly one character is replaced, so the old value
        // must be a single digit.
        if (xmlContent.indexOf(head) < 0) {
            return;
        }
        int start = head.length() + xmlContent.indexOf(head);
        xmlContent = xmlContent.subSequence(0, start).toString() + String.valueOf(value) + xmlContent.subSequence(start + 1, xmlContent.length());
    }

    public Boolean isMtrEnabled() {
        int mtrInt = getIntAttribute("EnableMTR");
        if (mtrInt == 1 || mtrInt == 2) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    public Boolean isGles3Enabled() {
        int gles3Int = getIntAttribute("EnableGLES3");
        if (gles3Int == 1 || gles3Int == 2) {
            return new Boolean(true);
        } else {
            return new Boolean(false);
        }
    }

    public void setXmlContent(String content) {
        xmlContent = content;
    }

    // Reads the single digit that follows the attribute's value prefix
    public int getIntAttribute(String key) {
        String head = "<int name=\"" + key + "\" value=\"";
        // A missing key reads as 0, which counts as disabled.
        if (xmlContent.indexOf(head) < 0) {
            return 0;
        }
        int start = head.length() + xmlContent.indexOf(head);
        // Only one character is read, so a stored value such as 10 reads as 1.
        return Integer.valueOf(String.valueOf(xmlContent.charAt(start)));
    }

    public String getXmlContent() {
        return xmlContent;
    }
}
