/*
 * Computes combat statistics for a level or level range from 1 to 20, given per-column damages and
 * tables of reference hit points and weights per level. Each constructor stores the arrays, calls
 * parseRange to set the bounds, then calculateDPR for the range and calculateIdealCR over all
 * twenty levels. setCR later recomputes only the range results for a single level.
 */
package com.dorrilia.dicestats;

public class DPRCalculator {

    private double mDPRScore;
    private double mRoundsToSolo;
    private int mIdealCR;

    private int mLowEnd;
    private int mHighEnd;
    private boolean mHasRange;

    /**
     * Rows are indexed by level minus one and columns by target; calculateIdealCR reads rows 1
     * through 20, so both tables need twenty rows.
     */
    private Double[][] mRefHps;
    private Double[][] mRefWeights;
    /**
     * Read at column plus one, so index 0 is never used here and the array needs one more entry
     * than each table row.
     */
    private Double[] mDamages;

    public DPRCalculator(String level, Double[] damages, Double[][] refHps, Double[][] refWeights)
            throws Exception {
        mRefHps = refHps;
        mRefWeights = refWeights;
        mDamages = damages;
        // An empty level falls back to level 1; in the range constructor, empty bounds fall back
        // to 1 and 2.
        if (level.equals("")) {
            level = "1";
        }
        parseRange(level, level);
        calculateDPR();
        calculateIdealCR();
    }

    public DPRCalculator(String from, String to, Double[] damages, Double[][] refHps, Double[][] refWeights)
            throws Exception {
        mRefHps = refHps;
        mRefWeights = refWeights;
        mDamages = damages;
        if (from.equals("")) {
            from = "1";
        }
        if (to.equals("")) {
            to = "2";
        }
        parseRange(from, to);
        calculateDPR();
        calculateIdealCR();
    }

    /**
     * Has no bounds check and leaves mIdealCR unchanged; the new score is available through
     * getDPRScore.
     */
    public double setCR(int level) {
        mLowEnd = level;
        mHighEnd = level;
        calculateDPR();
        return mRoundsToSolo;
    }

    public double getDPRScore() {
        return mDPRScore;
    }

    public double getRoundsToSolo() {
        return mRoundsToSolo;
    }

    public int getIdealCR() {
        return mIdealCR;
    }

    private void calculateDPR() {
        // Weights each level by its number: for range 2 to 3 the total is 5, so level 2 counts 2/5
        // and level 3 counts 3/5.
        int totalChance = 0;
        for (int level = mLowEnd; level <= mHighEnd; ++level) {
            totalChance += level;
        }
        double avgRound = 0;
        double avgWeight = 0;
        double dmg;
        double weight;
        for (int level = mLowEnd; level <= mHighEnd; ++level) {
            dmg = 0;
            weight = 0;
            for (int column = 0; column < mRefHps[level-1].length; ++column) {
                double val = 0;
                double damage = 0;
                // A column adds nothing unless both its damage and its hit points are positive,
                // which also prevents division by zero.
                if (mDamages[column+1] > 0 && mRefHps[level - 1][column] > 0) {
                    val = mRefHps[level - 1][column] / mDamages[column + 1];
                    damage = mDamages[column+1];
                }
                dmg += val * mRefWeights[level-1][column];
                weight += damage * mRefWeights[level-1][column];
            }
            avgRound += dmg * level / totalChance;
            avgWeight += weight * level / totalChance;
        }
        mRoundsToSolo = avgRound;
        mDPRScore = avgWeight;
    }

    // Picks the CR whose expected rounds to solo is closest to 4.
    private void calculateIdealCR() {
        double min = 0;
        int ret = 1;
        double val;

        for (int level = 1; level <= 20; ++level) {
            val = 0;
            for (int column = 0; column < mRefHps[level-1].length; ++column) {
                double dmg = 0;
                if (mDamages[column + 1] > 0 && mRefHps[level - 1][column] > 0) {
                    dmg = mRefHps[level - 1][column] / mDamages[column + 1];
                }
                val += dmg * mRefWeights[level - 1][column];
            }
            // Level 1 seeds the minimum; strict comparison means a tie keeps the lower level.
            if (level == 1)
                min = Math.abs(val - 4);
            else if (Math.abs(val-4) < min) {
                min = Math.abs(val-4);
                ret = level;
            }
        }
        mIdealCR = ret;
    }

    private void parseRange(String from, String to) throws Exception {
        // Throws on non-numeric text, bounds outside 1 to 20, or a high end below the low end.
        if (from.equals(to)) mHasRange = false;
        else mHasRange = true;
        if (mHasRange) {
            mLowEnd = Integer.parseInt(from);
            if (mLowEnd < 1 || mLowEnd > 20) throw new Exception();
            mHighEnd = Integer.parseInt(to);
            if (mHighEnd < 1 || mHighEnd > 20) throw new Exception();
        } else {
            mLowEnd = Integer.parseInt(from);
            if (mLowEnd < 1 || mLowEnd > 20) throw new Exception();
            mHighEnd = mLowEnd;
        }
        if (mHighEnd < mLowEnd) throw new Exception();
    }
}
