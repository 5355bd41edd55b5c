/*
 * Builds and immediately shows a dialog chosen by popup_str: "min_roll" edits a minimum-roll
 * setting stored in the "Min Dice" preferences, and "licence" shows the asset text apache.txt in a
 * WebView. For min_roll, setDiceMin writes the checkbox and field back to preferences on checkbox
 * click, on any focus change of the field, and on OK. The dialog's fields exist only in the
 * min_roll case.
 */
package com.dorrilia.dicestats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DialogPopUp extends AlertDialog.Builder
{
	private Context mContx;
	private CheckBox mDiceMinBox;
	private EditText mDiceMin;
	private WebView mLicence;

	/**
	 * The context must be a DiceActivity, because it is cast to one for the soft-input mode. Any
	 * other popup_str gets no content view but still shows a dialog titled "Licenses".
	 */
	public DialogPopUp(Context context, String popup_str) {
		super(context);
		mContx = context;
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if(popup_str.equals("min_roll"))
		{
			v = inflator.inflate(R.layout.dialog_minroll, null);
			mDiceMinBox = (CheckBox)v.findViewById(R.id.usemindice);
			mDiceMin = (EditText)v.findViewById(R.id.mindice);
			SharedPreferences prefs = mContx.getSharedPreferences("Min Dice", Context.MODE_PRIVATE);
			// When the flag has never been saved it counts as on. Both branches load the same
			// stored minimum and differ only in the checkbox state.
			if (prefs.getBoolean("UseMinDice", true))
			{
				mDiceMinBox.setChecked(true);
				mDiceMin.setText(""+prefs.getInt("MinDice", 0));
			}
			else
			{
				mDiceMinBox.setChecked(false);
				mDiceMin.setText(""+prefs.getInt("MinDice", 0));
			}
			mDiceMinBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					setDiceMin();
				}
			});
			// Runs on both gaining and losing focus, so the value is saved as the user leaves the
			// field.
			mDiceMin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean gainFocus) {
					setDiceMin();
				}
			});
		}
		else if(popup_str.equals("licence"))
		{
			v = inflator.inflate(R.layout.licences, null);
			mLicence = (WebView)v.findViewById(R.id.webview_licence);
			mLicence.loadData(ReadFromfile("apache.txt", mContx), "text/html", null);
		}
		if(v != null)
			setView(v);
		setTitle("Statistics");
		((DiceActivity)context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(popup_str.equals("min_roll"))
				{
					setDiceMin();
				}
			}
		});
		setCancelable(true);
		View view =  inflator.inflate(R.layout.dialogtitle, null);
		if(popup_str.equals("min_roll"))
			((TextView)view.findViewById(R.id.text)).setText("Set Minimum Roll");
		else
			((TextView)view.findViewById(R.id.text)).setText("Licenses");
		setCustomTitle(view);
		show();
	}
	/**
	 * When checked, it parses the field and stores the minimum with the flag on. Empty text stores
	 * 0 and shows "0". Unparseable text such as "abc" restores and keeps the stored value. When
	 * unchecked, only the flag is cleared, and the stored minimum stays for later.
	 */
	private void setDiceMin()
	{
		if(mDiceMinBox.isChecked())
		{
			SharedPreferences prefs = mContx.getSharedPreferences("Min Dice", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			int min = 0;
			try{
				min = Integer.parseInt(mDiceMin.getText().toString());
			}
			catch(Exception ex){
				if(mDiceMin.getText().toString().length() < 1)
				{
					mDiceMin.setText("0");
				}
				else
				{
					// Invalid input: keep the previously stored minimum
					min = prefs.getInt("MinDice", 0);
					mDiceMin.setText(""+min);
				}
			}
			editor.putInt("MinDice", min);
			editor.putBoolean("UseMinDice", true);
			editor.commit();
		}
		else
		{
			SharedPreferences prefs = mContx.getSharedPreferences("Min Dice", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("UseMinDice", false);
			editor.commit();
		}
	}
	// Reads an asset file and joins its lines with HTML line breaks
	public String ReadFromfile(String fileName, Context context) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			// Any failure is swallowed, so a missing file yields an empty string, and a failure
			// partway yields the lines read so far.
			fIn = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_STREAMING);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line+"<BR/>");
			}
		} 
		catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}
	/**
	 * Converts density-independent pixels to pixels, rounding up. For example, at density 1.5, 3
	 * dip gives 4.5, which rounds to 5.
	 */
	public int dp2Px(int dip){
	    float scale = mContx.getResources().getDisplayMetrics().density;
	    return (int) Math.ceil((dip*scale));
	}
}
