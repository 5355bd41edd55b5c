/*
 * Holds display data for a set of attacks: per-attack percentages for all-hit, all-miss and
 * one-or-more-hit chances, average damages, a name, a button state, a dirty flag and two d20
 * roll-count arrays. Chance setters scale fractions to percent. Entries no setter has reached keep
 * -1.0. Getters return the internal arrays, so changes made by callers show up here.
 */
package com.dorrilia.dicestats;

public class AttackData
{
    private boolean mButtonPressed, mButtonPressed2;
    private Double[]  mAllHitChances;
    private Double[]  mAllMissChances;
    private Double[]  mOneOrMoreHitChances;
    private Double[]  mAverageDamages;
    private int[] mD20Rolls;
    private int[] mD20SessionRolls;
    private String mAttackName;
    private boolean mIsDirty;

    /**
     * Every per-attack array is sized numAttacks and filled with -1.0 until a setter overwrites
     * it; mIsDirty starts false.
     */
    public AttackData(int numAttacks)
    {
        mIsDirty = false;
        mAverageDamages = new Double[numAttacks];
        mOneOrMoreHitChances = new Double[numAttacks];
        mAllHitChances = new Double[numAttacks];
        mAllMissChances = new Double[numAttacks];
        mButtonPressed = false;
        for(int i=0; i<numAttacks; i++) {
            mAverageDamages[i] = -1.0;
            mOneOrMoreHitChances[i] = -1.0;
            mAllHitChances[i] = -1.0;
            mAllMissChances[i] = -1.0;
        }
    }

    public void makeDirty()
    {
        mIsDirty = true;
    }

    public void makeClean()
    {
        mIsDirty = false;
    }

    public boolean isDirty()
    {
        return mIsDirty;
    }

    public void setAllHitsChance(double[] hitChances)
    {
        // Copies hitChances.length entries scaled by 100, e.g. 0.25 becomes 25.0. An input longer
        // than numAttacks throws ArrayIndexOutOfBoundsException.
        for(int i=0; i<hitChances.length; i++) {
            mAllHitChances[i] = hitChances[i]*100;
        }
    }

    public void setOneOrMoreChance(double[] hitChances)
    {
        for(int i=0; i<hitChances.length; i++) {
            mOneOrMoreHitChances[i] = hitChances[i]*100;
            // All-miss is derived as the complement of one-or-more, e.g. 0.8 gives 80.0 and 20.0.
            mAllMissChances[i] = (1-hitChances[i])*100;
        }
    }

    public void setAverageDamage(double[] aveDmgs)
    {
        for(int i=0; i<aveDmgs.length; i++) {
            mAverageDamages[i] = aveDmgs[i];
        }
    }

    public void setButtonPressed(boolean state)
    {
        this.mButtonPressed = state;
    }

    public void setName(String name)
    {
        this.mAttackName = name;
    }

    public Double[] getAverageDamages()
    {
        return mAverageDamages;
    }

    public Double[] getAllHitChances()
    {
        return mAllHitChances;
    }

    public Double[] getAllMissChances()
    {
        return mAllMissChances;
    }

    public Double[] getOneHitOrMoreChances()
    {
        return mOneOrMoreHitChances;
    }

    public String getName()
    {
        return mAttackName;
    }

    public boolean getButtonPressed()
    {
        return mButtonPressed;
    }

    public void setRolls(int[] rolls)
    {
        this.mD20Rolls = rolls;
    }

    public int[] getD20Rolls()
    {
        // When no rolls were stored, a new zeroed 20-entry array is returned on each call and is
        // not kept.
        if (mD20Rolls == null) {
            return new int[20];
        }
        return mD20Rolls;
    }

    public void setSessionRolls(int[] rolls)
    {
        this.mD20SessionRolls = rolls;
    }

    public int[] getD20SessionRolls()
    {
        if (mD20SessionRolls == null) {
            return new int[20];
        }
        return mD20SessionRolls;
    }
}
