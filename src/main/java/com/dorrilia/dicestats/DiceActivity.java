/*
 * Runs a dice-roll screen in which a grid of on-screen keys edits a stack of roll rows. Each row
 * has an EditText holding a dice expression and two result TextViews below it. Parallel vectors
 * keep each row's views at the same index, and the three mTarget fields point at the row that
 * keys, Roll and Stats act on. Roll parses the target row through Damage and RoundedValue, writes
 * both results, and appends a new row when the last row was rolled. onCreate must call findViews
 * before setListeners, and addRoll before anything touches mTargetRoll.
 */
package com.dorrilia.dicestats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Vector;

/**
 * Touches, resume, restart and restore all hide the system soft keyboard, so text normally comes
 * from the keypad buttons, whose labels are inserted at the cursor.
 */
public class DiceActivity extends AppCompatActivity {

	// Levels of Views:
	// ScrollView1 -> LinearLayout (vertical) - roll_container ->
	// 		LinearLayout (vertical) - added dynamically - contains EditText object for Rolls
	// 		LinearLayout (horizontal) - added dynamically - contains 2 TextViews for Results

	private ScrollView mScrollView;
	private LinearLayout mLayoutContainer;
	private TableLayout mTable;
	private Vibrator mVibrator;

	private final String[] mKeyPrints = {"7","8","9","dX","d4","<-","4","5","6","d6","d8","C",
												  "1","2","3","d10","d12","Stats",
												  "0","+","-","d20","d00","Roll"};

	private Button[][] mKeys;

	private Button[] mOperators;
	private Button[] mFunctions;
	private Button[] mExtras;
	private Button[] mNumpad;
	private Button[] mDices;

	/**
	 * mRolls, mResults1, mResults2, mRollLayout and mRollBottomLayout are parallel: index i in
	 * each belongs to the same row. addRoll appends to all five, trimming removes index 0 from all
	 * five, and clearing replaces all five, so the indices stay aligned.
	 */
	private Vector<EditText> mRolls = new Vector<EditText>();
	/**
	 * The row that key presses edit; addRoll sets it, so it is non-null once onCreate has run.
	 */
	private EditText mTargetRoll;

	private Vector<TextView> mResults1 = new Vector<TextView>();
	private TextView mTargetRes1;
	private Vector<TextView> mResults2 = new Vector<TextView>();
	private TextView mTargetRes2;

	private Vector<LinearLayout> mRollLayout = new Vector<LinearLayout>();
	private Vector<LinearLayout> mRollBottomLayout = new Vector<LinearLayout>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dice_activity);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(mToolbar);
		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// setListeners attaches handlers to mFunctions, so findViews must fill that array first;
		// addRoll creates the first row, and the next two lines depend on it.
		findViews();
		setListeners();
		setFeatures();
		addRoll();
		mTargetRoll.setSelection(mTargetRoll.getText().length());
		mTargetRoll.requestFocus();
	}
	/**
	 * Find all needed views.
	 */
	private void findViews() {
		mScrollView = (ScrollView) findViewById(R.id.ScrollView1);
		mLayoutContainer = (LinearLayout) findViewById(R.id.roll_container);

		// section for loops to the view arrays
		int id = -1;
		String strID = "";

		// Buttons are found by resource name "buttonN" through getIdentifier, so the loop bounds
		// must match the ids in the layout.
		mDices = new Button[8]; // button1 - button8 (8)
		mNumpad = new Button[12]; // button9 - button20 (12)
		mOperators = new Button[4]; // button22 - button24 (3)
		mFunctions = new Button[4]; // button25 - button28 (4)
		mExtras = new Button[4]; // button29 - button32 (4)

		for(int i = 1; i < 9; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			mDices[i-1] = (Button) findViewById(id);
		}
		for(int i = 9; i < 21; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			mNumpad[i-9] = (Button) findViewById(id);
		}
		for(int i = 22; i < 25; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			mOperators[i-22] = (Button) findViewById(id);
		}
		for(int i = 25; i < 29; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			mFunctions[i-25] = (Button) findViewById(id);
		}
		for(int i = 29; i < 33; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			mExtras[i-29] = (Button) findViewById(id);
		}

	}

	/**
	 * Set Listeners for Buttons
	 */
	private void setListeners() {

		// Tapping the menu button container opens the action bar's options menu.
		LinearLayout mMenuBtnCont = (LinearLayout) findViewById(R.id.menu_btn_cont);
		mMenuBtnCont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				getSupportActionBar().openOptionsMenu();
			}
		});

		int id;
		String strID;
		// Buttons 1 to 24 and 29 to 32 insert their label after the selection end of the target
		// row. For example, with text "2d6" and the cursor at 1, "dX" inserts "d", giving "2dd6"
		// with the cursor at 2.
		for(int i = 1; i < 25; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			Button b = (Button) findViewById(id);
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String roll = mTargetRoll.getText().toString();
					String added = ((Button) v).getText().toString();
					if (added.contentEquals("dX")) added = "d";
					int cursor = mTargetRoll.getSelectionEnd();
					String left = roll.substring(0, cursor);
					String right = roll.substring(cursor, roll.length());
					mTargetRoll.setText(left + added + right);
					mTargetRoll.setSelection(cursor + added.length());
				}
			});
		}
		for(int i = 29; i < 33; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			Button b = (Button) findViewById(id);
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String roll = mTargetRoll.getText().toString();
					String added = ((Button) v).getText().toString();
					if (added.contentEquals("dX")) added = "d";
					int cursor = mTargetRoll.getSelectionEnd();
					String left = roll.substring(0, cursor);
					String right = roll.substring(cursor, roll.length());
					mTargetRoll.setText(left + added + right);
					mTargetRoll.setSelection(cursor + added.length());
				}
			});
		}

		// Backspace removes the character before the cursor. For example, "d20" with the cursor at
		// 3 becomes "d2" with the cursor at 2. At cursor 0 nothing is removed, and setSelection is
		// skipped.
		mFunctions[0].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String roll = mTargetRoll.getText().toString();
				int cursor = mTargetRoll.getSelectionEnd();
				if (cursor > 0) {
					String left = roll.substring(0, cursor - 1);
					String right = roll.substring(cursor, roll.length());
					roll = left + right;
				}
				mTargetRoll.setText(roll);
				if (cursor > 0) mTargetRoll.setSelection(cursor - 1);
			}
		});

		// On an empty target row, C removes every row and starts again with one fresh row.
		// Otherwise it empties only the target row's text and results, so pressing C twice on a
		// filled row clears everything.
		mFunctions[1].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mTargetRoll.getText().toString().contentEquals("")) {
					mLayoutContainer.removeAllViews();
					mRolls = new Vector<EditText>();
					mResults1 = new Vector<TextView>();
					mResults2 = new Vector<TextView>();
					mRollLayout = new Vector<LinearLayout>();
					mRollBottomLayout = new Vector<LinearLayout>();
					addRoll();
					mTargetRoll.setSelection(mTargetRoll.getText().length());
					mTargetRoll.requestFocus();
				} else {
					mTargetRes1.setText("");
					mTargetRes2.setText("");
					mTargetRoll.setText("");
					mTargetRoll.requestFocus();
				}
			}
		});

		// Stats does nothing while the target row is empty.
		mFunctions[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mTargetRoll.getText().length() > 0) {
					try {
						// Parsing the roll first makes invalid input end up in the error path
						new Damage(mTargetRoll.getText().toString(), 0);
						new DiceStatsPopUp(DiceActivity.this, mTargetRoll.getText().toString());
					} catch (Exception e) {
						Log.e("MYAPP", "exception", e);
						mTargetRes2.setText("Error");
					}
				}
			}
		});

		// Vibrates for 50 ms on every press, even when the row is empty.
		mFunctions[3].setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mVibrator.vibrate(50);
				if (mTargetRoll.getText().length()>0) {
					try{
						Damage dice = new Damage(mTargetRoll.getText().toString(), 0);
						// The first result gets the Damage string, and the second gets "= "
						// followed by the rounded total. If parsing fails, only the second result
						// is changed, to "Error".
						mTargetRes1.setText(dice.getDamageString());
						double preTreat = dice.getDamage();
						RoundedValue treatedDam = new RoundedValue(preTreat);
						Number postTreat = treatedDam.evaluate();
						mTargetRes2.setText("= " + postTreat);
					}
					catch(Exception e){
						mTargetRes2.setText("Error");
					}
					// A new row is added only when the last row is rolled, even if it failed, so
					// rolling an earlier row rewrites its results in place.
					if (mTargetRoll.equals(mRolls.lastElement())) {
						addRoll();
						// addRoll has just added a layout, so 21 becomes 20 here. At most 20 roll
						// rows stay on screen, and the oldest is dropped first, from every vector.
						if (mRollLayout.size()>20){
							mLayoutContainer.removeViewInLayout(mRollLayout.elementAt(0));
							mRollLayout.removeElementAt(0);
							mRolls.removeElementAt(0);
							mResults1.removeElementAt(0);
							mResults2.removeElementAt(0);
							mRollBottomLayout.removeElementAt(0);
						}
					}

				}
				// After addRoll, mTargetRoll is the new row, so the cursor moves to the end of the
				// fresh line.
				mTargetRoll.setSelection(mTargetRoll.getText().length());
				mTargetRoll.requestFocusFromTouch();
				((Button)v).setGravity(Gravity.CENTER);
			}
		});

		// Touching blank space in the container makes the last row the target and consumes the
		// event after forwarding it to the view.
		mLayoutContainer.setOnTouchListener(new LinearLayout.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				int last = mRolls.size() - 1;
				mRolls.elementAt(last).setInputType(InputType.TYPE_CLASS_TEXT);
				mTargetRoll = mRolls.elementAt(last);
				mTargetRes1 = mResults1.elementAt(last);
				mTargetRes2 = mResults2.elementAt(last);

				mTargetRoll.setSelection(mTargetRoll.getText().length());
				mTargetRoll.requestFocusFromTouch();
				mTargetRoll.append("");
				return true;
			}
		});
	}

	/**
	 * Sets custom dimensions for the keypad buttons and icons.
	 */
	private void setFeatures(){
		// Get screen width
		Display display = getWindowManager().getDefaultDisplay();
		int numPadWidth;

		// Display.getSize exists from API 13; older versions use getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			numPadWidth = size.x;
		} else {
			numPadWidth = display.getWidth();
		}

		// Set up correct parameters for keypad layout.
		LinearLayout flatLayout = (LinearLayout)findViewById(R.id.num_pad_cont);
		LinearLayout.LayoutParams flatParams = (LinearLayout.LayoutParams)flatLayout.getLayoutParams();
		// keySize is the screen width scaled by the keypad's layout weight and divided by 3. For
		// example, a width of 1080 and a weight of 0.75 give 270, so numpad keys are 197 px high
		// and the delete icon is 113 px.
		int keySize = (int) ((double) numPadWidth * flatParams.weight / 3.0);

		// Set height and text size for all buttons

		Button tempButt;
		int id;
		String strID;
		// Buttons 9 to 24 get 0.73 of keySize and 22sp text. Dice buttons 1 to 8 and extras 29 to
		// 32 get 0.67 of keySize and 19sp, and function buttons 25 to 28 get 0.73 of keySize and
		// 19sp.
		for(int i = 9; i <= 24; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			tempButt = (Button) findViewById(id);
			tempButt.setHeight((int)(keySize*0.73));
			tempButt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}
		for(int i = 1; i <= 8; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			tempButt = (Button) findViewById(id);
			tempButt.setHeight((int)(keySize*0.67));
			tempButt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}
		for(int i = 25; i <= 28; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			tempButt = (Button) findViewById(id);
			tempButt.setHeight((int)(keySize*0.73));
			tempButt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}
		for(int i = 29; i <= 32; i++){
			strID = "button" + i;
			id = getResources().getIdentifier(strID, "id", getPackageName());
			tempButt = (Button) findViewById(id);
			tempButt.setHeight((int)(keySize*0.67));
			tempButt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		}

		// The delete and stats icons are decoded and scaled to square bitmaps of 0.42 and 0.4 of
		// keySize.
		ImageView deleteImage = (ImageView) findViewById(R.id.delete_button);
		Bitmap delIconBmp = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_input_delete);
		int iconSize = (int) (0.42*keySize);
		delIconBmp = Bitmap.createScaledBitmap(delIconBmp, iconSize, iconSize, true);
		deleteImage.setImageBitmap(delIconBmp);

		ImageView statsImage = (ImageView) findViewById(R.id.stats_button);
		Bitmap statsIconBmp = BitmapFactory.decodeResource(getResources(), R.drawable.chart4);
		iconSize = (int) (0.4*keySize);
		statsIconBmp = Bitmap.createScaledBitmap(statsIconBmp, iconSize, iconSize, true);
		statsImage.setImageBitmap(statsIconBmp);

	}

	/**
	 * Add a new Roll to the roll_container
	 * (contains rollText, resultText1 and ResultText2)
	 */
	private void addRoll() {
		// Create parameters needed
		ViewGroup.LayoutParams rollParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Builds one row: a vertical layout holding an optional divider, the EditText, and a
		// horizontal strip of result1, a weighted filler and result2. Each view is appended to its
		// vector, and the new row becomes the target.
		LinearLayout mLayoutRoll = new LinearLayout(this);
		mLayoutRoll.setLayoutParams(rollParams);
		mLayoutRoll.setOrientation(LinearLayout.VERTICAL);
		mLayoutRoll.setPadding(pxFromDp(10), pxFromDp(8), pxFromDp(10), pxFromDp(3));
		mRollLayout.add(mLayoutRoll);

		// The divider is added only when a row already exists, so the first row, including the
		// first row after a full clear, has none.
		if (mRolls.size() > 0 ) {
			View mdivider = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pxFromDp(2));
			mdivider.setBackgroundColor(getResources().getColor(R.color.buff_bgcolor));
			mdivider.setLayoutParams(params);
			mLayoutRoll.addView(mdivider);
		}

		EditText mEditText = new EditText(this);
		LinearLayout.LayoutParams editTParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative bottom margin pulls the results strip 4dp up toward the text.
		editTParams.setMargins(0, pxFromDp(11), 0, -pxFromDp(4));
		mEditText.setLayoutParams(editTParams);
		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setPadding(pxFromDp(3),pxFromDp(0),pxFromDp(3),pxFromDp(0));
		mEditText.setSingleLine(true);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		mEditText.setFocusableInTouchMode(true);
		mEditText.setFocusable(true);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		// setShowSoftInputOnFocus exists only from API 21; older versions rely on the explicit
		// hide calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mEditText.setShowSoftInputOnFocus(false);
		}
		mTargetRoll = mEditText;
		mRolls.add(mEditText);
		// Touching a row's text finds its index by comparing each stored EditText with v, then
		// retargets all three mTarget fields to that row.
		mEditText.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				for (int i = 0; i < mRolls.size(); i++){
					if (mRolls.elementAt(i).equals(v)) {
						mRolls.elementAt(i).setInputType(InputType.TYPE_CLASS_TEXT);
						mTargetRoll = mRolls.elementAt(i);
						mTargetRes1 = mResults1.elementAt(i);
						mTargetRes2 = mResults2.elementAt(i);
					}
				}
				return true;
			}
		});

		mLayoutRoll.addView(mEditText);
		LinearLayout mLayoutResults = new LinearLayout(this);
		mLayoutResults.setLayoutParams(rollParams);
		mLayoutResults.setOrientation(LinearLayout.HORIZONTAL);
		mLayoutResults.setBaselineAligned(false);
		mLayoutResults.setGravity(Gravity.CENTER_VERTICAL);

		TextView mTextView1 = new TextView(this);
		LinearLayout.LayoutParams stdParams = new LinearLayout.LayoutParams(buttonParams);
		stdParams.setMargins(pxFromDp(3), pxFromDp(3), 0, pxFromDp(0));
		mTextView1.setLayoutParams(stdParams);
		mLayoutResults.addView(mTextView1);
		mTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mTextView1.setMaxWidth(pxFromDp(250));

		mTargetRes1 = mTextView1;
		mResults1.add(mTextView1);

		// A zero-width filler with weight 1 takes the leftover width and pushes result2 to the
		// right edge.
		View filler = new View(this);
		LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(0, 1);
		fillerParams.weight = 1;
		filler.setLayoutParams(fillerParams);
		mLayoutResults.addView(filler);

		TextView mTextView2 = new TextView(this);
		mTextView2.setLayoutParams(buttonParams);
		mTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mTextView2.setTextColor(Color.BLACK);
		mLayoutResults.addView(mTextView2);

		mTargetRes2 = mTextView2;
		mResults2.add(mTextView2);
		mRollBottomLayout.add(mLayoutResults);

		// Touching a results strip retargets the row at the same index in mRollBottomLayout and
		// puts its cursor at the end.
		mLayoutResults.setOnTouchListener(new LinearLayout.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				v.onTouchEvent(event);

				for (int i = 0; i < mRollBottomLayout.size(); i++) {
					if (mRollBottomLayout.elementAt(i).equals(v)) {
						mRolls.elementAt(i).setInputType(InputType.TYPE_CLASS_TEXT);
						mTargetRoll = mRolls.elementAt(i);
						mTargetRes1 = mResults1.elementAt(i);
						mTargetRes2 = mResults2.elementAt(i);
						mTargetRoll.setSelection(mTargetRoll.getText().length());
						mTargetRoll.requestFocusFromTouch();
						mTargetRoll.append("");
					}
				}

				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return true;
			}
		});

		mLayoutRoll.addView(mLayoutResults);
		mLayoutContainer.addView(mLayoutRoll);
		mEditText.append("");
		// Posting defers the scroll until the queued layout work runs, so fullScroll reaches the
		// new row at the bottom before it takes focus.
		mScrollView.post(new Runnable() {
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);

				mTargetRoll.requestFocusFromTouch();
			}
		});
	}

	/**
	 * Inflate the menu and associated menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_dice, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Set up menu item callbacks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			new DialogPopUp(DiceActivity.this, "min_roll");
			return true;
		}

		if (id == R.id.action_licences) {
			new DialogPopUp(DiceActivity.this, "licence");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Multiplies by the display density and truncates toward zero. For example, 10dp at density
	 * 2.625 gives 26.25, so 26 px.
	 */
	private int pxFromDp(final float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onRestart(){
		super.onRestart();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.
				SOFT_INPUT_STATE_HIDDEN);

		// Every row gets TYPE_NULL input; a later touch on a row restores TYPE_CLASS_TEXT for that
		// row. When the loop ends, the target is the last row.
		for(int i =0; i < mRolls.size(); i++) {
			mRolls.elementAt(i).setInputType(InputType.TYPE_NULL);
			mTargetRoll = mRolls.elementAt(i);
			mTargetRes1 = mResults1.elementAt(i);
			mTargetRes2 = mResults2.elementAt(i);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		mScrollView.requestFocus();
		mScrollView.requestFocusFromTouch();
		// The posted task runs after pending view work, then hides the keyboard using each row's
		// window token.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mTargetRoll.requestFocusFromTouch();
				for (int i = 0; i < mRolls.size(); i++) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mRolls.elementAt(i).getApplicationWindowToken(), 0);

				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.
						SOFT_INPUT_STATE_HIDDEN);
			}
		});

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The soft keyboard is also kept hidden after state is restored.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.
				SOFT_INPUT_STATE_HIDDEN);
	}
}
