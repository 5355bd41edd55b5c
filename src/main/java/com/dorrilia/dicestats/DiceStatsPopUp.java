package com.dorrilia.dicestats;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This class is where dice statistics gets set up and calculated. It has a text field for damage/stats,
 * which on bottom has a drop-down list for chance distribution values.
 */
public class DiceStatsPopUp extends AlertDialog.Builder {

	private Context mContx;
	private String mRollString;

	private CalcOperation mCalc;
	private TextView mText;
	private TextView mDistrList;
	private TextView mChance;
	private ScrollView mChildScroll;
	private ScrollView mParentScroll;
	private ImageView mArrow;
	private Spinner mSpinner;
	private EditText mTargetValue;
	private Button mChanceButton;
	private View v;

	private Damage mRoll = null;
	private int mSpinnerSelection = -1;
	/**
	 * Integer.MIN_VALUE is the marker for no minimum result; Damage receives it as is.
	 */
	int mMinDice = Integer.MIN_VALUE;
	/**
	 * This flag is written on the worker thread and read by updateChanceResult on the UI thread.
	 */
	boolean mFailed = false;

	/**
	 * The builder shows its own dialog and then starts the background distribution calculation.
	 */
	public DiceStatsPopUp(Context ctx, String rollString) {
		super(ctx);

		mContx = ctx;
		mRollString = rollString;

		// Get info about the screen resolution and size
		DisplayMetrics metrics = mContx.getResources().getDisplayMetrics();
		float dens = metrics.density;
		int screenWidth = metrics.widthPixels;

		// Define the view used for this pop-up
		LayoutInflater inflater = (LayoutInflater) mContx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.dicestatpopup, null);

		// Initialize the TextViews
		mText = (TextView) v.findViewById(R.id.text);
		mDistrList = (TextView) v.findViewById(R.id.TV_distribution_list);
		mChance = (TextView) v.findViewById(R.id.chance_for_result);

		mChildScroll = (ScrollView) v.findViewById(R.id.child_scroll);
		mChildScroll.setVisibility(View.GONE);

		// The main scroll view
		mParentScroll = (ScrollView) v.findViewById(R.id.parent_scroll);
		mParentScroll.requestFocus(); // This makes sure the edit text will NOT get focus on startup.
		mArrow = (ImageView) v.findViewById(R.id.arrow);

		mSpinner = (Spinner) v.findViewById(R.id.chance_spinner);
		mTargetValue = (EditText) v.findViewById(R.id.target_roll_value);
		mChanceButton = (Button) v.findViewById(R.id.chance_button);


		setView(v);

		setTitle("Statistics");

		mText.setText("Roll: " + mRollString + "\n\nCalculating results, please wait...");

		// Set up the graph
		XYPlot mySimpleXYPlot = (XYPlot) v.findViewById(R.id.ses_history_plot);
		// These are placeholder axis bounds until the distribution is known; setPlot calls this
		// again with real values.
		setPlotPrefs(mySimpleXYPlot, 0, 1, 1);

		// Pan the window so the focused edit text stays visible when the keyboard is shown
		((DiceActivity) (mContx)).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		// Button on bottom to close the pop-up
		setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Besides cancelling the task, this sets the static Damage flags tagged with this
				// roll string. Both are needed because the calculation runs inside Damage on the
				// worker thread.
				if (mCalc != null) {

					// This kills the thread operating in CalcOperation
					mCalc.cancel(true);
					Damage.Cancel = true;
					Damage.CancelString = mRollString;
				}
			}
		});

		LinearLayout lout =  (LinearLayout) v.findViewById(R.id.distr_list);
		
		// Tell the layout to respond when clicked
		lout.setOnClickListener(new View.OnClickListener() {
					
					// What's shown in pop-up on a click
					public void onClick(View v) {
					
						// We have to check whether the list is hidden or not, since when clicking
						// the title, the value should change from one to another
						boolean hidden = false;
					
						// The list only expands when distribution text exists. Before that, a
						// click keeps it collapsed.
						int l = mDistrList.getText().length();
						if(mChildScroll.getVisibility() == View.GONE && l > 0)
							hidden = true;
									
						if(hidden){
							mChildScroll.setVisibility(View.VISIBLE);
							mArrow.setImageDrawable(v.getResources().getDrawable(
											android.R.drawable.arrow_up_float));
						}
							
						else {
							mChildScroll.setVisibility(View.GONE);
							mArrow.setImageDrawable(v.getResources().getDrawable(
											android.R.drawable.arrow_down_float));
						}
					}
		});
					
		mChanceButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateChanceResult();
			}
		});

		// This is a dirty fix to a scrolling problem
		mParentScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View nestedScrollView = DiceStatsPopUp.this.v.findViewById(R.id.child_scroll);
				ViewParent parent = nestedScrollView.getParent();

				// Touching the outer scroll view lets it intercept touches again. Returning false
				// keeps normal scrolling.
				parent.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		// The nested scroll view needs some extra quirk to make it work
		mChildScroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ViewParent parent = v.getParent();

				// Touching the inner list stops the outer scroll view from stealing its vertical
				// drags.
				parent.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				ctx, R.array.chances, R.layout.spinner_text_chances);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int selected, long id) {

				// Positions outside 0..2 leave the previous selection in place.
				if (selected == 0)
					mSpinnerSelection = 0;
				else if (selected == 1)
					mSpinnerSelection = 1;
				else if (selected == 2)
					mSpinnerSelection = 2;

				// Update target value chance result when a new selection is
				// made
				updateChanceResult();

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});


		setCancelable(true);

		// This is what happens when a user presses the back button or outside the pop-up
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				System.out.println("Back button pressed?");

				if (mCalc != null) {
					// This kills the thread operating in CalcOperation
					mCalc.cancel(true);
					Damage.Cancel = true;
					Damage.CancelString = mRollString;
				}
			}
		});

		// Set the custom dialog title
		View diagTitle = inflater.inflate(R.layout.dialogtitle, null);
		setCustomTitle(diagTitle);
		
		// show() builds the dialog from the builder settings made so far, so the view, buttons,
		// listeners and title must all be set above this line.
		show();
		

		// Load values from the settings
		SharedPreferences prefs = mContx.getSharedPreferences("Min Dice",
				Context.MODE_PRIVATE);
		// The defaults turn the minimum on, at 0. When it is switched off, Integer.MIN_VALUE means
		// there is no minimum.
		boolean minDice = prefs.getBoolean("UseMinDice", true);
		mMinDice = prefs.getInt("MinDice", 0);
		
		if(!minDice)
			mMinDice = Integer.MIN_VALUE;

		DecimalFormat df = new DecimalFormat("0.00");
		// This type 0 instance is only asked isFast and isComplex; the displayed average comes
		// from the type 2 instance below.
		Damage roll = new Damage(mRollString, 0, mMinDice);


		if (roll.isFast() && !roll.isComplex())// Includes operations such as
												// *,+,-,/ on single dice or
												// several dice. Even special
												// rolls can be included in this
												// category, as long as the
												// roll engine doesn't enumerate
												// or write down each and every
												// dice roll (breathe a sigh of
												// relief with me...).
		{
			
			roll = new Damage(mRollString, 2, mMinDice);
			
			// This means if there exists a minimum damage set for them
			if (roll.getMinimumTotal() > Integer.MIN_VALUE) {
				
				mText.setText("Roll: " + mRollString + "\nAverage result: "
					+ df.format(roll.getDamage())
					+ "\n(Minimum roll result set to: "
					+ roll.getMinimumTotal() + ")"
					+ "\n\nCalculating distribution, please wait...");
				

			} else {

				mText.setText("Roll: " + mRollString + "\nAverage result: "
						+ df.format(roll.getDamage())
						+ "\n(No minimum roll set.)"
						+ "\n\nCalculating distribution, please wait...");
			}
		}

		if (roll.isComplex())// Includes complex rolls such as 2r6e6+(1w6!). Must
								// enumerate probabilities for each possible
								// result.
		{

			mText.setText(mText.getText() + "\n\n"
					+"Complicated operations may need to enumerate each roll, which can take a while.");

		}
		
		// Button on bottom to close the pop-up
		setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		
		
		// The task starts after show() so that its results have views to update.
		mCalc = new CalcOperation(mRollString);

		// A fancier version for API level 11 or higher it would seem
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mCalc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			mCalc.execute();

	}

	// Input from spinner value list and edit text in mTargetValue. Calculates
	// chances and displays it on the chance TextView.
	private void updateChanceResult() {

		String val = mTargetValue.getText().toString();
		// Integer.MIN_VALUE marks an empty or unparsable target, which shows as a 0 chance.
		int target = Integer.MIN_VALUE;

		if (val.length() > 0)
			try {

				target = Integer.parseInt(val);

			} catch (Exception e) {
			}

		double chance = 0;

		if (mRoll == null || target == Integer.MIN_VALUE || mFailed)
			chance = 0;
		else {

			if (mSpinnerSelection == 0) {
				chance = mRoll.getChanceToScoreMoreOrEqThan(target);

			} else if (mSpinnerSelection == 1) {
				chance = mRoll.getChanceToScore(target);

			}

			else if (mSpinnerSelection == 2) {
				chance = mRoll.getChanceToScoreLessOrEqThan(target);

			}
		}

		// Below 10 % two decimals are shown, e.g. 0.0417 shows as 4.17 %; otherwise one decimal,
		// e.g. 0.25 shows as 25.0 %.
		chance = chance * 100;

		DecimalFormat df = new DecimalFormat("0.0");
		if (chance < 10)
			df = new DecimalFormat("0.00");

		// Setting text view in pop-up to chance of result
		if (mSpinnerSelection != -1 && mRoll != null && val.length() > 0
				&& !mFailed)
			mChance.setText(df.format(chance) + " %");

	}

	// Sets up the Bar graph and text
	public void setPlot(Damage d) {

		// The distribution maps each result to its number of rolls. Dividing by getEnumerations
		// turns the counts into probabilities.
		Map<Double, Double> rolls = d.getDistribution();

		// (result,number of) - Records the set of possible results and all
		// corresponding throws with a certain result
		// (Note to self: should probably have used ints in case there is some
		// weird precision problem, but oh well)
		Set<Double> dmgSet = rolls.keySet();

		// A list
		List<Double> dmgList = new ArrayList<Double>(dmgSet);

		// Sort is an appropriate method on collections to sort them
		Collections.sort(dmgList);

		Number[] results = new Number[dmgSet.size()];
		Number[] dmgVal = new Number[dmgSet.size()];

		Iterator<Double> dmg = dmgList.iterator();

		int i = 0;
		double maxProb = 0;
		double minDmg = Double.MAX_VALUE;
		// maxDmg starts at 0, so the axis always reaches at least 0.
		double maxDmg = 0;

		while (dmg.hasNext()) {

			dmgVal[i] = dmg.next();
			results[i] = rolls.get(dmgVal[i]);

			if (results[i].doubleValue() > maxProb)
				maxProb = results[i].doubleValue();

			if (dmgVal[i].doubleValue() < minDmg)
				minDmg = dmgVal[i].doubleValue();

			if (dmgVal[i].doubleValue() > maxDmg)
				maxDmg = dmgVal[i].doubleValue();

			i++;
		}

		Number[] resultsNum = new Number[dmgSet.size()];
		DecimalFormat df = new DecimalFormat("0.000");
		DecimalFormat numFormat = new DecimalFormat("0");
		DecimalFormat dmgFormat = new DecimalFormat("0.0");
		String distList = "";

		for (int a = 0; a < dmgVal.length; a++) {
			// resultsNum keeps the raw counts for the list, while results is overwritten with
			// probabilities. For 2d6, a 7 is 6 of 36 rolls, shown as 16.667 %.
			resultsNum[a] = results[a].doubleValue();
			results[a] = results[a].doubleValue() / d.getEnumerations();

			distList = distList + dmgFormat.format(dmgVal[a]) + ":   "
					+ numFormat.format(resultsNum[a]) + "   ("
					+ df.format(results[a].doubleValue() * 100) + " %)" + "\n";
		}

		distList = distList + "\nTotal number of rolls: "
				+ numFormat.format(d.getEnumerations()) + "\n";

		mDistrList.setText(distList);

		// This is the largest probability after the counts are divided, used for the range axis.
		double max = 0;

		for (int a = 0; a < dmgVal.length; a++) {
			if (results[a].doubleValue() > max)
				max = results[a].doubleValue();
		}

		XYPlot mySimpleXYPlot = (XYPlot) v.findViewById(R.id.ses_history_plot);
		mySimpleXYPlot.setVisibility(View.VISIBLE);

		setPlotPrefs(mySimpleXYPlot, minDmg, maxDmg, max);

		// Get colors from XML values resources
		int barColor = mContx.getResources().getColor(R.color.plot_bar_color);
		int gridColor = mContx.getResources().getColor(R.color.plot_axis_color);

		// One dummy series and one actual so as to be able to set the bar
		// widths reasonably well
		LineAndPointFormatter format = new LineAndPointFormatter(gridColor,
				null, null, null, FillDirection.TOP);

		// The invisible series span one step past each end on the x axis and 5 % above the tallest
		// bar, so edge bars and the top bar are not clipped.
		Number[] minimalDmgVal = { 0, 0 };
		Number[] x = { minDmg - 1, maxDmg + 1 };
		Number[] minimalResults = { 0, max * 1.05 };
		Number[] xVertical = { minDmg - 1, minDmg - 1 };
					
		SimpleXYSeries series2 = new SimpleXYSeries(Arrays.asList(x),

		Arrays.asList(minimalDmgVal), "Series1");

		SimpleXYSeries series3 = new SimpleXYSeries(Arrays.asList(xVertical),

		Arrays.asList(minimalResults), "Series1");
		
		mySimpleXYPlot.addSeries(series2, format);

		mySimpleXYPlot.addSeries(series3, format);

		SimpleXYSeries series1 = new SimpleXYSeries(Arrays.asList(dmgVal),

		Arrays.asList(results), "Series1");

		BarFormatter format1 = new BarFormatter(barColor, barColor);

		mySimpleXYPlot.addSeries(series1, format1);

		//Set the BarRenderer widths which is defined in dp
		BarRenderer renderer = (BarRenderer)mySimpleXYPlot.getRenderer(BarRenderer.class);
		// The bar width is 5 dp, converted to pixels for this screen.
		renderer.setBarWidth(dp2Px(5));
		
		//Redraw the screen as the actual 'activity' in the background was using old values prior to all this 
		mySimpleXYPlot.redraw();
		
		
	}

	// Sets up steps, boundaries, colors and paddings of the graph
	private void setPlotPrefs(XYPlot plot, double minDmg, double maxDmg, double maxProb) {

		// About five steps on the range axis
		double rangeStep = maxProb / 5.0;
		// A zero maximum would give a zero step. A single certain result, with probability 1.0,
		// gets a step of 1. For example, a maximum of 0.167 gives a step of about 0.033.
		if (rangeStep == 0 || maxProb == 1.0)
			rangeStep = 1.0;
		plot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, rangeStep);

		// About ten steps on the domain axis
		double domainStep = (int) Math.ceil(maxDmg / 10.0);
		if (domainStep == 0)
			domainStep = 1.0;
		plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, domainStep);

		Paint bgPaint = new Paint();
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.WHITE);

		Paint borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.TRANSPARENT);

		plot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getRangeLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
		plot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
		plot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

		// This matches the dummy series, which starts at minDmg - 1.
		plot.setDomainLowerBoundary(minDmg - 1, BoundaryMode.FIXED);
		plot.setDomainValueFormat(new DecimalFormat("0"));
		plot.setRangeValueFormat(new DecimalFormat("0.00"));

		plot.getGraphWidget().getRangeLabelPaint().setTextSize(dp2Px(8));
		plot.getGraphWidget().getDomainLabelPaint().setTextSize(dp2Px(8));
		plot.getGraphWidget().getDomainOriginLabelPaint().setTextSize(dp2Px(8));
		plot.getGraphWidget().getRangeOriginLabelPaint().setTextSize(dp2Px(8));
		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.WHITE);

		plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		plot.setBackgroundPaint(bgPaint);
		plot.setBackgroundColor(Color.TRANSPARENT);

		// Hide legend, title and axis labels
		plot.getLegendWidget().setVisible(false);
		plot.getLegendWidget().setBorderPaint(borderPaint);
		plot.getTitleWidget().setVisible(false);
		plot.getRangeLabelWidget().setVisible(false);
		plot.getDomainLabelWidget().setVisible(false);

		plot.setPlotMargins(-30, -20, -8, -25);

		plot.getGraphWidget().setPaddingTop(dp2Px(10));
		plot.getGraphWidget().setPaddingRight(dp2Px(7));
		plot.getGraphWidget().setPaddingLeft(dp2Px(15));
		plot.getGraphWidget().setPaddingBottom(dp2Px(10));

		plot.getGraphWidget().setBackgroundPaint(bgPaint);
		plot.getGraphWidget().setGridBackgroundPaint(bgPaint);

		plot.getGraphWidget().setGridPaddingBottom(dp2Px(2));
		plot.getGraphWidget().setGridPaddingLeft(dp2Px(2));
		plot.getGraphWidget().setGridPaddingRight(dp2Px(2));
		plot.getGraphWidget().setGridPaddingTop(dp2Px(2));
	}

	// A method for changing dp to px values, or what not
	public int dp2Px(int sizeDP) {
		float scale = mContx.getResources().getDisplayMetrics().density;
		// Rounding up keeps small sizes visible, e.g. 5 dp at density 1.5 gives 8 px.
		int sizePix = (int) Math.ceil(sizeDP * scale);

		return sizePix;

	}

	/**
	 * doInBackground runs on a worker thread. onPostExecute runs on the UI thread and does not run
	 * if the task is cancelled.
	 */
	private class CalcOperation extends AsyncTask<String, Void, String> {

		private Damage m_roll;
		private TextView m_text;
		private String m_rollString;
		private Context m_ctx;
		private DiceStatsPopUp m_popup;
		private int min_dice = 0;
		private boolean m_failed = false;

		public CalcOperation(String rollString) {
			m_rollString = rollString;

		}

		@Override
		protected String doInBackground(String... params) {

			try {
				DiceStatsPopUp.this.mFailed = false;
				// Requesting the distribution here keeps its calculation off the UI thread.
				m_roll = new Damage(m_rollString, 1, mMinDice);
				m_roll.getDistribution();
				return "Executed";
			} catch (Exception e) {

				// Any exception, including a parse error in the roll string, ends in the error
				// text instead of a plot.
				DiceStatsPopUp.this.mFailed = true;
				m_failed = true;
				return "Failed";
			}

		}

		protected void onProgressUpdate(Void... params) {

		}

		protected void onPostExecute(String result) {

			DecimalFormat df = new DecimalFormat("0.00");

			// The returned string only tags the outcome; the branch uses m_failed.
			if (!m_failed) {

				setPlot(m_roll);

				if (m_roll.getMinimumTotal() > Integer.MIN_VALUE)
					mText.setText("Roll: " + m_rollString
							+ "\nAverage result: " + df.format(m_roll.getDamage())
							+ "\n(Minimum roll result set to: "
							+ m_roll.getMinimumTotal() + ")");
				else
					mText.setText("Roll: " + m_rollString
							+ "\nAverage result: " + df.format(m_roll.getDamage())
							+ "\n(No minimum roll set.)");

			} else {

				mText.setText("Roll: " + m_rollString
						+ "\n(No minimum roll set.)" + "\n\nError in dice roll.");
			}

			// mRoll is set last, so chance queries return 0 until the plot and text are done. On
			// failure it is still set, but mFailed blocks its use.
			mRoll = m_roll;

		}

	}

}
