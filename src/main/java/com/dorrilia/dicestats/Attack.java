/*
 * Simulates one attack sequence with d20 rolls and also computes its expected statistics. The
 * constructor parses the to-hit, damage and crit texts and rolls one d20 per to-hit bonus from
 * ToHit. When mAdvantage is 1 or -1 it rolls two per bonus and keeps the higher or the lower. It
 * then fills four index-aligned lists (threat flag, Damage, natural roll, total), adding a
 * confirmation entry after each threat. getAttackResultString and getShortAttackResultString walk
 * those lists in step to build text, and the first also sets the damage total that getTotalDamage
 * caches. calculateExpectedDamage and the hit-chance getters use probabilities only and never read
 * the rolled lists.
 */
package com.dorrilia.dicestats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Attack
{
    // constants
    private final int DEFAULT_CRITX = 2;
    /**
     * Used when the crit bonus text is empty, so the confirmation total gets no extra bonus.
     */
    private final int DEFAULT_CRIT_BONUS = 0;
    /**
     * Used when the crit range text is empty; with 20, only a natural 20 threatens.
     */
    private final int DEFAULT_CRIT_RANGE = 20;

    // full quantities
    private ToHit mHitBonuses;
    /**
     * mDamages, mHitRolls, mHitTotals and mIsThreat stay index-aligned: one entry per to-hit
     * bonus, plus one confirmation entry right after each threat. The result builders rely on that
     * order.
     */
    private List <Damage> mDamages;
    private List <Integer> mHitRolls;
    /**
     * Holds the other die of each pair, one per to-hit bonus and not per entry, and is filled only
     * when mAdvantage is 1 or -1.
     */
    private List <Integer> m2ndHitRolls;
    private List <Integer> mHitTotals;
    private List <Boolean> mIsThreat;
    private int mCritRange;
    private int mCritX;
    private int mBonusToCrit;
    private int mTargetAC;
    private String mPrcDmg;
    private String mToHitString;
    /**
     * Roll mode: 1 keeps the higher of two d20s and -1 the lower. -2, the value the short
     * constructor passes, uses one d20 and asks for threat confirmation. Any other value uses one
     * d20 and treats threats as automatic crits in the result text.
     */
    private int mAdvantage;

    // cached quantities
    private double mAllMissChance;
    private double mAllHitChance;
    private double mAverageCritDamage;
    private double mAverageDamage;
    /**
     * Stays -1 until getAttackResultString has run; getTotalDamage checks this to decide whether
     * it must compute the total.
     */
    private int mTotalDamage;

    public Attack(String toHitString, String damageString, String critRangeString, String critXString,
            String critBonusString, String percentDamageBonusString, String hitBonusString,
            int targetAC, boolean doMeanDamage, boolean includeDamage, boolean doDouble,
            int pAdvantage)
    {
        // An empty hit bonus text selects the one-argument ToHit constructor.
        if (hitBonusString.equalsIgnoreCase("")) {
            mHitBonuses = new ToHit(toHitString);
        } else {
            mHitBonuses = new ToHit(toHitString, hitBonusString);
        }

        mDamages = new ArrayList<Damage>();

        mHitRolls = new ArrayList<Integer>();
        m2ndHitRolls = new ArrayList<Integer>();
        mHitTotals = new ArrayList<Integer>();
        mIsThreat = new ArrayList<Boolean>();

        mPrcDmg = percentDamageBonusString;
        mToHitString = toHitString;

        mTotalDamage = -1;
        mTargetAC = targetAC;

        mAdvantage = pAdvantage;

        String sign1 = "";
        String sign2 = "";

        // A '+' is put before the percent bonus and the damage text unless they already carry a
        // sign, so they join into one expression; e.g. damage "1d8+3" with bonus "2" gives
        // "+1d8+3+2".
        if ( (!percentDamageBonusString.startsWith("+")) &&
                (!percentDamageBonusString.startsWith("-")) ) {
            sign1 = "+";
        }

        if ( (!damageString.startsWith("+")) &&
                (!damageString.startsWith("-")) ) {
            sign2 = "+";
        }

        // The last argument of every Damage built here is 1 only in mode -2 and 0 in every other
        // mode.
        int disadvantage = (mAdvantage == -2) ? 1 : 0;

        // average damage of a normal hit
        if (includeDamage) {
            Damage d;
            if (doDouble) {
                // The second Damage argument is 2 when doDouble is set and 1 otherwise. The
                // per-entry prototypes built in the roll loop pass 0.
                d = new Damage(sign2+damageString+sign1+percentDamageBonusString, 2, disadvantage);
            } else {
                d = new Damage(sign2+damageString+sign1+percentDamageBonusString, 1, disadvantage);
            }
            mAverageDamage = d.getDamage();
        } else {
            mAverageDamage = 0;
        }

        // crit
        parseCrits(critRangeString, critXString, critBonusString);

        String critDmg = "";
        // Crit extra damage is mCritX - 1 more copies of the base damage, without the percent
        // bonus. E.g. x3 with "1d8+3" gives "+1d8+3+1d8+3", and x1 or less gives no extra dice.
        for (int i = 1; i < mCritX; i++) {
            critDmg = critDmg + sign2 + damageString;
        }

        // average extra damage of a crit
        if (includeDamage) {
            Damage d;
            if (doDouble) {
                d = new Damage(critDmg, 2, disadvantage);
            } else {
                d = new Damage(critDmg, 1, disadvantage);
            }
            mAverageCritDamage = d.getDamage();
        } else {
            mAverageCritDamage = 0;
        }
        // Writes both averages to standard output on every construction.
        System.out.println("ave:"+mAverageDamage+" ave_crit:"+mAverageCritDamage);

        // fill hit data
        List <Integer> bds = mHitBonuses.getHits();

        // Each batch has one d20 per to-hit bonus. The second batch is rolled in every mode but is
        // only stored when mAdvantage is 1 or -1.
        DiceRoll d20s = new DiceRoll(bds.size()+"d20");
        List <Double> d20_1 = d20s.getRolls();
        DiceRoll d202 = new DiceRoll(bds.size()+"d20");
        List <Double> d20_2 = d202.getRolls();
        
        // The kept die goes to d20_1, which decides hits and threats, and the other goes to d20_2.
        // E.g. rolls 7 and 15 keep 15 in mode 1 and 7 in mode -1.
        if ((mAdvantage == 1) || (mAdvantage == -1)) {
            for (int i=0; i<bds.size(); i++) {
                double z1 = d20_1.get(i).doubleValue();
                double z2 = d20_2.get(i).doubleValue();
                double max = z1 > z2 ? z1 : z2;
                double min = ((z1 < z2) ? z1 : z2);
                if (mAdvantage == 1) {
                    d20_1.set(i, max);
                    d20_2.set(i, min);
                } else {
                    d20_1.set(i, min);
                    d20_2.set(i, max);
                }
            }
        }

        Iterator<Integer> hitBonusIt = bds.iterator();
        Iterator<Double> d20_1it  = d20_1.iterator();
        Iterator<Double> d20_2it  = d20_2.iterator();

        // The three iterators advance together, one step per to-hit bonus.
        while (hitBonusIt.hasNext()) {

            // no threat by default
            mIsThreat.add(false);

            // add damage prototype
            Damage d = new Damage(sign2+damageString+sign1+percentDamageBonusString, 0, disadvantage);
            mDamages.add(d);

            // d20 roll
            int roll = d20_1it.next().intValue();
            int roll2 = d20_2it.next().intValue();
            int hit = hitBonusIt.next().intValue();
            mHitRolls.add(roll);
            if ((mAdvantage == 1) || (mAdvantage == -1)) {
                m2ndHitRolls.add(roll2);
            }

            // total
            mHitTotals.add(hit + roll);

            // threats
            if ((roll >= mCritRange) || (roll == 20)) {
                // A second entry is appended right after the attack's own: a true flag, the extra
                // crit Damage, a fresh d20 and its total. The attack's own entry keeps its false
                // flag.
                mIsThreat.add(true);

                // damage
                String dmg = "";
                for (int i = 1; i < mCritX; i++) {
                    dmg = dmg + sign2 + damageString;
                }
                d = new Damage(dmg, 0, disadvantage);
                mDamages.add(d);

                // threat test
                DiceRoll d20 = new DiceRoll("d20");
                // The confirmation is a single d20 in every mode. Its total adds mBonusToCrit,
                // e.g. bonus +5, roll 12 and crit bonus 2 give 19.
                int r20 = (int)d20.getRoll();
                mHitRolls.add(r20);

                // threat total
                mHitTotals.add(hit + r20 + mBonusToCrit);
            }
        }
    }

    public Attack(String toHitString, String damageString, String critRangeString, String critXString,
            String critBonusString, String percentDamageBonusString, String hitBonusString, int targetAC)
    {
        // Passes true for doMeanDamage and includeDamage, false for doDouble and -2 for the mode,
        // which confirms threats.
        this(toHitString, damageString, critRangeString, 
                critXString, critBonusString,
                percentDamageBonusString, hitBonusString, targetAC, true, true, false, -2);
    }

    /**
     * Sums over the to-hit bonuses the hit chance times the average hit damage, plus the threat
     * chance times the confirmation chance times the average crit extra. The averages were fixed
     * by the constructor, so only targetAC changes the result.
     */
    public double calculateExpectedDamage(int targetAC)
    {
        Iterator<Double> bdIt = mHitBonuses.getHitChances(targetAC).iterator();
        // A second ToHit built from the to-hit text with mBonusToCrit added gives the confirmation
        // chances, paired in order with the plain hit chances.
        ToHit bonusToCrit = new ToHit(mToHitString);
        bonusToCrit.addBonusToHit(mBonusToCrit);
        Iterator<Double> bdIt2 = bonusToCrit.getHitChances(targetAC).iterator();
        double returnVal = 0.0, tChance;
        double damage = mAverageDamage;
        double critDamage = mAverageCritDamage;
        // Averages are floored at 0 in the other modes and at 1 in mode -2, matching the 1
        // nonlethal hp the long result text reports in that mode.
        if (mAdvantage != -2) {
            if (damage < 0) {
                damage = 0;
            }
            if (critDamage < 0) {
                critDamage = 0;
            }
        } else {
            if (damage < 1) {
                damage = 1;
            }
            if (critDamage < 1) {
                critDamage = 1;
            }
        }

        while (bdIt.hasNext()) {
            double chance = bdIt.next().doubleValue();
            double critChance = bdIt2.next().doubleValue();

            // chance to roll a threat, capped by the chance to hit
            tChance = (((20.0 - mCritRange) + 1.0) / 20.0);
            if ((tChance > chance) && (mAdvantage == -2)) {
                tChance = chance;
            }
            if (tChance > 1.0) {
                tChance = 1.0;
            }
            
            // Keeping the higher of two dice fails only if both fail, 1 - (1 - p)^2, so p = 0.5
            // becomes 0.75. Keeping the lower needs both to succeed, so p^2 = 0.25.
            if (mAdvantage == 1) {
                chance  = 1.0 - (1.0 - chance) * (1.0 - chance);
                tChance = 1.0 - (1.0 - tChance) * (1.0 - tChance);
            }
            
            if (mAdvantage == -1) {
                chance *= chance;
                tChance *= tChance;
            }
            
            // Outside mode -2 a threat counts as a crit without confirmation, so its confirmation
            // chance is 1.
            if (mAdvantage != -2) {
                critChance = 1.0;
            }

            System.out.println("crit:"+tChance+" hit:"+chance+" dmg:"+mAverageDamage+" avecritdmg:"+mAverageCritDamage);
            returnVal = returnVal + (chance * damage) + (tChance * critChance * critDamage);
        }
        return returnVal;

    }

    // calculates both at the same time
    private void calculateHitChances(int targetAC)
    {
        // Attacks are treated as independent. All-hit is the product of the per-attack chances and
        // all-miss the product of their complements, so two attacks at 0.5 give 0.25 each.
        double all_miss = 1.0;
        double all_hit  = 1.0;

        Iterator<Double> bdIt = mHitBonuses.getHitChances(targetAC).iterator();

        while (bdIt.hasNext()) {
            double chance = bdIt.next().doubleValue();
            double cur_chance = chance;
            // Modes 1 and -1 adjust each chance as for two dice kept high or low; other modes use
            // the chance unchanged.
            if (mAdvantage == 1) {
                cur_chance  = (1.0 - (1.0 - chance) * (1.0 - chance));
            }
            if (mAdvantage == -1) {
                cur_chance *= chance;
            }

            all_hit  = all_hit  * cur_chance;
            all_miss = all_miss * (1.0 - cur_chance);
        }
        mAllMissChance = all_miss;
        mAllHitChance = all_hit; // not complementary
    }

    public double getAllMissChance(int targetAC)
    {
        // Recomputed on every call, because the stored fields depend on the targetAC passed in.
        calculateHitChances(targetAC);
        return mAllMissChance;
    }

    public double getAllHitChance(int targetAC)
    {
        calculateHitChances(targetAC);
        return mAllHitChance;
    }


    /**
     * Whitespace is removed and the range is split on dashes, taking the first number: "19-20"
     * gives 19, and empty text gives DEFAULT_CRIT_RANGE. Non-numeric text makes Integer.parseInt
     * throw NumberFormatException.
     */
    private void parseCrits(String critRangeString, String critXString, String critBonusString)
    {
        String[] originalStrings = critRangeString.replaceAll("\\s","").split("[-]+");
        if (originalStrings.length > 0) {
            if (originalStrings[0].length() > 0) {
                mCritRange = Integer.parseInt(originalStrings[0]);
            } else {
                mCritRange = DEFAULT_CRIT_RANGE;
            }
        } else {
            mCritRange = DEFAULT_CRIT_RANGE;
        }

        // Every 'x' is removed before parsing, so "x3" or "3x" gives 3; empty text gives
        // DEFAULT_CRITX.
        String tmp = critXString.replaceAll("\\s","");
        String tmp2 = tmp.replaceAll("x","");
        if (tmp2.length() > 0) {
            mCritX = Integer.parseInt(tmp2);
        } else {
            mCritX = DEFAULT_CRITX;
        }

        // Plus signs are removed so "+2" parses as 2. A minus sign stays, giving a negative
        // confirmation bonus.
        String tmpBonus = new String(critBonusString.replaceAll("\\s",""));
        tmpBonus = new String(tmpBonus.replaceAll("\\+",""));
        if (tmpBonus.length() > 0) {
            mBonusToCrit = Integer.parseInt(tmpBonus);
        } else {
            mBonusToCrit = DEFAULT_CRIT_BONUS;
        }
    }

    /**
     * Builds one line per attack and recomputes mTotalDamage from zero on every call. A threat
     * entry either adds a line or replaces the previous one. nHdamage and cumDamage carry the
     * previous attack's damage and dice text forward so the threat entry can add its crit extra,
     * and nLastRoll carries that attack's natural roll.
     */
    public String getAttackResultString() 
    {
        List<String> resultList = new ArrayList<String>();

        String resultString = "";

        Iterator<Integer> d20_1it  = mHitRolls.iterator();
        Iterator<Integer> d20_2it  = m2ndHitRolls.iterator();
        Iterator<Integer> totalIt  = mHitTotals.iterator();
        Iterator<Damage> it_Dmg  = mDamages.iterator();
        ListIterator<Boolean> it_Threat = mIsThreat.listIterator();

        // nat2 stays 0 when m2ndHitRolls is empty (any single-die mode), which selects the
        // "(d20:n)" format.
        int nat1 = 0, nat2 = 0;
        int total = 0;
        int nLastRoll = 0;
        int nHdamage = 0;
        String cumDamage = null;

        mTotalDamage = 0;

        while (d20_1it.hasNext()) {
            nat1 = d20_1it.next().intValue();
            total = totalIt.next().intValue();
            
            // non-threat roll:
            if (!it_Threat.next().booleanValue()) {
                Damage d;
                // Second dice are stored per attack only, so they are consumed here and never in
                // the threat branch.
                if (d20_2it.hasNext()) {
                    nat2 = d20_2it.next().intValue();
                }
                d = it_Dmg.next();

                // Nothing is added to mTotalDamage here: the constructor always follows a natural
                // 20 with a threat entry, and that entry counts the damage.
                if (nat1 == 20) { // nat 20
                    String rolls = "";

                    nHdamage = (int)d.getDamage();
                    rolls = rolls + "Hit: natural 20";
                    rolls = rolls + ((nHdamage > 0) ? "  for " + nHdamage + " hp  " : "  for 1 hp (nonlethal) ");
                    if (nat2 != 0) {
                        rolls = rolls + "(d20:" + nat1 + "," + nat2 + ") ";
                    } else {
                        rolls = rolls + "(d20:" + nat1 + ") ";
                    }
                    cumDamage = d.getDamageString();
                    rolls = rolls + cumDamage;
                    rolls = rolls + '\n';
                    resultList.add(rolls);
                } else if (nat1 == 1) { // nat 1
                    String rolls = "";
                    rolls = rolls + "Miss. (natural 1) ";
                    if (nat2 != 0) {
                        rolls = rolls + "(d20:" + nat1 + "," + nat2 + ")\n";
                    } else {
                        rolls = rolls + "(d20:" + nat1 + ")\n";
                    }
                    resultList.add(rolls);
                } else if (total < mTargetAC) { // miss
                    String rolls = "";
                    rolls = rolls + "Miss. (" + total + " to Hit) ";
                    if (nat2 != 0) {
                        rolls = rolls + "(d20:" + nat1 + "," + nat2 + ")\n";
                    } else {
                        rolls = rolls + "(d20:" + nat1 + ")\n";
                    }
                    resultList.add(rolls);
                    // A threat that follows turns this line into a crit from this attack's damage.
                    nHdamage = (int)d.getDamage();
                    cumDamage = d.getDamageString();
                    boolean threat = false;
                    // Peeks at the next flag without consuming it; next() then previous() leaves
                    // the ListIterator where it was.
                    if (it_Threat.hasNext()) {
                        threat = it_Threat.next().booleanValue();
                        it_Threat.previous();
                    }
                    if (threat && (mAdvantage == -2)) {
                        // skip the confirmation entry of the missed threat
                        it_Threat.next();
                        // The other three lists hold the confirmation entry at the same position,
                        // so each steps once to stay aligned. d20_2it is not advanced because it
                        // holds no confirmation entries.
                        it_Dmg.next();
                        d20_1it.next();
                        totalIt.next();
                    }

                } else {    // hit
                    String rolls = "";

                    nHdamage = (int)d.getDamage();
                    rolls = rolls + "Hit: AC " + total;

                    boolean threat = false;
                    if (it_Threat.hasNext()) {
                        threat = it_Threat.next().booleanValue();
                        it_Threat.previous();
                    }

                    // Outside mode -2 the damage is shown as rolled. In mode -2 a non-positive
                    // roll is shown as 1 nonlethal hp. If a threat follows, the total is left to
                    // that entry so the damage is counted once.
                    if ((nHdamage > 0) || (mAdvantage != -2)) {
                        rolls = rolls + "  for " + nHdamage + " hp  ";
                        if (!threat && (nHdamage > 0)) {
                            mTotalDamage += nHdamage;
                        }
                    } else {
                        rolls = rolls + "  for 1 hp (nonlethal) ";
                        if (!threat) {
                            mTotalDamage++;
                        }
                    }
                    if (nat2 != 0) {
                        rolls = rolls + "(d20:" + nat1 + "," + nat2 + ") ";
                    } else {
                        rolls = rolls + "(d20:" + nat1 + ") ";
                    }
                    cumDamage = d.getDamageString();
                    rolls = rolls + cumDamage;
                    rolls = rolls + '\n';
                    resultList.add(rolls);
                }
            } else {    // threat roll
                // This is the crit-extra Damage the constructor stored right after the attack's
                // own entry.
                Damage dmg = it_Dmg.next();
                String rolls = "";

                // rolled the threat test
                if (mAdvantage != -2) { // crit
                    // Outside mode -2 the attack's own line is replaced by a single crit line. It
                    // shows nLastRoll, that attack's natural roll, and the pair's other die when
                    // one was stored.
                    resultList.remove(resultList.size()-1);
                    nHdamage += (int)dmg.getDamage(); 
                    rolls = rolls + "Crit: for "+nHdamage+" hp  ";
                    if (nHdamage > 0) {
                        mTotalDamage += nHdamage;
                    }
                    if (nat2 != 0) {
                        rolls = rolls + "(d20:" + nLastRoll + "," + nat2 + ") ";
                    } else {
                        rolls = rolls + "(d20:" + nLastRoll + ") ";
                    }
                    rolls = rolls + cumDamage + "+" + dmg.getDamageString();
                    rolls = rolls + '\n';
                } else if (nat1 == 20) { // crit nat 20
                    rolls = rolls + "   Threat conf.: natural 20";

                    // nHdamage still holds the normal hit damage, so this sum is hit plus crit
                    // extra; e.g. 9 and 8 give 17.
                    nHdamage += (int)dmg.getDamage(); 

                    if (nHdamage > 0) {
                        rolls = rolls + "  for " + nHdamage + " hp  ";
                        mTotalDamage += nHdamage;
                    } else {
                        rolls = rolls + "  for 1 hp (nonlethal) ";
                        mTotalDamage++;
                    }
                    rolls = rolls + "   (d20:" + nat1 + ") ";
                    rolls = rolls + cumDamage + "+" + dmg.getDamageString();
                    rolls = rolls + '\n';
                } else if (nat1 == 1) { // crit nat 1
                    rolls = rolls + "   Threat miss: natural 1\n";
                    // A failed confirmation still totals the normal hit damage held over from the
                    // previous entry, or the 1 nonlethal hp that its line shows.
                    mTotalDamage += (nHdamage > 0) ? nHdamage : 1;
                } else if (total < mTargetAC) { // crit miss
                    rolls = rolls + "   Threat: Miss. (" + total + " to Hit) ";
                    rolls = rolls + "(d20:" + nat1 + ")\n";
                    mTotalDamage += (nHdamage > 0) ? nHdamage : 1;
                } else {
                    // Confirmed once the confirmation total reaches mTargetAC.
                    rolls = rolls + "   Threat conf.: AC " + total;

                    nHdamage += (int)dmg.getDamage(); 

                    if (nHdamage > 0) {
                        rolls = rolls + "  for " + nHdamage + " hp  ";
                        mTotalDamage += nHdamage;
                    } else {
                        rolls = rolls + "  for 1 hp (nonlethal) ";
                        mTotalDamage++;
                    }
                    rolls = rolls + "(d20:" + nat1 + ") ";
                    rolls = rolls + cumDamage + "+" + dmg.getDamageString();
                    rolls = rolls + '\n';
                }
                resultList.add(rolls);
            }
            // Recorded after every entry so that a following threat entry can show the attack's
            // own roll.
            nLastRoll = nat1;
        }

        Iterator<String> it_result = resultList.iterator();
        // Joined in list order; each line already ends with a newline.
        while(it_result.hasNext()) {resultString = resultString + it_result.next();}
        return resultString;
    }

    /**
     * Walks the same lists as getAttackResultString but builds a compact form and leaves
     * mTotalDamage untouched. Here nat2 holds the total from mHitTotals, not a second die, and
     * second dice are never shown.
     */
    public String getShortAttackResultString() 
    {
        List<String> resultList = new ArrayList<String>();

        String resultString = "";

        Iterator<Integer> d20_1it  = mHitRolls.iterator();
        Iterator<Integer> totalIt  = mHitTotals.iterator();
        Iterator<Damage> it_Dmg  = mDamages.iterator();
        ListIterator<Boolean> it_Threat = mIsThreat.listIterator();

        int nat1 = 0, nat2 = 0;
        int nHdamage = 0;
        int nSdamage = 0;
        String special = "";

        Damage d;
        while (d20_1it.hasNext()) {
            nat1 = d20_1it.next().intValue();
            nat2 = totalIt.next().intValue();
            String rolls = "";
            
            // non-threat roll:
            if (!it_Threat.next().booleanValue()) {
                d = it_Dmg.next();
                // These are reset for each attack entry; a following threat entry adds its crit
                // amounts to them so its line shows the combined damage.
                nHdamage = (int)d.getDamage();
                nSdamage = (int)d.getSimpleDamage();
                special  = d.getSpecialDamage();
                if (nat1 == 20) { // nat 20
                    rolls = rolls + " Hit: natural 20";
                    // In mode -2 a non-positive simple damage is shown as 1 nonlethal hp. The
                    // exception is when the Damage reports noNormal() and special text exists;
                    // then the special text and the full damage are shown.
                    if ((nSdamage <= 0) && (mAdvantage == -2)) {
                        if ((!d.noNormal()) || (special.length() <= 0)) {
                            if (d.allNormal()) {
                                rolls = rolls + "  for 1 nonlethal hp";
                            } else {
                                rolls = rolls + "  for 1 nonlethal " + special + " hp";
                            }
                        } else {
                            rolls = rolls + "  for " + special+"="+nHdamage + " hp";
                        }
                    } else {
                        if (d.allNormal()) {
                            rolls = rolls + "  for " + nSdamage+special + " hp";
                        } else {
                            rolls = rolls + "  for " + nSdamage+special+"="+nHdamage + " hp";
                        }
                    }

                } else if (nat1 == 1) { // nat 1
                    rolls = rolls + " Miss. (natural 1)";

                } else if (nat2 < mTargetAC) { // miss
                    rolls = rolls + " Miss. (" + nat2 + " to Hit)";
                    boolean threat = false;
                    if (it_Threat.hasNext()) {
                        threat = it_Threat.next().booleanValue();
                        it_Threat.previous();
                    }
                    if (threat && (mAdvantage == -2)) {
                        // skip the confirmation entry of the missed threat
                        it_Threat.next();
                        // These step past the confirmation entry so they stay aligned with
                        // it_Threat.
                        it_Dmg.next();
                        d20_1it.next();
                        totalIt.next();
                    }
                } else {    // hit
                    rolls = rolls + " Hit: AC " + nat2;
                    if ((nSdamage <= 0) && (mAdvantage == -2)) {
                        if ((!d.noNormal()) || (special.length() <= 0)) {
                            if (d.allNormal()) {
                                rolls = rolls + "  for 1 nonlethal hp";
                            } else {
                                rolls = rolls + "  for 1 nonlethal " + special + " hp";
                            }
                        } else {
                            rolls = rolls + "  for " + special+"="+nHdamage + " hp";
                        }
                    } else {
                        if (d.allNormal()) {
                            rolls = rolls + "  for " + nSdamage+special + " hp";
                        } else {
                            rolls = rolls + "  for " + nSdamage+special+"="+nHdamage + " hp";
                        }
                    }
                }
            } else {    // threat roll
                d = it_Dmg.next();
                // Adds to the values left by the preceding attack entry, so the line reports the
                // normal hit plus the crit extra.
                nHdamage += (int)d.getDamage();
                nSdamage += (int)d.getSimpleDamage();
                special += d.getSpecialDamage();

                // rolled the threat test
                if (mAdvantage != -2) { // crit
                    // Outside mode -2 the attack's own line is dropped and replaced by one
                    // critical line.
                    resultList.remove(resultList.size()-1);
                    rolls = rolls + " Hit: (critical)";
                    if (d.allNormal()) {
                        rolls = rolls + " for " + nSdamage+special + " hp";
                    } else {
                        rolls = rolls + " for " + nSdamage+special+"="+nHdamage + " hp";
                    }
                } else if (nat1 == 20) { // crit nat 20
                    rolls = rolls + "    Threat: Hit (natural 20)";

                    if (nSdamage > 0) {
                        if (d.allNormal()) {
                            rolls = rolls + "  for " + nSdamage+special + " hp";
                        } else {
                            rolls = rolls + "  for " + nSdamage+special+"="+nHdamage + " hp";
                        }
                    } else {
                        if ((d.noNormal()) && (special.length() > 0)) {
                            rolls = rolls + "  for " + special+"="+nHdamage + " hp";
                        } else {
                            if (d.allNormal()) {
                                rolls = rolls + "  for 1 nonlethal hp";
                            } else {
                                rolls = rolls + "  for 1 nonlethal " + special + " hp";
                            }
                        }
                    }
                } else if (nat1 == 1) { // crit nat 1
                    rolls = rolls + "    Threat: Miss. (natural 1)";
                } else if (nat2 < mTargetAC) { // crit miss
                    rolls = rolls + "    Threat: Miss. (" + nat2 + " to Hit)";
                } else {
                    rolls = rolls + "    Threat: Hit AC " + nat2;

                    if (nSdamage > 0) {
                        if (d.allNormal()) {
                            rolls = rolls + "  for " + nSdamage+special + " hp";
                        } else {
                            rolls = rolls + "  for " + nSdamage+special+"="+nHdamage + " hp";
                        }
                    } else {
                        if ((d.noNormal()) && (special.length() > 0)) {
                            rolls = rolls + "  for " + special+"="+nHdamage + " hp";
                        } else {
                            if (d.allNormal()) {
                                rolls = rolls + "  for 1 nonlethal hp";
                            } else {
                                rolls = rolls + "  for 1 nonlethal " + special + " hp";
                            }
                        }
                    }
                }
            }
            // Entries are separated by newlines, with none after the last one.
            if (d20_1it.hasNext()) {
                rolls = rolls + "\n";
            }
            resultList.add(rolls);
        }

        Iterator<String> it_result = resultList.iterator();
        while(it_result.hasNext()) {resultString = resultString + it_result.next();}
        return resultString;
    }

    public int getTotalDamage() 
    {
        // The constructor sets -1, and getAttackResultString starts from zero and only adds
        // positive amounts, so any value above -1 means it has already run.
        if (mTotalDamage > -1) {
            return mTotalDamage;
        }
        // this also determines the total Damage
        getAttackResultString();
        return mTotalDamage;
    }
}
