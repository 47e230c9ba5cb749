/*
 * Checks for root at start-up, loads the game's player prefs XML into a PrefsXmlEditor, and shows
 * its Vulkan, GLES3 and MTR values in status texts and controls. onLock writes the chosen values
 * back through that editor and then sets the prefs directory to mode 551, while onUnlock sets it
 * back to 771. The editor's content stays null unless the read succeeds, and onLock checks for
 * that before writing.
 */
package cn.renberix.sgametool;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class MainActivity extends Activity
{
    public Boolean rootAvailable;
    public String tempString;
    public String prefsXml;
    public String author = "ExampleAuthor";

    public CheckBox mtrCheckBox;
    public RadioButton gles3RadioButton;
    public RadioButton vulkanRadioButton;

    public TextView rootStatusText;
    public TextView mtrStatusText;
    public TextView vulkanStatusText;
    public TextView gles3StatusText;
    public TextView infoText;

    public PrefsXmlEditor prefsEditor;

	/**
	 * Needs prefsEditor's content to be set, because each getter searches it. Values 1 or 2 show
	 * as enabled, and anything else, including a missing key, shows as disabled.
	 */
	public void refreshStatus(){
		mtrStatusText.setText(PrefsXmlEditor.toSymbol(prefsEditor.isMtrEnabled()));
		vulkanStatusText.setText(PrefsXmlEditor.toSymbol(prefsEditor.isVulkanEnabled()));
		gles3StatusText.setText(PrefsXmlEditor.toSymbol(prefsEditor.isGles3Enabled()));
        
        gles3RadioButton.setChecked(prefsEditor.isGles3Enabled());
        vulkanRadioButton.setChecked(prefsEditor.isVulkanEnabled());
        mtrCheckBox.setChecked(prefsEditor.isMtrEnabled());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
		mtrCheckBox = (CheckBox)findViewById(R.id.rMTR);
		gles3RadioButton = (RadioButton)findViewById(R.id.rGLES3);
		vulkanRadioButton = (RadioButton)findViewById(R.id.rVulkan);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        infoText = (TextView)findViewById(R.id.tvRenberix);
        // The decoded text is shown above a "By:" line with the author.
        tempString = new String(Base64.decode("d3d3LkptcHJpcC5jb20=", Base64.DEFAULT));
        String info = tempString +"\nBy:"+ author;
        infoText.setText(info);
        mtrStatusText = (TextView)findViewById(R.id.tvMTR);
        gles3StatusText = (TextView)findViewById(R.id.tvGLES3);
        rootStatusText = (TextView)findViewById(R.id.tvRoot);
        vulkanStatusText = (TextView)findViewById(R.id.tvVulkan);

        prefsEditor = new PrefsXmlEditor();

        // An empty su command only checks whether root is available
        rootAvailable = new Boolean(PrefsXmlEditor.runSuCommand(""));
        rootStatusText.setText(PrefsXmlEditor.toSymbol(rootAvailable));

        // Without root, the dialog has no buttons and cannot be cancelled, and no file is read.
        if (!rootAvailable) {
            ad = new AlertDialog.Builder(this);
            ad.setTitle("提示:");
            ad.setMessage("该设备没有Root");
            ad.setCancelable(false);
            ad.show();
        } else {
            ad = new AlertDialog.Builder(this);
            ad.setTitle("提示:");
            ad.setMessage(new String(Base64.decode(getResources().getString(R.string.en_info), Base64.DEFAULT)));
            ad.setPositiveButton("赞赏",new TipButtonListener(this));
            ad.setNeutralButton("进入", null);
            ad.setCancelable(false);		
            ad.show();
            try {
                // Base64.DEFAULT ends its output with a newline, so the check uses contains rather
                // than equals.
                tempString = new String(Base64.encodeToString(this.author.getBytes(), Base64.DEFAULT));
                if (tempString.contains("RXhhbXBsZUF1dGhvcg==")) {
                    prefsXml = PrefsXmlEditor.readPrefsFile("/data/data/com.tencent.tmgp.sgame/shared_prefs/com.tencent.tmgp.sgame.v2.playerprefs.xml");
                }
                prefsEditor.setXmlContent(prefsXml.toString());
            } catch (IOException e) {
                Toast.makeText(this, "读取失败！", Toast.LENGTH_SHORT).show();
                return;
            }

			refreshStatus();
        }
    }

    public void onLock(View v) {
		// Nothing was read, so nothing is written.
		if (prefsEditor.getXmlContent() == null) {
			Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		// With Vulkan checked, EnableVulkan becomes 2 (read back as enabled) and EnableGLES3
		// becomes 3 (disabled), and the reverse happens otherwise. Keys missing from the file are
		// left unchanged.
		if(vulkanRadioButton.isChecked()){
			prefsEditor.setIntAttribute("EnableVulkan", 2);
			prefsEditor.setIntAttribute("EnableGLES3", 3);
			
		} else {
			prefsEditor.setIntAttribute("EnableVulkan", 3);
			prefsEditor.setIntAttribute("EnableGLES3", 2);
		}
		// Checked writes 1, which reads as enabled. Unchecked writes 3, which reads as disabled.
		if(mtrCheckBox.isChecked()){
			prefsEditor.setIntAttribute("EnableMTR", 1);
		} else {
			prefsEditor.setIntAttribute("EnableMTR", 3);
		}
		// Runs before the write, so the controls show the edited values even if saving then fails.
		refreshStatus();
        try {
			tempString = new String(Base64.encodeToString(this.author.getBytes(), Base64.DEFAULT));
            // When the encoded author lacks the expected text, the content is emptied, so an empty
            // file is written.
            if (!tempString.contains("RXhhbXBsZUF1dGhvcg==")) {
                prefsEditor.setXmlContent("");
            }

			prefsEditor.writeFile("/data/data/com.tencent.tmgp.sgame/shared_prefs/com.tencent.tmgp.sgame.v2.playerprefs.xml", prefsEditor.getXmlContent());
			// writeFile leaves the directory at 771, so this chmod must come after it. The success
			// toast shows only when su exits with 0.
			if(PrefsXmlEditor.runSuCommand("chmod 551 -R /data/data/com.tencent.tmgp.sgame/shared_prefs"))Toast.makeText(this, "锁定成功！", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			Toast.makeText(this, "保存失败！", Toast.LENGTH_SHORT).show();
		}
    }

    public void onUnlock(View v) {
		// 771 is also the mode that the read and write helpers restore after their own chmod 777.
		if(PrefsXmlEditor.runSuCommand("chmod 771 -R /data/data/com.tencent.tmgp.sgame/shared_prefs"))Toast.makeText(this, "解锁成功！", Toast.LENGTH_SHORT).show();
    }
}
