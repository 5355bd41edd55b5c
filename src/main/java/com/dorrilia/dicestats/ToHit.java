/*
 * Holds a list of integers parsed from slash-separated expressions such as "+5/+0". From them it
 * gives a display string and one hit chance per value against an armor number. Each piece is
 * evaluated by javaluator's DoubleEvaluator and truncated toward zero to an int.
 */
package com.dorrilia.dicestats;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import com.fathzer.soft.javaluator.DoubleEvaluator;

public class ToHit {
    private List<Integer> mHits;
    /**
     * Removes whitespace, splits on runs of slashes, skips empty pieces and drops a leading '+';
     * e.g. "+5 / 2*3" gives [5, 6]. Any exception from the evaluator propagates.
     */
    public ToHit(String tohit) {
        mHits = new ArrayList<>();
        tohit = new String(tohit.replaceAll("\\s", ""));
        String[] split = tohit.split("[/]+");
        for (int i=0;i<split.length;++i) {
            if (split[i].length()>0) {
                if (split[i].startsWith("+")) {
                    split[i] = new String(split[i].substring(1));
                }
                Double result = (new DoubleEvaluator()).evaluate(split[i]);
                mHits.add(result.intValue());
            }
        }
    }
    //bonus is assumed to be additive
    public ToHit(String tohit, String bonus) {
        // The bonus is appended to every piece, with a '+' put in front if it has no sign; e.g.
        // "5/0" with bonus "2" evaluates "5+2" and "0+2" to [7, 2]. A piece that fails to evaluate
        // adds 0.
        mHits = new ArrayList<>();
        tohit = new String(tohit.replaceAll("\\s", ""));
        String[] split = tohit.split("[/]+");
        bonus = bonus.replaceAll("\\s","");
        if (!bonus.startsWith("+")&&!bonus.startsWith("-")) {
            if (bonus.length()>0)
            bonus = "+"+bonus;
        }
        for (int i=0;i<split.length;++i) {
            if (split[i].length()>0) {
                if (split[i].startsWith("+")) {
                    split[i] = new String(split[i].substring(1));
                }
                Double result = 0.0;
                try {
                    result = (new DoubleEvaluator()).evaluate(split[i]+bonus);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                mHits.add(result.intValue());
            }
        }
    }

    public List<Integer> getHits() {return mHits;}

    public void addBonusToHit(int adjustments) {
        ListIterator<Integer> it = mHits.listIterator();
        while (it.hasNext()) {
            it.set(it.next()+adjustments);
        }
    }
    /**
     * Joins the values with '/', e.g. [7, -2] gives "7/-2"; an empty list gives an empty string.
     */
    public String getHitString() {
        Iterator<Integer> it = mHits.iterator();
        int value;
        String output = "";
        if (it.hasNext())
            output+=it.next();

        while (it.hasNext()) {
            value = it.next();

            output+="/"+value;
        }
        return output;
    }

    /**
     * Each chance is (21 - armor + value) / 20, clamped to 0.05 to 0.95; e.g. armor 15 and value 5
     * give 0.55, while armor 25 and value 0 give -0.2, which is raised to 0.05.
     */
    public List<Double> getHitChances(int armor) {
        Iterator<Integer> iterator = mHits.iterator();
        double toHit, hitChance;
        List<Double> hitChanceList = new ArrayList<>();
        while (iterator.hasNext()) {
                toHit = iterator.next();
                hitChance = ((20-armor) + toHit + 1.0)/20.0;
                if (hitChance<0.05)
                    hitChance = 0.05;
                else if (hitChance>0.95)
                    hitChance = 0.95;
            hitChanceList.add(hitChance);
        }
        return hitChanceList;
    }

}
