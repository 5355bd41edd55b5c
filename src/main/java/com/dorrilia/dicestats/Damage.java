package com.dorrilia.dicestats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class Damage {

  private String mDamageString;
  private List<String> mData = new ArrayList<>();
  private List<String> mSigns = new ArrayList<>();
  private List<String> mDataLongFormat = new ArrayList<>();
  private List<String> mSignsLongFormat = new ArrayList<>();
  private double mDamage = Double.MIN_VALUE;
  private double mSimpleDamage = 0;
  private String mSpecialDamage = "";


  private List<Integer> mDamageGroup = new ArrayList<>();

  private Map<Double, Double> mDistribution = new HashMap<>();
  private double mMinimumTotal = 0;
  private double mEnumerations = 0;
  private double mMinDamage = 0;
  private boolean mIsFast = true;
  private boolean mComplexOperation = false;

  /**
   * Static, so shared by all instances. Setting Cancel with CancelString equal to a damage string
   * makes its running enumeration throw IllegalArgumentException; building any Damage clears both.
   */
  public static String CancelString = "";
  public static boolean Cancel = false;

  private String mResultDamage;
  private String mShortResultDamage;

  /**
   * Constructor
   *
   * @param damage damage string
   */
  public Damage(String damage) {
    this(damage, 0);
  }

  /**
   * Constructor
   *
   * @param damage  damage string
   * @param fastCalc 1 for average, 2 for simple average, any other value for a random roll
   */
  public Damage(String damage, int fastCalc) {
    this(damage, fastCalc, 1);
  }

  /**
   * Constructor
   *
   * @param damage  damage string
   * @param fastCalc 1 for average, 2 for simple average, any other value for a random roll
   * @param minimumTotal value of minimum to deal damage
   */
  public Damage(String damage, int fastCalc, int minimumTotal) {
    CancelString = "";
    Cancel = false;

    mMinimumTotal = minimumTotal;

    mDamageString = damage;
    parseDamage();

    mMinDamage = calculateMinDamage();

    // The simple average only works if the minimum total can never be undercut
    if (mMinDamage < mMinimumTotal && mDamageString.length() > 0) {
      mIsFast = false;
    }
    mComplexOperation = (mDamageString.contains("*") || mDamageString.contains("/") || mDamageString.contains("^")
        || mDamageString.contains("H") || mDamageString.contains("L"));
    boolean d0 = damage.contains("d0");
    if (fastCalc == 1) {
      if (mIsFast && d0 == false && mComplexOperation == false) {
        dealAverageDamage();
      } else {
        dealAverageDamage2();
      }
    } else if (fastCalc == 2) {
      // Takes the simple average even where the minimum total, d0 or the operators above would
      // make it differ from the distribution average.
      dealAverageDamage();
    } else {
      dealRandomDamage();
    }
  }

  /**
   * Calculates the possible values of the given damage and the count of enumerations for each single value
   */
  public void calculateDistribution() {
    // A repeated call starts again from the parsed terms instead of adding to the earlier build
    mDataLongFormat.clear();
    mSignsLongFormat.clear();
    mDistribution.clear();
    // Step 1: Change to long form
    for (int i = 0; i < mData.size(); i++) {

      String data = mData.get(i);

      // A single die is kept as a plain die entry
      if (data.startsWith("1d") || data.startsWith("1D")) {
        data = data.substring(1);
      }

      String[] multiDataTmp = data.split("[ dDHL]+");
      boolean isDice = data.contains("d") || data.contains("D");

      // Plain numbers and dice without a count are kept as single entries
      if (multiDataTmp[0].length() == 0 || isDice == false) {
        mDataLongFormat.add(data);
        mSignsLongFormat.add(mSigns.get(i));
        continue;
      }

      if (multiDataTmp[0].length() > 0) {
        // e.g. damage = "4d6"
        int times = Integer.parseInt(multiDataTmp[0]);
        String singleData = "d" + multiDataTmp[1];

        for (int j = 0; j < times; j++) {

          mDataLongFormat.add(singleData);

          // Always keep signs array same length as data array
          // If we have multiple fields to one field (e.g. 4d6), just replicate sign
          if (j == 0) {
            String signAddFront = "";

            // Detect maximum keep versions, e.g. 4d6H3 or 2d20L1
            if (data.contains("H") || data.contains("L")) {
              signAddFront += (data.contains("H") ? "H" : "L")
                  + (multiDataTmp.length > 2 && multiDataTmp[2].length() > 0 ? Integer.parseInt(multiDataTmp[2]) : "1");
            }

            mSignsLongFormat.add(mSigns.get(i) + signAddFront + "(" + "+");
          } else if (j == times - 1) {
            mSignsLongFormat.add(")+");
          } else {
            mSignsLongFormat.add("+");
          }
        }
      }
    }

    int hSignCount = 0;
    for (int i = 0; i < mSignsLongFormat.size(); i++) {
      if (mSignsLongFormat.get(i).contains("H") || mSignsLongFormat.get(i).contains("L")) {
        hSignCount++;
      }
    }
    String lastSign = mSignsLongFormat.get(mSignsLongFormat.size() - 1);
    boolean noBasicMod = !(lastSign.contains("+") || lastSign.contains("-"));
    // With at most two terms, no keep-highest/lowest and a final operator other than + or -,
    // combining left to right in computeDistribution2 gives the same result as the whole
    // expression. Without *, /, ^, H or L only sums remain, so the faster path is always taken.
    boolean simple = (hSignCount == 0 && noBasicMod == true && mData.size() < 3);

    if (mComplexOperation == true && simple == false) {
      // Step 2: Enumerate
      computeDistribution();
    } else {
      // Step 2: Enumerate (alternative)
      computeDistribution2();
    }
  }

  /**
   * Alternative method for a faster integer based damage distribution
   */
  @SuppressWarnings("boxing")
  private void computeDistribution2() {
    // Data structure
    ArrayList<Double> mEqResults = new ArrayList<>();
    ArrayList<Double> mEqResultsCount = new ArrayList<>();

    // Go through data chunks and its modifiers
    String sign;
    String bracketSign = "+";
    boolean gothroughBracket = false;
    for (int i = 0; i < mDataLongFormat.size(); i++) {

      if (Cancel && CancelString.equals(mDamageString)) {
        throw new IllegalArgumentException();
      }

      double[] values = {};
      sign = mSignsLongFormat.get(i);

      // Detect HL
      if (sign.contains("(")) {
        // The bracket's own sign, the first char of e.g. "-(+", applies to every die inside, so
        // "-3d6" subtracts each of the three dice.
        bracketSign = "" + sign.charAt(0);
        gothroughBracket = true;
      } else if (sign.contains(")")) {
        sign = bracketSign;
        gothroughBracket = false;
      }

      // Inside a bracket the sign of the bracket is used
      sign = gothroughBracket ? bracketSign : sign;

      // Get current data
      String data = mDataLongFormat.get(i);

      // If it is dice, create array of values, if it is not, create array with a
      // single value
      if (data.contains("d") || data.contains("D")) {
        String dataString = data.substring(1);
        int dataInt = Integer.parseInt(dataString);
        values = new double[dataInt];

        // D0
        int offset = 1;
        // A die written with a leading zero, e.g. "d06", includes 0 and has the 7 faces 0..6; a
        // plain "d6" has 1..6.
        if (dataString.charAt(0) == '0' && dataInt > 0) {
          values = new double[dataInt + 1];
          offset = 0;
        }

        for (int x = offset; x <= dataInt; x++) {
          values[x - offset] = x;
        }

      } else {
        values = new double[1];
        values[0] = Double.parseDouble(data);
      }

      // Go through already enumerated values
      if (mEqResults.size() == 0) {
        for (int x = 0; x < values.length; x++) {
          // The first term has no left operand, so a leading "-" is applied by negating its
          // values.
          if (sign.contains("-")) {
            mEqResults.add(0 - values[x]);
          } else {
            mEqResults.add(values[x]);
          }
          mEqResultsCount.add(1.0);
        }
      } else {

        ArrayList<Double> mEqResultsTmp = new ArrayList<Double>();
        ArrayList<Double> mEqResultsCountTmp = new ArrayList<Double>();

        int mod = 0;
        // Walks the grid of (earlier total, face) pairs along its anti-diagonals so every pair is
        // combined exactly once; 3 earlier totals and a d6 give 3*6 = 18 evaluations.
        for (int x = 0; x < mEqResults.size() + values.length - 1; x++) {
          int pX = x;
          if (x >= mEqResults.size()) {
            pX = mEqResults.size() - 1;
            mod++;
          }

          int sTmp = Math.min(pX + 1, values.length - mod);
          for (int l = 0; l < sTmp; l++) {
            String temp = "" + mEqResults.get(pX - l) + sign + (values[mod + l]);
            Expression expTmp = new ExpressionBuilder(temp).build();
            mEqResultsTmp.add(expTmp.evaluate());
            mEqResultsCountTmp.add(mEqResultsCount.get(pX - l));
          }
        }

        // Merges equal totals and adds their counts so each distinct total appears once before the
        // next term; after "2d6" the 36 pairs collapse to the 11 totals 2..12.
        for (int j = 0; j < mEqResultsTmp.size() - 1; j++) {

          for (int k = j + 1; k < mEqResultsTmp.size(); k++) {

            if (mEqResultsTmp.get(j).doubleValue() == mEqResultsTmp.get(k).doubleValue()) {
              mEqResultsCountTmp.set(j, mEqResultsCountTmp.get(j) + mEqResultsCountTmp.get(k));

              mEqResultsTmp.remove(k);
              mEqResultsCountTmp.remove(k);

              k--;
            }
          }
        }

        // Set back
        mEqResults = mEqResultsTmp;
        mEqResultsCount = mEqResultsCountTmp;

      }

    }

    mEnumerations = 0;

    for (int i = 0; i < mEqResultsCount.size(); i++) {
      double tmp = mEqResults.get(i);

      // Totals at or below the minimum total are pooled under the minimum total itself; "1d4-2"
      // with minimum 1 maps -1, 0 and 1 to key 1 with count 3, and 2 keeps count 1.
      if (mEqResults.get(i) > mMinimumTotal) {
        mDistribution.put(mEqResults.get(i), mEqResultsCount.get(i));
      } else {

        if (mDistribution.containsKey(mMinimumTotal)) {
          double old = mDistribution.get(mMinimumTotal);
          double newValue = old + mEqResultsCount.get(i);
          mDistribution.put(mMinimumTotal, newValue);
        } else {
          mDistribution.put(mMinimumTotal, mEqResultsCount.get(i));
        }

      }
      // Counts every combination, pooled or not; "2d6" gives 36.
      mEnumerations += mEqResultsCount.get(i);
    }
  }

  /**
   * Enumerates the possible values of the given damage and weights them (front end)
   */
  private void computeDistribution() {

    computeDistributionRecursion(new ArrayList<Double>());
    // Keys are snapshotted because entries are merged and removed while looping.
    Object keyArray[] = mDistribution.keySet().toArray();
    for (int i = 0; i < keyArray.length; i++) {
      double value = mDistribution.get(keyArray[i]).doubleValue();

      // Only keys strictly below the minimum move; a key equal to it is already in place.
      if ((Double) keyArray[i] < mMinimumTotal) {

        if (mDistribution.containsKey(mMinimumTotal)) {
          double old = mDistribution.get(mMinimumTotal);
          double newValue = old + value;
          mDistribution.put(mMinimumTotal, newValue);
        } else {
          mDistribution.put(mMinimumTotal, value);
        }
        mDistribution.remove(keyArray[i]);

      }
    }

    // Count the enumerations
    keyArray = mDistribution.keySet().toArray();
    mEnumerations = 0;
    for (int i = 0; i < keyArray.length; i++) {
      double value = mDistribution.get(keyArray[i]).doubleValue();
      mEnumerations += value;
    }
  }

  /**
   * Enumerates the possible values of the given damage and weights them (recursive back end)
   *
   */
  private void computeDistributionRecursion(ArrayList<Double> input) {
    // Get dice value
    int dice = input.size();

    if (Cancel && CancelString.equals(mDamageString)) {
      throw new IllegalArgumentException();
    }

    // Check abort condition
    if (dice == mDataLongFormat.size()) {
      // Convert set to math string
      String temp = "";

      for (int i = 0; i < dice; i++) {
        String tmpString = mSignsLongFormat.get(i);

        // If mSignsLong ends with H or L, append it right in front of the list of
        // numbers
        if (tmpString.contains("H") || tmpString.contains("L")) {
          // "+H3(+" splits into ["+", "3", "+"]: the outer sign, the number of dice kept (1 when
          // empty) and the operator put between the kept dice.
          String[] HLString = tmpString.split("[HL(]");
          int factor = HLString[1].length() > 0 ? Integer.parseInt(HLString[1]) : 1;
          ArrayList<Double> elements = new ArrayList<Double>();

          temp += HLString[0] + "(";
          elements.add(input.get(i));
          String op = HLString[2];

          // Collect all values up to the closing bracket
          while (mSignsLongFormat.get(i).contains(")") == false) {
            i++;
            elements.add(input.get(i));
          }

          double arrayHL[] = new double[elements.size()];
          for (int k = 0; k < elements.size(); k++)
            arrayHL[k] = elements.get(k);
          Arrays.sort(arrayHL);

          // For "4d6H3" with rolls 2, 5, 3, 6 this appends "+(+6.0+5.0+3.0)".
          for (int k = 0; k < factor; k++) {

            if (tmpString.contains("H"))
              temp += op + (arrayHL[arrayHL.length - 1 - k]);
            else if (tmpString.contains("L"))
              temp += op + (arrayHL[k]);

          }
          temp += ")";

        } else {

          // A closing ")+" contributes "+value)", so a plain "3d6" becomes "+(+a+b+c)".
          if (tmpString.charAt(0) == ')') {
            temp += tmpString.substring(1) + (input.get(i)) + ")";
          } else {
            temp += tmpString + (input.get(i));
          }
        }
      }
      // Evaluate the assembled expression
      Expression exp = new ExpressionBuilder(temp).build();
      double expResult = exp.evaluate();

      // Each complete combination adds one to the count of its total; the work grows with the
      // product of all face counts.
      double oldCount = mDistribution.containsKey(expResult) ? mDistribution.get(expResult) : 0;
      mDistribution.put(expResult, oldCount + 1);
      return;

      // Recursion
    } else {
      double values[] = new double[1];
      String term = mDataLongFormat.get(dice);
      if (term.contains("d") || term.contains("D")) {
        String dataString = term.substring(1);
        int dataInt = Integer.parseInt(dataString);
        values = new double[dataInt];

        // D0
        int offset = 1;
        if (dataString.charAt(0) == '0' && dataInt > 0) {
          values = new double[dataInt + 1];
          offset = 0;
        }

        for (int x = offset; x <= dataInt; x++) {
          values[x - offset] = x;
        }

      } else {
        values = new double[1];
        values[0] = Double.parseDouble(term);
      }

      // Go through all elements
      for (int i = 0; i < values.length; i++) {
        // Copies the prefix per branch so sibling branches never share values.
        ArrayList<Double> temp = new ArrayList<Double>();
        for (int j = 0; j < input.size(); j++) {
          temp.add(input.get(j));
        }
        temp.add(values[i]);
        computeDistributionRecursion(temp);
      }

    }
  }

  /**
   * Analyse the damage string and extract the data.
   */
  private void parseDamage() {

    String damage = mDamageString;
    // Prefixing "+" gives the first term a sign so mSigns and mData line up; "2d6-1" gives data
    // ["2d6","1"] and signs ["+","-"].
    if (!(damage.startsWith("+") || damage.startsWith("-"))) {
      damage = "+" + damage;
    }

    String whitespaces = damage.replaceAll("\\s", "");
    // Square brackets only mark damage groups; they are stripped from the stored terms but kept in
    // data[] to see where a group starts and ends.
    String whitespacesBrackets = whitespaces.replaceAll("[\\]\\[]", "");

    // Each non-operator char becomes "?", and the signs are what remains between runs of "?";
    // adjacent operators stay together as one sign.
    String signs = damage.replaceAll("[^\\+|\\-|\\*|\\/|\\^]", "?");
    String data[] = whitespaces.split("[\\+|\\-|\\*|\\/|\\^]+");
    String dataBrackets[] = whitespacesBrackets.split("[\\+|\\-|\\*|\\/|\\^]+");
    String sign[] = signs.split("[?]+");

    boolean readBracket = false;
    int bracket = 0;
    // The group id is 0 outside brackets and 1, 2, ... for each bracketed group in order;
    // "2d6+[1d4+2]" gives [0, 1, 1].
    for (int i = 0; i < data.length; i++) {
      if (dataBrackets[i].length() > 0) {
        mData.add(dataBrackets[i]);
        if (readBracket) {
          mDamageGroup.add(bracket);
        } else if (data[i].startsWith("[")) {
          readBracket = true;
          mDamageGroup.add(++bracket);
        } else {
          mDamageGroup.add(0);
        }
        if (data[i].endsWith("]")) {
          readBracket = false;
        }
      }
    }

    for (int i = 0; i < sign.length; i++) {
      if (sign[i].length() > 0)
        mSigns.add(sign[i]);
    }

  }

  /**
   * Calculates the minimum possible damage of the given dice roll
   */
  private double calculateMinDamage() {

    Iterator<String> data_it = mData.iterator();
    Iterator<String> sign_it = mSigns.iterator();

    double result = 0;

    while (data_it.hasNext()) {
      String data = data_it.next();
      // Any sign without a "+" counts as subtraction here.
      double sign = sign_it.next().contains("+") ? +1 : -1;
      double val;

      if (data.contains("d") || data.contains("D")) {
        DiceRoll dice = new DiceRoll(data, 1);
        // A subtracted die contributes its highest roll, so the sum is the lowest reachable total.
        val = (sign == 1) ? dice.getMinRoll() : dice.getMaxRoll();

      } else {
        val = Double.parseDouble(data);
      }

      result += sign * val;
    }
    return result;

  }

  /**
   * Calculates the maximum possible damage of the given dice roll
   */
  private double calculateMaxDamage() {

    Iterator<String> data_it = mData.iterator();
    Iterator<String> sign_it = mSigns.iterator();

    double result = 0;

    while (data_it.hasNext()) {
      String data = data_it.next();
      double sign = sign_it.next().contains("+") ? +1 : -1;
      double val;

      if (data.contains("d") || data.contains("D")) {
        DiceRoll dice = new DiceRoll(data, 1);
        val = (sign == 1) ? dice.getMaxRoll() : dice.getMinRoll();

      } else {
        val = Double.parseDouble(data);
      }

      result += sign * val;
    }
    return result;

  }

  /**
   * Calculates the average damage from the full distribution.
   */
  @SuppressWarnings("boxing")
  private void dealAverageDamage2() {

    calculateDistribution();

    double tempValue = 0;
    double tempEq = 0;
    double value;
    for (Double i : mDistribution.keySet()) {
      value = i;
      tempEq += mDistribution.get(value);
      // Keys at or below the minimum total are valued at the minimum total.
      if (value > mMinimumTotal) {
        tempValue += value * mDistribution.get(value);
      } else {
        tempValue += mMinimumTotal * mDistribution.get(value);
      }
    }
    // An empty distribution divides by 1 and gives 0.
    mDamage = tempValue / (tempEq == 0 ? 1 : tempEq);
    mResultDamage = "()";
  }

  /**
   * Simulates the damage using only the average values.
   */
  private void dealAverageDamage() {
    double roll = 0;
    double dmg = 0;
    String resultString = "";
    Expression exp;

    Iterator<String> data_it = mData.iterator();
    Iterator<String> sign_it = mSigns.iterator();
    List<DiceRoll> diceList = new ArrayList<>();
    String temp = "";

    while (data_it.hasNext()) {
      String data = data_it.next();
      String sign = sign_it.next();

      if (data.contains("d") || data.contains("D")) {
        DiceRoll dice = new DiceRoll(data, 1);
        roll = dice.getRoll();
        resultString = resultString + sign + "(" + dice.getRollStringDouble() + ")";

      } else {
        roll = Double.parseDouble(data);
        resultString = resultString + sign + data;

      }

      temp = temp + sign + roll;
    }

    // exp4j evaluates the whole expression, so precedence between terms holds; no minimum total is
    // applied, which is why the constructor checks mMinDamage first.
    exp = new ExpressionBuilder(temp).build();
    dmg = exp.evaluate();

    mDamage = dmg;
    mResultDamage = resultString;

  }

  /**
   * Rolls the dice and builds the result strings, keeping bracketed groups apart.
   */
  @SuppressWarnings("boxing")
  private void dealRandomDamage() {

    Iterator<String> data_it = mData.iterator();
    Iterator<String> sign_it = mSigns.iterator();
    Iterator<Integer> damageGroup_it = mDamageGroup.iterator();

    String temp = "";
    double dice = 0;
    double dmg = 0;
    double dmgTmp = 0;
    String resultString = "";
    String resultStringEx = "";
    Expression exp;
    double simpleDamage = 0;
    int lastSign = 1;
    boolean startException = true;
    boolean inException = false;
    int nextGroupId = -1;
    int groupId = -1;

    while (data_it.hasNext()) {
      String data = data_it.next();
      String sign = sign_it.next();

      // The group iterator runs one step ahead of the terms to tell whether the current term
      // closes its group; groupId is -1 only before the first term, and -2 marks the end.
      if (groupId == -1)
        groupId = damageGroup_it.next();

      if (damageGroup_it.hasNext())
        nextGroupId = damageGroup_it.next();
      else
        nextGroupId = -2;

      // Only a group at the very start opens with "[" alone, which is why a "+" is prefixed to the
      // special string at the end.
      if (startException && groupId != 0) {
        resultString += "[";
        resultStringEx += "[";
        inException = true;
      }

      lastSign = sign.contains("+") ? +1 : -1;
      if (sign.contains("+")) {
        if (resultString.length() > 0 && inException == false)
          resultString += "+";

      } else {
        resultString += sign;
      }

      double value = 0;
      boolean onlyNumber = true;

      if (data.contains("d") || data.contains("D")) {
        onlyNumber = false;

        DiceRoll dice1 = new DiceRoll(data);
        dice = (int) dice1.getRoll();

        if (groupId == 0) {
          resultString += "(" + (data) + ":" + (dice1.getRollStringInt()) + ")";
          simpleDamage += lastSign * dice;
        } else {
          dmgTmp += (lastSign * (dice));
          resultString += "(" + (data) + ":" + (dice1.getRollStringInt()) + ")";
        }

        value = dice;
      } else {
        value = Double.parseDouble(data);

        if (groupId == 0) {

          resultString += data;
          simpleDamage += (lastSign * value);

        } else {
          resultString += data;
          dmgTmp += (lastSign * value);
        }
      }

      if (groupId == 0 && nextGroupId > 0) {
        resultString += "+[";
        resultStringEx += "+[";
        inException = true;
      } else
        inException = false;

      // Closing a group writes its summed rolls into the special string; "2d6+[1d4+2]" with rolls
      // 7 and 3 gives special "+[5.0]" and short form "7+[5.0]".
      if (groupId != 0 && groupId != nextGroupId) {
        resultString += "]";
        resultStringEx += dmgTmp + "]";

        if (nextGroupId > 0) {
          resultString += "+[";
          resultStringEx += "+[";
          inException = true;
        }
        dmgTmp = 0;
      }

      // Dice go into the expression as whole numbers, constants as parsed doubles.
      temp = temp + sign + (onlyNumber ? value : ((int) value));
      groupId = nextGroupId;

      startException = false;
    }

    exp = new ExpressionBuilder(temp).build();
    dmg = exp.evaluate();

    mDamage = dmg;
    mResultDamage = resultString;
    mSimpleDamage = simpleDamage;
    mSpecialDamage = resultStringEx;
    if (mSpecialDamage.length() > 1 && !mSpecialDamage.startsWith("+")) {
      mSpecialDamage = "+" + mSpecialDamage;
    }
    mShortResultDamage = (((int)mSimpleDamage)+mSpecialDamage);
  }

  /**
   * Calculates the probability to score a minimum of the given damage
   */
  public double getChanceToScoreMoreOrEqThan(int total) {
    // Builds the distribution on first use. Totals below the minimum total are pooled under it, so
    // they count as that value.
    if (mEnumerations == 0) {
      calculateDistribution();
    }

    double cntEq = 0;
    for (Iterator<Double> it = mDistribution.keySet().iterator(); it.hasNext();) {
      double value = it.next();
      if (value >= total) {
        cntEq = cntEq + mDistribution.get(value);
      }
    }

    return cntEq / (mEnumerations > 0 ? mEnumerations : 1);
  }


  /**
   * Calculates the probability to score exactly the given damage
   */
  public double getChanceToScore(int total) {
    if (mEnumerations == 0) {
      calculateDistribution();
    }

    double cntEq = 0;
    for (Iterator<Double> it = mDistribution.keySet().iterator(); it.hasNext();) {
      double value = it.next();
      if (value == total) {
        cntEq = cntEq + mDistribution.get(value);
      }
    }

    return cntEq / (mEnumerations > 0 ? mEnumerations : 1);
  }

  /**
   * Calculates the probability to score at most the given damage
   */
  public double getChanceToScoreLessOrEqThan(int total) {
    if (mEnumerations == 0) {
      calculateDistribution();
    }

    double cntEq = 0;
    for (Iterator<Double> it = mDistribution.keySet().iterator(); it.hasNext();) {
      double value = it.next();
      if (value <= total) {
        cntEq = cntEq + mDistribution.get(value);
      }
    }

    return cntEq / (mEnumerations > 0 ? mEnumerations : 1);
  }

  /**
   * Get the total effective average damage value
   *
   * @return double damage value
   */
  public double getDamage() {
    return mDamage;
  }

  /**
   * Returns the info to the rolls, including the result
   *
   * @return String damage string
   */
  public String getDamageString() {
    return mResultDamage;
  }
  /**
   * Returns the short form of the result: normal damage followed by the special groups
   *
   * @return String damage string
   */
  public String getShortDamageString() {
    return mShortResultDamage;
  }

  /**
   * Returns the info to the special (bracketed) rolls, including the result
   *
   * @return String damage string
   */
  public String getSpecialDamage() {
    return mSpecialDamage;
  }

  /**
   * Returns the damage of the rolls outside the special groups.
   *
   * @return Normal damage
   */
  public double getSimpleDamage() {
    return mSimpleDamage;
  }

  /**
   * Returns true or false, depending on if there are other dmg sources than special dmg.
   *
   * @return true or false
   */
  public Boolean noNormal() {
    // Also true when there are no terms at all.
    Boolean noNormal = true;

    Iterator<Integer> damageGroup_it = mDamageGroup.iterator();

    while (damageGroup_it.hasNext()) {

      if (damageGroup_it.next() == 0)
        noNormal = false;
    }
    return noNormal;
  }

  public Boolean allNormal() {
    // Also true when there are no terms at all.
    Boolean allNormal = true;

    Iterator<Integer> damageGroup_it = mDamageGroup.iterator();

    while (damageGroup_it.hasNext()) {

      if (damageGroup_it.next() != 0)
        allNormal = false;
    }
    return allNormal;
  }

  /**
   * Set the threshold/minimum total. If the total damage is below this threshold, then just assume
   * the threshold value
   *
   * @param value threshold value
   */
  public void setMinimumTotal(double value) {
    // Neither mDamage nor an already built distribution is recomputed.
    mMinimumTotal = value;
  }

  public double getMinimumTotal() {
    return mMinimumTotal;
  }

  /**
   * Returns the distribution of the enumerated damage
   *
   * @return Distribution of the values - Map: ${VALUE} x ${COUNT}
   */
  public Map<Double, Double> getDistribution() {
    if (mDistribution.keySet().size() == 0) {
      calculateDistribution();
    }
    return mDistribution;
  }

  /**
   * Returns the number of enumerations for the damage. Number of enumerations corresponds to the
   * number of different combinations of a given damage string.
   *
   * @return Number of enumerations
   */
  public double getEnumerations() {
    return mEnumerations;
  }

  public boolean isFast() {
    return mIsFast;
  }

  public double getMinDamage() {
    return mMinDamage;
  }

  public double getMaxDamage() {
    return calculateMaxDamage();
  }

  public boolean isComplex() {
    return mComplexOperation;
  }
}
