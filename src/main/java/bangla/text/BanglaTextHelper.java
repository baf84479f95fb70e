/*
 * Compares typed Bengali answers with an Answer's accepted spellings after unifying nukta forms,
 * sorts single chars into classes by Unicode range, and cuts words into syllable clusters. The
 * three static helpers at the top need no setup. Every other public method is an instance method
 * reached through getInstance, which fills the vowel-sign map and conjunct lists once and then
 * returns the same object. splitSyllables filters its input with isBengaliChar and picks cut
 * points with isConsonant, isIndependentVowel, isVowelSign and isSignMark. isJoinable applies
 * ordered rules to decide whether a new piece may be appended to the previous syllable, and the
 * word-list checks read string arrays from Android resources through a Context.
 */
package bangla.text;

import android.content.Context;
import android.text.TextUtils;

import app.res.ids.IntegerRes;
import game.model.Answer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instance state is filled only inside getInstance, so the static matching helpers above it work
 * even if getInstance has never been called.
 */
public class BanglaTextHelper {
    /**
     * Null until the first getInstance call and never replaced after that; vowelSignFor reads its
     * tables through this field instead of through this.
     */
    private static BanglaTextHelper instance;
    /**
     * Maps an independent vowel or mark to the form written after a consonant; filled once in
     * getInstance and read by vowelSignFor.
     */
    private Map vowelSigns = new HashMap();
    /**
     * Built by appending every group list below in a fixed order inside getInstance, so an entry
     * added twice to a group appears twice here; getAllConjuncts hands out this list.
     */
    private List allConjuncts = new ArrayList();
    /**
     * Each group list holds conjunct strings that share a letter; all are filled once in
     * getInstance, and outside it only raCompounds is read again, by isRaCompound.
     */
    private List yaConjuncts = new ArrayList();
    private List raConjuncts = new ArrayList();
    private List laConjuncts = new ArrayList();
    private List baConjuncts = new ArrayList();
    private List nnaConjuncts = new ArrayList();
    private List naConjuncts = new ArrayList();
    private List maConjuncts = new ArrayList();
    private List raCompounds = new ArrayList();
    private List kaCompounds = new ArrayList();
    private List kshaCompounds = new ArrayList();
    private List gaCompounds = new ArrayList();
    private List ngaCompounds = new ArrayList();
    private List ngaKshaCompounds = new ArrayList();
    private List caCompounds = new ArrayList();
    private List cchaCompounds = new ArrayList();
    private List jaCompounds = new ArrayList();
    private List jnaCompounds = new ArrayList();
    private List nyaCompounds = new ArrayList();
    private List ttaCompounds = new ArrayList();
    private List nnaTaCompounds = new ArrayList();
    private List ttaDhaCompounds = new ArrayList();
    private List ttaBaCompounds = new ArrayList();
    private List ddaCompounds = new ArrayList();
    private List ddhaCompounds = new ArrayList();
    private List nnaCompounds = new ArrayList();
    private List nnaRaCompounds = new ArrayList();
    private List paCompounds = new ArrayList();
    private List baCompounds = new ArrayList();
    private List maCompounds = new ArrayList();
    private List mraCompounds = new ArrayList();
    private List laCompounds = new ArrayList();
    private List shaCompounds = new ArrayList();
    private List shaTaCompounds = new ArrayList();
    private List shraCompounds = new ArrayList();
    private List saCompounds = new ArrayList();
    private List sraCompounds = new ArrayList();
    /**
     * Each varga array holds five char codes in ascending order, which Arrays.binarySearch in the
     * matching is...Consonant method requires; with an unsorted array the search could miss a
     * member.
     */
    private char velarVarga[] = {
            (char) 2453, (char) 2454, (char) 2455, (char) 2456, (char) 2457 };
    private char palatalVarga[] = {
            (char) 2458, (char) 2459, (char) 2460, (char) 2461, (char) 2462 };
    private char retroflexVarga[] = {
            (char) 2463, (char) 2464, (char) 2465, (char) 2466, (char) 2467 };
    private char dentalVarga[] = {
            (char) 2468, (char) 2469, (char) 2470, (char) 2471, (char) 2472 };
    private char labialVarga[] = {
            (char) 2474, (char) 2475, (char) 2476, (char) 2477, (char) 2478 };

    // Rewrites nukta letters and র as base letter plus nukta so spellings compare equal.
    public static String normalizeNukta(String s){
        // replaceAll takes a regular expression, but none of these patterns holds a regex
        // metacharacter, so each is matched literally; the four rewrites run in sequence on the
        // previous result, and a null s throws here.
        String s1 = s.replaceAll("\u09DC", "ড\u09BC");
        String s2 = s1.replaceAll("\u09DD", "ঢ\u09BC");
        String s3 = s2.replaceAll("র", "ব\u09BC");
        String s4 = s3.replaceAll("\u09DF", "য\u09BC");
        return s4 ;
    }
    /**
     * Both sides go through normalizeNukta, so a precomposed letter matches its base-plus-nukta
     * spelling; null or empty on either side gives false, so two empty strings never count as
     * equal.
     */
    public static boolean equalsNormalized(String s, String t){
        if(s == null || t == null || TextUtils.isEmpty(s) || TextUtils.isEmpty(t)) {
            return false;
        }
        String u = normalizeNukta(s);
        String v = normalizeNukta(t);
        return u.equals(v);
    }

    // True if the input matches the answer's value, its alternate value or any listed alternative.
    public static boolean matchesRule(String input, Answer answer) {
        // A null answer or one with an empty primary value is rejected before any comparison, so
        // alternate values and alternatives alone can never make an input match.
        if(TextUtils.isEmpty(input) || answer == null || TextUtils.isEmpty(answer.getValue())) {
            return false;
        }

        boolean isValidAnswer = equalsNormalized(input, answer.getValue());

        // Seeded with the primary result so that, when no alternate value exists, this flag adds
        // nothing new to the final OR.
        boolean isValidAltAnswer = isValidAnswer;
        if (!TextUtils.isEmpty(answer.getAltValue())) {
            isValidAltAnswer = equalsNormalized(input, answer.getAltValue());
        }
        // Also seeded with the primary result. Once any alternative matches, later ones are
        // skipped but the loop still runs to the end; with alternatives [a, b, c] and input equal
        // to b, c is never compared.
        boolean isValidSubAnswer = isValidAnswer;
        if(answer.getAlternatives() !=null && !answer.getAlternatives().isEmpty()) {
            for(String s :answer.getAlternatives()) {
                if (!isValidSubAnswer) {
                    isValidSubAnswer = equalsNormalized(input, s);
                }
            }
        }

        return isValidAnswer || isValidAltAnswer || isValidSubAnswer;
    }



    /**
     * Private, so objects come only from getInstance.
     */
    private BanglaTextHelper() {
    }

    /**
     * Builds the object and fills its tables only when instance is null; every later call returns
     * that same object without adding entries again.
     */
    public static BanglaTextHelper getInstance() {
        if (instance == null) {
            instance = new BanglaTextHelper();
            // Independent vowels map to the sign used after a consonant, with অ mapping to the
            // empty string; the four marks added below map to themselves.
            instance.vowelSigns.put("অ", "");
            instance.vowelSigns.put("আ", "া");
            instance.vowelSigns.put("ই", "ি");
            instance.vowelSigns.put("ঈ", "ী");
            instance.vowelSigns.put("উ", "ু");
            instance.vowelSigns.put("ঊ", "ূ");
            instance.vowelSigns.put("ঋ", "ৃ");
            instance.vowelSigns.put("এ", "ে");
            instance.vowelSigns.put("ঐ", "ৈ");
            instance.vowelSigns.put("ও", "ো");
            instance.vowelSigns.put("ঔ", "ৌ");

            instance.vowelSigns.put("ঁ", "ঁ");
            instance.vowelSigns.put("ং", "ং");
            instance.vowelSigns.put("ঃ", "ঃ");
            instance.vowelSigns.put("্", "্");

            (instance.yaConjuncts).add("ক্য");
            (instance.yaConjuncts).add("খ্য");
            (instance.yaConjuncts).add("গ্য");
            (instance.yaConjuncts).add("ঘ্য");
            (instance.yaConjuncts).add("ঙ্য");
            (instance.yaConjuncts).add("চ্য");
            (instance.yaConjuncts).add("ছ্য");
            (instance.yaConjuncts).add("জ্য");
            (instance.yaConjuncts).add("ঝ্য");
            (instance.yaConjuncts).add("ঞ্য");
            (instance.yaConjuncts).add("ট্য");
            (instance.yaConjuncts).add("ঠ্য");
            (instance.yaConjuncts).add("ড্য");
            (instance.yaConjuncts).add("ঢ্য");
            (instance.yaConjuncts).add("ণ্য");
            (instance.yaConjuncts).add("ত্য");
            (instance.yaConjuncts).add("থ্য");
            (instance.yaConjuncts).add("দ্য");
            (instance.yaConjuncts).add("ধ্য");
            (instance.yaConjuncts).add("ন্য");
            (instance.yaConjuncts).add("প্য");
            (instance.yaConjuncts).add("ফ্য");
            (instance.yaConjuncts).add("ব্য");
            (instance.yaConjuncts).add("ভ্য");
            (instance.yaConjuncts).add("ম্য");
            (instance.yaConjuncts).add("য্য");
            (instance.yaConjuncts).add("ল্য");
            (instance.yaConjuncts).add("শ্য");
            (instance.yaConjuncts).add("ষ্য");
            (instance.yaConjuncts).add("স্য");
            (instance.yaConjuncts).add("হ্য");
            (instance.yaConjuncts).add("\u09DF\u09CD\u09AF");

            (instance.raConjuncts).add("ক্র");
            (instance.raConjuncts).add("গ্র");
            (instance.raConjuncts).add("ঘ্র");
            (instance.raConjuncts).add("জ্র");
            (instance.raConjuncts).add("ত্র");
            (instance.raConjuncts).add("দ্র");
            (instance.raConjuncts).add("ধ্র");
            (instance.raConjuncts).add("প্র");
            (instance.raConjuncts).add("ফ্র");
            (instance.raConjuncts).add("ভ্র");
            (instance.raConjuncts).add("ম্র");
            (instance.raConjuncts).add("ব্র");
            (instance.raConjuncts).add("শ্র");
            (instance.raConjuncts).add("স্র");
            (instance.raConjuncts).add("স্ট্র");
            (instance.raConjuncts).add("হ্র");
            (instance.raConjuncts).add("ট্র");
            (instance.raConjuncts).add("ড্র");
            (instance.raConjuncts).add("ঢ্র");

            (instance.laConjuncts).add("ক্ল");
            (instance.laConjuncts).add("গ্ল");
            (instance.laConjuncts).add("প্ল");
            (instance.laConjuncts).add("ফ্ল");
            (instance.laConjuncts).add("ব্ল");
            (instance.laConjuncts).add("ম্ল");
            (instance.laConjuncts).add("ল্ল");
            (instance.laConjuncts).add("শ্ল");
            (instance.laConjuncts).add("হ্ল");

            (instance.baConjuncts).add("ক্ব");
            (instance.baConjuncts).add("জ্ব");
            (instance.baConjuncts).add("ট্ব");
            (instance.baConjuncts).add("ত্ব");
            (instance.baConjuncts).add("দ্ব");
            (instance.baConjuncts).add("ধ্ব");
            (instance.baConjuncts).add("ন্ব");
            (instance.baConjuncts).add("ব্ব");
            (instance.baConjuncts).add("ল্ব");
            (instance.baConjuncts).add("শ্ব");
            (instance.baConjuncts).add("স্ব");
            (instance.baConjuncts).add("হ্ব");

            (instance.nnaConjuncts).add("ণ্ণ");
            (instance.nnaConjuncts).add("ষ্ণ");
            (instance.nnaConjuncts).add("হ্ণ");

            (instance.naConjuncts).add("গ্ন");
            (instance.naConjuncts).add("ঘ্ন");
            (instance.naConjuncts).add("ত্ন");
            (instance.naConjuncts).add("ম্ন");
            (instance.naConjuncts).add("স্ন");
            (instance.naConjuncts).add("হ্ন");

            (instance.maConjuncts).add("ক্ম");
            (instance.maConjuncts).add("গ্ম");
            (instance.maConjuncts).add("ঙ্ম");
            (instance.maConjuncts).add("ট্ম");
            (instance.maConjuncts).add("ণ্ম");
            (instance.maConjuncts).add("ত্ম");
            (instance.maConjuncts).add("দ্ম");
            (instance.maConjuncts).add("ধ্ম");
            (instance.maConjuncts).add("ন্ম");
            (instance.maConjuncts).add("ম্ম");
            (instance.maConjuncts).add("ল্ম");
            (instance.maConjuncts).add("শ্ম");
            (instance.maConjuncts).add("ষ্ম");
            (instance.maConjuncts).add("স্ম");
            (instance.maConjuncts).add("হ্ম");

            (instance.raCompounds).add("র\u200D্য");
            (instance.raCompounds).add("র্ক");
            (instance.raCompounds).add("র্খ");
            (instance.raCompounds).add("র্গ");
            (instance.raCompounds).add("র্গ্র");
            (instance.raCompounds).add("র্ঘ");
            (instance.raCompounds).add("র্চ");
            (instance.raCompounds).add("র্ছ");
            (instance.raCompounds).add("র্জ");
            (instance.raCompounds).add("র্জ্জ");
            (instance.raCompounds).add("র্জ্জ");
            (instance.raCompounds).add("র্ঝ");
            (instance.raCompounds).add("র্ট");
            (instance.raCompounds).add("র্ড");
            (instance.raCompounds).add("র্ণ");
            (instance.raCompounds).add("র্ত");
            (instance.raCompounds).add("র্ত্র");
            (instance.raCompounds).add("র্ত্ত");
            (instance.raCompounds).add("র্ত্ম");
            (instance.raCompounds).add("র্থ");
            (instance.raCompounds).add("র্দ");
            (instance.raCompounds).add("র্দ্র");
            (instance.raCompounds).add("র্দ্ব");
            (instance.raCompounds).add("র্দ্ধ্ব");
            (instance.raCompounds).add("র্ধ");
            (instance.raCompounds).add("র্ধ্ব");
            (instance.raCompounds).add("র্ন");
            (instance.raCompounds).add("র্প");
            (instance.raCompounds).add("র্ফ");
            (instance.raCompounds).add("র্ব");
            (instance.raCompounds).add("র্ভ");
            (instance.raCompounds).add("র্ম");
            (instance.raCompounds).add("র্য");
            (instance.raCompounds).add("র্ল");
            (instance.raCompounds).add("র্শ");
            (instance.raCompounds).add("র্শ্ব");
            (instance.raCompounds).add("র্ষ");
            (instance.raCompounds).add("র্ষ্ণ");
            (instance.raCompounds).add("র্হ");
            (instance.raCompounds).add("র্ঢ");
            (instance.raCompounds).add("র্স");

            (instance.kaCompounds).add("ক্ক");
            (instance.kaCompounds).add("ক্ত");
            (instance.kaCompounds).add("ক্ষ");
            (instance.kaCompounds).add("ক্স");

            (instance.kshaCompounds).add("ক্ষ্য");
            (instance.kshaCompounds).add("ক্ষ্ণ");
            (instance.kshaCompounds).add("ক্ষ্ম");
            (instance.kshaCompounds).add("ক্ষ্ব");
            (instance.kshaCompounds).add("ক্ত্র");
            (instance.kshaCompounds).add("ক্ট");
            (instance.kshaCompounds).add("ক্ট্র");
            (instance.kshaCompounds).add("খ্র");

            (instance.gaCompounds).add("গ্গ");
            (instance.gaCompounds).add("গ্ব");
            (instance.gaCompounds).add("গ্ধ");
            (instance.gaCompounds).add("গ্ধ্র");

            (instance.ngaCompounds).add("ঙ্ক");
            (instance.ngaCompounds).add("ঙ্খ");
            (instance.ngaCompounds).add("ঙ্গ");
            (instance.ngaCompounds).add("ঙ্ঘ");

            (instance.ngaKshaCompounds).add("ঙ্ক্ষ");

            (instance.caCompounds).add("চ্চ");
            (instance.caCompounds).add("চ্ছ");
            (instance.caCompounds).add("চ্ঞ");

            (instance.cchaCompounds).add("চ্ছ্ব");
            (instance.cchaCompounds).add("চ্ছ্র");

            (instance.jaCompounds).add("জ্জ");
            (instance.jaCompounds).add("জ্ঝ");
            (instance.jaCompounds).add("জ্ঞ");

            (instance.jnaCompounds).add("জ্ঞ্য");
            (instance.jnaCompounds).add("জ্জ্ব");

            (instance.nyaCompounds).add("ঞ্চ");
            (instance.nyaCompounds).add("ঞ্ছ");
            (instance.nyaCompounds).add("ঞ্জ");
            (instance.nyaCompounds).add("ঞ্ঝ");

            (instance.ttaCompounds).add("ট্ট");
            (instance.ttaCompounds).add("থ্র");
            (instance.ttaCompounds).add("থ্ব");

            (instance.nnaTaCompounds).add("ণ্ট");
            (instance.nnaTaCompounds).add("ণ্ঠ");
            (instance.nnaTaCompounds).add("ণ্ড");
            (instance.nnaTaCompounds).add("ণ্ব");
            (instance.nnaTaCompounds).add("ণ্ঢ");
            (instance.nnaTaCompounds).add("ণ্ড্র");

            (instance.ttaDhaCompounds).add("ত্ত");
            (instance.ttaDhaCompounds).add("ত্থ");

            (instance.ttaBaCompounds).add("ত্ত্ব");
            (instance.ttaBaCompounds).add("ত্ম্য");

            (instance.ddhaCompounds).add("ড্ড");
            (instance.ddhaCompounds).add("ড্ব");

            (instance.ddaCompounds).add("দ্গ");
            (instance.ddaCompounds).add("দ্ঘ");
            (instance.ddaCompounds).add("দ্দ");
            (instance.ddaCompounds).add("দ্দ্ব");
            (instance.ddaCompounds).add("দ্ধ");
            (instance.ddaCompounds).add("দ্ভ");
            (instance.ddaCompounds).add("দ্ভ্র");
            (instance.ddaCompounds).add("দ্ধ্ব");
            (instance.ddaCompounds).add("ধ্ন");

            (instance.nnaCompounds).add("ন্ত");
            (instance.nnaCompounds).add("ন্থ");
            (instance.nnaCompounds).add("ন্থ্র");
            (instance.nnaCompounds).add("ন্দ");
            (instance.nnaCompounds).add("ন্ধ");
            (instance.nnaCompounds).add("ন্ন");
            (instance.nnaCompounds).add("ন্ট");
            (instance.nnaCompounds).add("ন্ট্র");
            (instance.nnaCompounds).add("ন্স");
            (instance.nnaCompounds).add("ন্ড");
            (instance.nnaCompounds).add("ন্ড্র");

            (instance.nnaRaCompounds).add("ন্ত্র");
            (instance.nnaRaCompounds).add("ন্ত্ব");
            (instance.nnaRaCompounds).add("ন্দ্ব");
            (instance.nnaRaCompounds).add("ন্দ্র");
            (instance.nnaRaCompounds).add("ন্ধ্র");
            (instance.nnaRaCompounds).add("ন্ধ্য");
            (instance.nnaRaCompounds).add("ন্ন্য");

            (instance.paCompounds).add("প্ত");
            (instance.paCompounds).add("প্প");
            (instance.paCompounds).add("প্স");
            (instance.paCompounds).add("প্ন");
            (instance.paCompounds).add("প্ট");

            (instance.baCompounds).add("ব্জ");
            (instance.baCompounds).add("ব্দ");
            (instance.baCompounds).add("ব্ধ");

            (instance.maCompounds).add("ম্প");
            (instance.maCompounds).add("ম্ফ");
            (instance.maCompounds).add("ম্ব");
            (instance.maCompounds).add("ম্ভ");

            (instance.mraCompounds).add("ম্প্র");
            (instance.mraCompounds).add("ম্ভ্র");

            (instance.laCompounds).add("ল্ক");
            (instance.laCompounds).add("ল্গ");
            (instance.laCompounds).add("ল্প");
            (instance.laCompounds).add("ল্ড");
            (instance.laCompounds).add("ল্ট");

            (instance.shaCompounds).add("শ্চ");
            (instance.shaCompounds).add("শ্ছ");
            (instance.shaCompounds).add("শ্ন");

            (instance.shaTaCompounds).add("ষ্ক");
            (instance.shaTaCompounds).add("ষ্ট");
            (instance.shaTaCompounds).add("ষ্ঠ");
            (instance.shaTaCompounds).add("ষ্প");
            (instance.shaTaCompounds).add("ষ্ফ");
            (instance.shaTaCompounds).add("ষ্ব");

            (instance.shraCompounds).add("ষ্ট্র");
            (instance.shraCompounds).add("ষ্ত্র");
            (instance.shraCompounds).add("ষ্প্র");
            (instance.shraCompounds).add("ষ্ক্র");

            (instance.saCompounds).add("স্ক");
            (instance.saCompounds).add("স্খ");
            (instance.saCompounds).add("স্ত");
            (instance.saCompounds).add("স্থ");
            (instance.saCompounds).add("স্প");
            (instance.saCompounds).add("স্ফ");
            (instance.saCompounds).add("স্ট");

            (instance.sraCompounds).add("স্ত্র");
            (instance.sraCompounds).add("স্প্র");
            (instance.sraCompounds).add("স্ত্ব");
            (instance.sraCompounds).add("স্ক্র");

            (instance.allConjuncts).addAll(instance.yaConjuncts);
            (instance.allConjuncts).addAll(instance.raConjuncts);
            (instance.allConjuncts).addAll(instance.laConjuncts);
            (instance.allConjuncts).addAll(instance.baConjuncts);
            (instance.allConjuncts).addAll(instance.nnaConjuncts);
            (instance.allConjuncts).addAll(instance.naConjuncts);
            (instance.allConjuncts).addAll(instance.maConjuncts);
            (instance.allConjuncts).addAll(instance.raCompounds);
            (instance.allConjuncts).addAll(instance.kaCompounds);
            (instance.allConjuncts).addAll(instance.kshaCompounds);
            (instance.allConjuncts).addAll(instance.gaCompounds);
            (instance.allConjuncts).addAll(instance.ngaCompounds);
            (instance.allConjuncts).addAll(instance.ngaKshaCompounds);
            (instance.allConjuncts).addAll(instance.caCompounds);
            (instance.allConjuncts).addAll(instance.cchaCompounds);
            (instance.allConjuncts).addAll(instance.jaCompounds);
            (instance.allConjuncts).addAll(instance.jnaCompounds);
            (instance.allConjuncts).addAll(instance.nyaCompounds);
            (instance.allConjuncts).addAll(instance.ttaCompounds);
            (instance.allConjuncts).addAll(instance.nnaTaCompounds);
            (instance.allConjuncts).addAll(instance.ttaDhaCompounds);
            (instance.allConjuncts).addAll(instance.ttaBaCompounds);
            (instance.allConjuncts).addAll(instance.ddaCompounds);
            (instance.allConjuncts).addAll(instance.ddhaCompounds);
            (instance.allConjuncts).addAll(instance.nnaCompounds);
            (instance.allConjuncts).addAll(instance.nnaRaCompounds);
            (instance.allConjuncts).addAll(instance.paCompounds);
            (instance.allConjuncts).addAll(instance.baCompounds);
            (instance.allConjuncts).addAll(instance.maCompounds);
            (instance.allConjuncts).addAll(instance.mraCompounds);
            (instance.allConjuncts).addAll(instance.laCompounds);
            (instance.allConjuncts).addAll(instance.shaCompounds);
            (instance.allConjuncts).addAll(instance.shaTaCompounds);
            (instance.allConjuncts).addAll(instance.shraCompounds);
            (instance.allConjuncts).addAll(instance.saCompounds);
            (instance.allConjuncts).addAll(instance.sraCompounds);
        }
        // At this point allConjuncts and every group list are filled, and they are never changed
        // again by this class.
        return instance;
    }

    private boolean isPunctuation(char c){
        if(c=='?'||
                c=='/'||
                c==';'||
                c==','||
                c=='_'||
                c=='-'||
                c=='.'||
                c=='!'||
                c==':'||
                c=='"'||
                c=='\''||
                c=='('||
                c==')'||
                "\u09F7".equals(String.valueOf(c))||
                "\u0964".equals(String.valueOf(c)))
            return true;

        return false;
    }

    // Splits Bengali text into syllable clusters after dropping non-Bengali characters.
    // Empty branches keep the current character in the running syllable.
    public List splitSyllables(String syllable){
        List syllables = new ArrayList();
        // These two exact strings are returned whole, before the null check; because equals is
        // called on the literal, a null argument does not throw here and reaches the empty-list
        // return below.
        if("র\u200D্য".equals(syllable)){
            syllables.add(syllable);
            return syllables;
        }
        if("র\u200D্যা".equals(syllable)){
            syllables.add(syllable);
            return syllables;
        }
        if(syllable==null || syllable.length()==0){
            return syllables;
        }

        // Every char outside the Bengali block and the three zero-width chars is dropped first, so
        // spaces, ASCII digits and Latin letters never reach the loop and never appear in any
        // cluster; input that filters down to nothing yields an empty list.
        char[] rawChars = syllable.toCharArray();
        int length = rawChars.length;
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<length; i++){
            if(isBengaliChar(rawChars[i])){
                buffer.append(rawChars[i]);
            }
        }
        syllable = buffer.toString();
        int keptLength = syllable.length();
        char[] chars = syllable.toCharArray();
        // start is the first index of the cluster being built and count its length; count is
        // zeroed at each cut and incremented at the top of the next pass, so it always equals pos
        // - start + 1 when a cluster is taken.
        int count=0, start=0;
        for(int pos=0;pos<keptLength;pos++){
            count++;
            // The last char always closes the final cluster, which also keeps the pos+1 lookahead
            // in range for every branch below.
            if(pos+1>=keptLength){
                syllables.add(joinChars(chars, start, count, syllables));
                break;
            }
            // Branches are tested in order and the first match wins; each either cuts after pos
            // (adds the cluster and moves start past pos) or keeps the char in the running
            // cluster. Example: কলম cuts after ক and after ল, giving [ক, ল, ম].
            if(isConsonant(chars[pos]) && isConsonant(chars[pos+1])){
                syllables.add(joinChars(chars, start, count, syllables));
                start=(pos+1);
                count=0;
            }else if(isConsonant(chars[pos]) && isIndependentVowel(chars[pos+1])){
                // A consonant followed by an independent vowel ends its cluster, because that
                // vowel begins a new one.
                syllables.add(joinChars(chars, start, count, syllables));
                start=pos+1;
                count=0;
            }else if(isConsonant(chars[pos]) && isVowelSign(chars[pos+1])){

            }else if(isIndependentVowel(chars[pos]) && isSignMark(chars[pos+1])){

            }else if(chars[pos]=='অ' && (chars[pos+1]=='্')){

            }else if(isZeroWidthJoiner(chars[pos])){

            }else if(isIndependentVowel(chars[pos])){
                // An independent vowel not followed by a sign mark stands alone as a cluster,
                // since the sign-mark case was caught by an earlier branch.
                syllables.add(joinChars(chars, start, count, syllables));
                start=pos+1;
                count=0;
            }else if(" ".equalsIgnoreCase(String.valueOf(chars[pos]))){

            }else
            if(isVowelSign(chars[pos]) && isVowelSign(chars[pos+1])){

            }else if(isVowelSign(chars[pos]) && isSignMark(chars[pos+1])){

            }else if(isVowelSign(chars[pos])){
                // A vowel sign ends the cluster unless another vowel sign or a sign mark follows.
                // Example: in কাজ, ক then া is kept, া then জ cuts, giving [কা, জ].
                syllables.add(joinChars(chars, start, count, syllables));
                start=pos+1;
                count=0;
            }else if(isConsonant(chars[pos]) && isSignMark(chars[pos+1])){

            }else if(!isSignMark(chars[pos])){

            }else{
                syllables.add(joinChars(chars, start, count, syllables));
                start=pos+1;
                count=0;
            }
        }
        return syllables;
    }

    /**
     * Builds the text of chars[start] through chars[start + count - 1]; start + count must not
     * exceed chars.length, which splitSyllables guarantees through its count bookkeeping.
     */
    public String joinChars(char[] chars, int start, int count, List list){
        String str = "";
        for(int pos=start;pos<start+count;pos++){
            str +=(chars[pos]);
        }
        return str;
    }
    /**
     * Uses the static instance field; since the constructor is private, any receiver came from
     * getInstance, so that field is already set. Besides map keys, ্য and র্ are returned
     * unchanged, and anything else, null included, gives null, which isJoinable treats as a
     * refusal.
     */
    public String vowelSignFor(String vowel) {
        if((vowel != null) && instance.vowelSigns.containsKey(vowel))
            return (String)instance.vowelSigns.get(vowel);
        else
        if("্য".equals(vowel))
            return "্য";
        if("র্".equals(vowel))
            return "র্";
        else
            return null;
    }

    /**
     * Hands out the field itself, so a caller that modifies the list changes what every later
     * caller sees.
     */
    public List getAllConjuncts() {
        return allConjuncts;
    }

    public boolean isBaseWord(Context context, String word) {
        // The string array resource is loaded and wrapped on every call and searched linearly;
        // matching is exact, with no nukta normalization as used in equalsNormalized.
        List words = Arrays.asList(context.getResources().getStringArray(IntegerRes.baseWords));
        return words.contains(word);
    }
    public boolean isExtraWord(Context context, String word) {
        List words = Arrays.asList(context.getResources().getStringArray(IntegerRes.extraWords));
        return words.contains(word);
    }

    public boolean isBengaliChar(char c) {
        if (c >= '\u0980' && c <= '\u09FF' || isZeroWidthJoiner(c))
            return true;
        else
            return false;
    }

    /**
     * Whitespace is accepted alongside Bengali chars, so a phrase of several words can pass; empty
     * input gives true because the loop never runs, while null gives false.
     */
    public boolean isBengaliWord(CharSequence chars) {
        boolean isBengaliWord = true;
        if (chars == null)
            return false;
        for (int i = 0; i < chars.length(); i++) {
            boolean isSpace = Character.isWhitespace(chars.charAt(i));
            boolean isBengali = isSpace || isBengaliChar(chars.charAt(i));
            isBengaliWord = (isBengaliWord && isBengali) || isZeroWidthJoiner(chars.charAt(i));
        }
        return isBengaliWord;
    }

    /**
     * Same scan as isBengaliWord, except that whitespace counts as acceptable only when
     * doCheckSpace is true; with false, a space is judged like any other non-Bengali char.
     */
    public boolean isBengaliWordWithSpace(CharSequence chars, boolean doCheckSpace) {
        boolean isBengaliWord = true;
        if (chars == null)
            return false;
        for (int i = 0; i < chars.length(); i++) {
            boolean isSpace = Character.isWhitespace(chars.charAt(i));
            boolean isBengali = (doCheckSpace && isSpace) || isBengaliChar(chars.charAt(i));
            isBengaliWord = (isBengaliWord && isBengali) || isZeroWidthJoiner(chars.charAt(i));
        }
        return isBengaliWord;
    }

    public boolean isPalatalConsonant(String c) {
        boolean yes = false;
        // Null input and strings that are not one char long give false.
        if (c != null && c.toCharArray().length == 1) {
            char cC = c.toCharArray()[0];
            // binarySearch returns a non-negative index only when the char is present in the
            // sorted palatalVarga array.
            if (Arrays.binarySearch(palatalVarga, cC) >= 0)
                yes = true;
            else
                yes = false;
        }
        return yes;
    }

    public boolean isConsonant(char c) {
        boolean yes = false;
        if (c == '\u09DC')
            return true;
        if (c == '\u09DD')
            return true;
        if (c == '\u09DE')
            return true;
        if (c == '\u09DF')
            return true;
        if (c == '\u09CE')
            return true;
        if (c >= '\u0995' && c <= '\u09B9')
            yes = true;
        else
            yes = false;
        return yes;
    }

    /**
     * Like isBengaliWord, but chars listed in isPunctuation, such as ? , . and quotes, are also
     * accepted.
     */
    public boolean isBengaliTextWithPunctuation(CharSequence chars) {
        boolean isBengaliWord = true;
        if (chars == null)
            return false;
        for (int i = 0; i < chars.length(); i++) {
            boolean isSpace = Character.isWhitespace(chars.charAt(i));
            boolean isBengali = isSpace || isBengaliChar(chars.charAt(i));
            isBengaliWord = (isBengaliWord && isBengali) || isZeroWidthJoiner(chars.charAt(i)) ||
                    isPunctuation(chars.charAt(i));
        }
        return isBengaliWord;
    }

    public boolean isHasanta(char c) {
        return c == '\u09CD';
    }

    /**
     * Same single-char binarySearch test as isPalatalConsonant, against velarVarga; a longer
     * string, even a consonant plus a sign, gives false.
     */
    public boolean isVelarConsonant(String c) {
        boolean yes = false;
        if (c != null && c.toCharArray().length == 1) {
            char cC = c.toCharArray()[0];
            if (Arrays.binarySearch(velarVarga, cC) >= 0)
                yes = true;
            else
                yes = false;
        }
        return yes;
    }

    public boolean isSignMark(char c) {
        return c >= '\u0981' && c <= '\u0983';
    }

    /**
     * Single-char binarySearch test against labialVarga; null or multi-char input gives false.
     */
    public boolean isLabialConsonant(String c) {
        boolean yes = false;
        if (c != null && c.toCharArray().length == 1) {
            char cC = c.toCharArray()[0];
            if (Arrays.binarySearch(labialVarga, cC) >= 0)
                yes = true;
            else
                yes = false;
        }
        return yes;
    }

    // Whether currentSyllable may be appended to previousSyllable.
    public boolean isJoinable(String previousSyllable, String currentSyllable) {
        if (previousSyllable == null || previousSyllable.length() == 0)
            return false;
        char previousEnd = previousSyllable.charAt(previousSyllable.length() - 1);
        char currentStart = currentSyllable.charAt(0);
        // A previous অ্য accepts only আ or a piece that starts with a sign mark.
        if ("অ্য".equals(previousSyllable))
            return "আ".equals(currentSyllable) || isSignMark(currentStart);
        if ("অ".equals(previousSyllable) && "্য".equals(currentSyllable))
            return true;
        if ("\u09DF".equals(previousSyllable) && "্য".equals(currentSyllable))
            return true;
        if ("র্য".equals(previousSyllable) && "্য".equals(currentSyllable))
            return true;
        if ("র\u200D্য".equals(previousSyllable) && "আ".equals(currentSyllable))
            return true;
        if ("র\u200D্য".equals(previousSyllable))
            return false;
        // A ্য piece is refused when previous already holds one, is one of the listed letters, or
        // ends in a vowel, vowel sign or sign mark, and the next check accepts it otherwise.
        // Example: (ক, ্য) passes here and returns true next, while (কা, ্য) is refused because া
        // is a vowel sign.
        if ((previousSyllable.contains("্য") || "\u09DF".equals(previousSyllable) ||
                "র".equals(previousSyllable) || "ৎ".equals(previousSyllable) ||
                isIndependentVowel(previousEnd) || isVowelSign(previousEnd) ||
                isSignMark(previousEnd)) && "্য".equals(currentSyllable))
            return false;
        if (!previousSyllable.contains("্য") && "্য".equals(currentSyllable))
            return true;
        // A র্ piece is refused after any single char or the listed endings, and accepted after
        // any other previous that does not start with র; one that does start with র falls through
        // every later rule and ends false.
        if ((previousSyllable.length() == 1 || "\u09DF".equals(previousSyllable) ||
                "র".equals(previousSyllable) || "ৎ".equals(previousSyllable) ||
                isIndependentVowel(previousEnd) || isVowelSign(previousEnd) ||
                isSignMark(previousEnd)) && "র্".equals(currentSyllable))
            return false;
        if (!previousSyllable.startsWith("র") && "র্".equals(currentSyllable))
            return true;
        // ৎ takes neither a sign mark nor an independent vowel after it.
        if ("ৎ".equals(previousSyllable) && (isSignMark(currentStart) || isIndependentVowel(currentStart)))
            return false;
        // The remaining rules compare char classes at the seam, previous last char against current
        // first char. Example: (ক, ং) matches consonant + sign mark and returns true.
        if (isIndependentVowel(previousEnd) && isSignMark(currentStart))
            return true;
        if (isConsonant(previousEnd) && isIndependentVowel(currentStart))
            return true;
        if (isConsonant(previousEnd) && isSignMark(currentStart))
            return true;
        if (isConsonant(previousEnd) && isHasanta(currentStart))
            return true;
        if (isVowelSign(previousEnd) && isSignMark(currentStart))
            return true;
        // A one-char piece with no vowel-sign mapping is refused here; anything else that reaches
        // this point also ends false.
        if (currentSyllable.length() == 1) {
            String vs = vowelSignFor(currentSyllable);
            if (vs == null)
                return false;
            if (isIndependentVowel(previousEnd) && isSignMark(currentStart))
                return true;
        }

        return false;
    }

    public boolean isVowelSign(char c) {
        return c >= '\u09BC' && c <= '\u09CC';
    }

    /**
     * Single-char binarySearch test against retroflexVarga; null or multi-char input gives false.
     */
    public boolean isRetroflexConsonant(String c) {
        boolean yes = false;
        if (c != null && c.toCharArray().length == 1) {
            char cC = c.toCharArray()[0];
            if (Arrays.binarySearch(retroflexVarga, cC) >= 0)
                yes = true;
            else
                yes = false;
        }
        return yes;
    }

    /**
     * Single-char binarySearch test against dentalVarga; null or multi-char input gives false.
     */
    public boolean isDentalConsonant(String c) {
        boolean yes = false;
        if (c != null && c.toCharArray().length == 1) {
            char cC = c.toCharArray()[0];
            if (Arrays.binarySearch(dentalVarga, cC) >= 0)
                yes = true;
            else
                yes = false;
        }
        return yes;
    }

    public boolean isZeroWidthJoiner(char c) {
        if("\u200D".equals(String.valueOf(c)) || "\u200B".equals(String.valueOf(c)) || "\u200C".equals(String.valueOf(c)) )
            return true;
        else
            return false;
    }

    /**
     * Prepends র্ to the suffix and looks the result up in raCompounds; for example, ক forms র্ক,
     * which is listed, so the result is true. A null suffix becomes the text র্null and gives
     * false.
     */
    public boolean isRaCompound(String compoundSuffix) {
        String initialCompound = "র্";
        String compound = initialCompound + compoundSuffix;
        return raCompounds.contains(compound);
    }

    public boolean isIndependentVowel(char c) {
        return c >= '\u0985' && c <= '\u0994';
    }
}
