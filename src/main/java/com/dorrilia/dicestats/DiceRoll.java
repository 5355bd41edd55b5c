package com.dorrilia.dicestats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Class for defining and parsing a roll string like 1d12, or more complicated
 * ones, like 4d6L1 (roll 4 d6, keep the lowest 1 (one).
 * 
 */
public class DiceRoll {

	/**
     * The string that represents this roll, e.g. 4d6L3
     */
	private String mRollString;
	
	/**
     * Number of dice to roll
     */
	private int mNoOfDice;
	
	/**
     * Type of dice out of which to roll, e.g. d8
     */
	private int mDiceType;
	
	/**
     * True if we should keep the highest N (number of) dice, false otherwise.
     */
	private boolean mHigh = false;
	
	/**
     * True if we should keep the lowest N (number of) dice, false otherwise.
     */
	private boolean mLow = false;
	
	/**
     * If true, lowest possible roll is 0. If false, it's 1.
     */
	private boolean mUseZero = false;
	
	/*
	 * What out of the number of rolls is actually to be used in calculation
	 */
	private int mNoOfResultDice;
	
	/**
     * The list of results for each die rolled.
     */
	private List<Double> mRolls;

	/**
     * Basic constructor, pick a random value and be done with it
     */
	public DiceRoll(String rollString) {
		
		// Copying the string keeps mRollString independent of the caller's String object; the roll
		// is rolled once, right after parsing.
		mRollString = new String(rollString);
		mRolls = new ArrayList<Double>();

		parseRollString();

        //Pick a random roll
		doRandomRoll();
	}

    /**
     * Advanced version, also pick an average or a random roll
     */
	public DiceRoll(String rollString, int type)
	{

		mRollString = new String(rollString);
		mRolls = new ArrayList<Double>();

		parseRollString();
		
		// Type 1 means an average roll
		if(type == 1)
			doAverageRoll();
		else doRandomRoll();

	}

	private void parseRollString()
	{
		
		String rollString = new String(mRollString);
		
		
		// The separator is any run of spaces, d, D, H or L. A leading separator gives an empty
		// vars[0], so "d12" gives {"", "12"}. Trailing empties are dropped, so "4d6H" gives {"4",
		// "6"} and the kept count defaults to 1.
		String[] vars = rollString.split("[ dDHL]+");	//Split the roll string to separate number of dice and type of dice
														//in e.g. the case 2d12, it becomes vars = {2, 12}.
		
		if(vars[0].length() == 0) {
			mNoOfDice = 1;
			mDiceType = Integer.parseInt(vars[1]);


			// A die type written with a leading zero, like "d010", rolls 0..10 instead of 1..10.
			// The mDiceType > 0 test leaves "d0" out of this rule.
			if(vars[1].charAt(0) == '0' && mDiceType > 0)		// Means it's a number that starts with 0 and
									//so it's important to keep 0 as a possible value, useful for uncommon systems.
				mUseZero = true;
		}
		else if(vars[0].length() > 0) {
			mNoOfDice = Integer.parseInt(vars[0]);
			mDiceType = Integer.parseInt(vars[1]);

			if(vars[1].charAt(0) == '0' && mDiceType > 0)
				mUseZero = true;
		}
		// Fallback to a single d6
		else {
			mNoOfDice = 1;
			mDiceType = 6;
		}
		
		// Without H or L every rolled die counts.
		mNoOfResultDice = mNoOfDice;
		
		// Only uppercase H and L are checked, and a roll may not keep both highest and lowest.
		if(rollString.contains("H") && rollString.contains("L"))
		{
			throw new IllegalArgumentException();
		}
		
		
		if (rollString.contains("H")){	//keep N highest where N = vars[2]

			int NoOfResultDice = 1;
			if (vars.length > 2 && vars[2].length() > 0)
				NoOfResultDice = Integer.parseInt(vars[2]);
			
			//In the case 4d6L5 for some reason.
			if(NoOfResultDice > mNoOfDice)
				throw new IllegalArgumentException();
			
			mNoOfResultDice = NoOfResultDice;
			mHigh = true;
		}
	
		else if (rollString.contains("L")){	//keep N lowest where N = vars[2]
			
			int NoOfResultDice = 1;

			
			if (vars.length > 2 && vars[2].length() > 0)
				NoOfResultDice = Integer.parseInt(vars[2]);
			
			//In the case 4d6L5 for some reason.
			if(NoOfResultDice > mNoOfDice)
				throw new IllegalArgumentException();
			
			mNoOfResultDice = NoOfResultDice;
			mLow = true;
		}
	}


	/**
	 * Each call appends mNoOfDice new values without clearing earlier ones. For a d6, nextInt(6)+1
	 * gives 1..6. For a d06, nextInt(7) gives 0..6.
	 */
	public void doRandomRoll() {
		
		Random rand = new Random();
		
		for (int i=0; i<mNoOfDice; i++) {
			
			double a;
			
			if(mUseZero)
				a = rand.nextInt(mDiceType+1); // Add one to max, because 0 will be one of the values from nextInt.
			else a = rand.nextInt(mDiceType)+1; // 0 won't be a possible value
			
			mRolls.add(a);
		}
		
		
	}
	
	/**
	 * This adds one mean value per kept die, e.g. 3.5 for a d6 or 3.0 for a d06. After an average
	 * roll, H and L therefore keep every value.
	 */
	public void doAverageRoll() {
		
		for (int i=0; i<mNoOfResultDice; i++) {
			
			double a;
			
			if(mUseZero)
				a = mDiceType/2.0;
			
			else 
				a = (mDiceType+1)/2.0; 
			
			mRolls.add(a);
		}
		
		
	}
	
	public int getMinRoll()
	{
		return mUseZero ? 0 : mNoOfResultDice;
	}
	
	/**
	 * For 4d6H3 the range is 3..18.
	 */
	public int getMaxRoll()
	{
		return mNoOfResultDice*mDiceType;
	}
	
	/**
	 * The sort needs at least mNoOfResultDice values in mRolls. For 4d6H3 with rolls 2,5,1,6, the
	 * sorted 1,2,5,6 sums the top three to 13.
	 */
	public double getRoll() {
		
		double[] rolls = new double[mRolls.size()];
		
		double a = 0;
		
		for(int i=0; i<mRolls.size(); i++)
		{
			rolls[i] = mRolls.get(i);
			a = a + rolls[i];
		}
		
		if(mHigh) {
			Arrays.sort(rolls);
			a = 0;

			for(int i=0; i<mNoOfResultDice; i++)
			{
				a = a + rolls[rolls.length-1-i];
			}
		}
			
		if(mLow) {
			Arrays.sort(rolls);
			
			a = 0;

			for(int i=0; i<mNoOfResultDice; i++)	
				a = a + rolls[i];
		}
			
		return a;
	}
	
	public String getRollStringDouble()
	{
		String s = "";
		
		Iterator<Double> i = mRolls.iterator();
		
		if(i.hasNext())
             s = s + i.next();
			

		while(i.hasNext())
		{
            s = s + ", " + i.next();
		}
		
		return s;
	}
	
	/**
	 * The int cast truncates, so an average of 3.5 prints as 3.
	 */
	public String getRollStringInt()
	{
		String s = "";
		
		Iterator<Double> i = mRolls.iterator();
		
		if(i.hasNext())
             s = s + (int)i.next().doubleValue();
			

		while(i.hasNext())
		{
            s = s + ", " + (int)i.next().doubleValue();
		}
		
		return s;
	}
	
	public List<Double> getRolls()
	{
		// The live internal list is returned, so changes by the caller affect later getRoll
		// results.
		return mRolls;
	}
	

}
