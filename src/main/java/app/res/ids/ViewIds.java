/*
 * Gathers view resource ids as static int constants in two blocks. The first block writes 365 ids
 * as hexadecimal literals that all share the high half 0x7f09, grouped as viewA to viewZ and
 * viewLa to viewLz, each name with numeric suffixes. The second block binds readable names to
 * fields of the generated R class. Callers read the fields directly, so there is no shared state
 * and no call order. The literals stay as written whatever the build does, while the R-backed
 * names take the numbers of the current build.
 */
package app.res.ids;

import com.talmelio.bongcrossword.R;

/**
 * Being abstract only blocks new ViewIds(); every member is static, so code reaches the ids as
 * ViewIds.name without an instance.
 */
public abstract class ViewIds {

    /**
     * Each single-letter group is a bare name plus suffixes 0 to 5, and the suffix picks a value
     * range: bare names use 0x7f090064 to 0x7f09008e, suffix 0 uses 0x7f0900c9 to 0x7f0900e5,
     * suffix 1 uses 0x7f09011c to 0x7f090198, suffix 2 uses 0x7f0901ea to 0x7f09021e, suffix 3
     * uses 0x7f090290 to 0x7f0902e3, suffix 4 uses 0x7f09033c to 0x7f090388, and suffix 5 uses
     * 0x7f0903cb to 0x7f0903fa. Within each range the values rise from A to Z, so group A holds
     * the lowest value of each.
     */
    public static final int viewA   = 0x7f090064;
    /**
     * A static final int set from a literal is a compile-time constant, so javac copies the number
     * into each class that reads it; a changed value here reaches those classes only once they are
     * recompiled as well.
     */
    public static final int viewA0  = 0x7f0900c9;
    public static final int viewA1  = 0x7f09011c;
    public static final int viewA2  = 0x7f0901ea;
    public static final int viewA3  = 0x7f090290;
    public static final int viewA4  = 0x7f09033c;
    public static final int viewA5  = 0x7f0903cb;

    /**
     * viewB is one above viewA in the bare column and in suffixes 0 and 2, but suffix 3 moves by
     * seven (0x7f090290 to 0x7f090297) and suffix 4 by fourteen (0x7f09033c to 0x7f09034a), so
     * neighbouring names are not always neighbouring numbers.
     */
    public static final int viewB   = 0x7f090065;
    public static final int viewB0  = 0x7f0900ca;
    public static final int viewB1  = 0x7f09011e;
    public static final int viewB2  = 0x7f0901eb;
    public static final int viewB3  = 0x7f090297;
    public static final int viewB4  = 0x7f09034a;
    public static final int viewB5  = 0x7f0903cd;

    /**
     * Group C is exactly one above group B in every column except suffix 1, where viewC1 =
     * 0x7f09012c lands fourteen above viewB1 = 0x7f09011e.
     */
    public static final int viewC   = 0x7f090066;
    public static final int viewC0  = 0x7f0900cb;
    public static final int viewC1  = 0x7f09012c;
    public static final int viewC2  = 0x7f0901ec;
    public static final int viewC3  = 0x7f090298;
    public static final int viewC4  = 0x7f09034b;
    public static final int viewC5  = 0x7f0903ce;

    /**
     * Every value in group D is exactly one more than its match in group C, from viewD =
     * 0x7f090067 after 0x7f090066 up to viewD5 = 0x7f0903cf after 0x7f0903ce; X against W is the
     * only other pair of single-letter groups that lines up this evenly.
     */
    public static final int viewD   = 0x7f090067;
    public static final int viewD0  = 0x7f0900cc;
    public static final int viewD1  = 0x7f09012d;
    public static final int viewD2  = 0x7f0901ed;
    public static final int viewD3  = 0x7f090299;
    public static final int viewD4  = 0x7f09034c;
    public static final int viewD5  = 0x7f0903cf;

    /**
     * Group E leaves a value out of the bare column: viewD is 0x7f090067 and viewE is 0x7f090069,
     * so no field here holds 0x7f090068. Suffix 1 has a wider hole, 0x7f09012e to 0x7f090133,
     * between viewD1 and viewE1.
     */
    public static final int viewE   = 0x7f090069;
    public static final int viewE0  = 0x7f0900cd;
    public static final int viewE1  = 0x7f090134;
    public static final int viewE2  = 0x7f0901ee;
    public static final int viewE3  = 0x7f09029a;
    public static final int viewE4  = 0x7f090352;
    public static final int viewE5  = 0x7f0903d0;

    /**
     * viewF again skips one bare value, 0x7f09006a, and viewF3 = 0x7f0902a6 lies twelve above
     * viewE3 = 0x7f09029a; viewF2 = 0x7f0901f1 moves by three from viewE2 = 0x7f0901ee.
     */
    public static final int viewF   = 0x7f09006b;
    public static final int viewF0  = 0x7f0900ce;
    public static final int viewF1  = 0x7f090135;
    public static final int viewF2  = 0x7f0901f1;
    public static final int viewF3  = 0x7f0902a6;
    public static final int viewF4  = 0x7f090353;
    public static final int viewF5  = 0x7f0903d1;

    /**
     * From F to G five columns step by one and two jump: viewG1 = 0x7f090137 is two above viewF1 =
     * 0x7f090135, and viewG4 = 0x7f090357 is four above viewF4 = 0x7f090353.
     */
    public static final int viewG   = 0x7f09006c;
    public static final int viewG0  = 0x7f0900cf;
    public static final int viewG1  = 0x7f090137;
    public static final int viewG2  = 0x7f0901f2;
    public static final int viewG3  = 0x7f0902a7;
    public static final int viewG4  = 0x7f090357;
    public static final int viewG5  = 0x7f0903d2;

    /**
     * viewH3 = 0x7f0902b6 lies fifteen above viewG3 = 0x7f0902a7, the widest step in the suffix-3
     * range so far. viewH1 = 0x7f09013a moves by three from viewG1, and the rest move by one.
     */
    public static final int viewH   = 0x7f09006d;
    public static final int viewH0  = 0x7f0900d0;
    public static final int viewH1  = 0x7f09013a;
    public static final int viewH2  = 0x7f0901f3;
    public static final int viewH3  = 0x7f0902b6;
    public static final int viewH4  = 0x7f090358;
    public static final int viewH5  = 0x7f0903d3;

    /**
     * viewI2 = 0x7f0901ff lies twelve above viewH2 = 0x7f0901f3, the widest step in the suffix-2
     * range from A to I.
     */
    public static final int viewI   = 0x7f09006e;
    public static final int viewI0  = 0x7f0900d1;
    public static final int viewI1  = 0x7f09013c;
    public static final int viewI2  = 0x7f0901ff;
    public static final int viewI3  = 0x7f0902b8;
    public static final int viewI4  = 0x7f09035a;
    public static final int viewI5  = 0x7f0903d4;

    public static final int viewJ   = 0x7f09006f;
    public static final int viewJ0  = 0x7f0900d2;
    public static final int viewJ1  = 0x7f090141;
    public static final int viewJ2  = 0x7f090200;
    public static final int viewJ3  = 0x7f0902b9;
    public static final int viewJ4  = 0x7f09035b;
    public static final int viewJ5  = 0x7f0903d5;

    /**
     * viewK5 = 0x7f0903d7 leaves 0x7f0903d6 without a field after viewJ5 = 0x7f0903d5, and viewK1
     * = 0x7f090147 sits six above viewJ1 = 0x7f090141.
     */
    public static final int viewK   = 0x7f090070;
    public static final int viewK0  = 0x7f0900d3;
    public static final int viewK1  = 0x7f090147;
    public static final int viewK2  = 0x7f090201;
    public static final int viewK3  = 0x7f0902ba;
    public static final int viewK4  = 0x7f09035c;
    public static final int viewK5  = 0x7f0903d7;

    /**
     * viewL and its suffixes belong to the single-letter block and lie in its ranges (viewL =
     * 0x7f090071). They are separate from the viewLa to viewLz block below, whose bare names start
     * at 0x7f090011.
     */
    public static final int viewL   = 0x7f090071;
    public static final int viewL0  = 0x7f0900d4;
    public static final int viewL1  = 0x7f090153;
    public static final int viewL2  = 0x7f090202;
    public static final int viewL3  = 0x7f0902bf;
    public static final int viewL4  = 0x7f09035d;
    public static final int viewL5  = 0x7f0903d8;

    /**
     * From L to M the bare column and suffixes 0 and 4 move by one. viewM1 = 0x7f09015c is nine
     * above viewL1 = 0x7f090153, and viewM3 = 0x7f0902cb is twelve above viewL3 = 0x7f0902bf.
     */
    public static final int viewM   = 0x7f090072;
    public static final int viewM0  = 0x7f0900d5;
    public static final int viewM1  = 0x7f09015c;
    public static final int viewM2  = 0x7f090204;
    public static final int viewM3  = 0x7f0902cb;
    public static final int viewM4  = 0x7f09035e;
    public static final int viewM5  = 0x7f0903da;

    /**
     * Group N is one above group M everywhere except suffix 1, where viewN1 = 0x7f090161 lies five
     * above viewM1 = 0x7f09015c.
     */
    public static final int viewN   = 0x7f090073;
    public static final int viewN0  = 0x7f0900d6;
    public static final int viewN1  = 0x7f090161;
    public static final int viewN2  = 0x7f090205;
    public static final int viewN3  = 0x7f0902cc;
    public static final int viewN4  = 0x7f09035f;
    public static final int viewN5  = 0x7f0903db;

    /**
     * viewO1 = 0x7f090171 sits sixteen above viewN1 = 0x7f090161, and viewO5 = 0x7f0903e4 sits
     * nine above viewN5 = 0x7f0903db; the other five columns step by one.
     */
    public static final int viewO   = 0x7f090074;
    public static final int viewO0  = 0x7f0900d7;
    public static final int viewO1  = 0x7f090171;
    public static final int viewO2  = 0x7f090206;
    public static final int viewO3  = 0x7f0902cd;
    public static final int viewO4  = 0x7f090360;
    public static final int viewO5  = 0x7f0903e4;

    /**
     * Group P moves by one from O in five columns and by two in suffixes 1 and 3: 0x7f090171 to
     * 0x7f090173, and 0x7f0902cd to 0x7f0902cf.
     */
    public static final int viewP   = 0x7f090075;
    public static final int viewP0  = 0x7f0900d8;
    public static final int viewP1  = 0x7f090173;
    public static final int viewP2  = 0x7f090207;
    public static final int viewP3  = 0x7f0902cf;
    public static final int viewP4  = 0x7f090361;
    public static final int viewP5  = 0x7f0903e5;

    /**
     * Between P and Q, five columns leave values without a field: bare 0x7f090076, suffix 0 at
     * 0x7f0900d9 and 0x7f0900da, suffix 1 at 0x7f090174, suffix 3 at 0x7f0902d0 and 0x7f0902d1,
     * and suffix 4 at 0x7f090362.
     */
    public static final int viewQ   = 0x7f090077;
    public static final int viewQ0  = 0x7f0900db;
    public static final int viewQ1  = 0x7f090175;
    public static final int viewQ2  = 0x7f090208;
    public static final int viewQ3  = 0x7f0902d2;
    public static final int viewQ4  = 0x7f090363;
    public static final int viewQ5  = 0x7f0903e6;

    /**
     * viewR3 = 0x7f0902d6 and viewR4 = 0x7f090367 each lie four above their Q values (0x7f0902d2
     * and 0x7f090363). The bare column and suffixes 2 and 5 step by one, and suffixes 0 and 1 step
     * by two.
     */
    public static final int viewR   = 0x7f090078;
    public static final int viewR0  = 0x7f0900dd;
    public static final int viewR1  = 0x7f090177;
    public static final int viewR2  = 0x7f090209;
    public static final int viewR3  = 0x7f0902d6;
    public static final int viewR4  = 0x7f090367;
    public static final int viewR5  = 0x7f0903e7;

    /**
     * viewS1 = 0x7f09017e is seven above viewR1 = 0x7f090177, the largest move from R to S; viewS2
     * and viewS3 each move by two, and the rest move by one.
     */
    public static final int viewS   = 0x7f090079;
    public static final int viewS0  = 0x7f0900de;
    public static final int viewS1  = 0x7f09017e;
    public static final int viewS2  = 0x7f09020b;
    public static final int viewS3  = 0x7f0902d8;
    public static final int viewS4  = 0x7f090368;
    public static final int viewS5  = 0x7f0903e8;

    /**
     * From S to T the bare column skips 0x7f09007a, suffix 4 skips 0x7f090369 and 0x7f09036a, and
     * suffix 5 jumps six, from 0x7f0903e8 to 0x7f0903ee.
     */
    public static final int viewT   = 0x7f09007b;
    public static final int viewT0  = 0x7f0900df;
    public static final int viewT1  = 0x7f09017f;
    public static final int viewT2  = 0x7f09020c;
    public static final int viewT3  = 0x7f0902d9;
    public static final int viewT4  = 0x7f09036b;
    public static final int viewT5  = 0x7f0903ee;

    /**
     * viewU5 = 0x7f0903f5 lies seven above viewT5 = 0x7f0903ee. After it, the suffix-5 range
     * climbs by exactly one per letter from viewV5 to viewZ5, up to 0x7f0903fa.
     */
    public static final int viewU   = 0x7f09007c;
    public static final int viewU0  = 0x7f0900e0;
    public static final int viewU1  = 0x7f090182;
    public static final int viewU2  = 0x7f090211;
    public static final int viewU3  = 0x7f0902da;
    public static final int viewU4  = 0x7f09036e;
    public static final int viewU5  = 0x7f0903f5;

    /**
     * The bare column jumps from viewU = 0x7f09007c to viewV = 0x7f090088, so 0x7f09007d to
     * 0x7f090087 fall to no field in this class; the other columns of V stay within four of U.
     */
    public static final int viewV   = 0x7f090088;
    public static final int viewV0  = 0x7f0900e1;
    public static final int viewV1  = 0x7f090183;
    public static final int viewV2  = 0x7f090212;
    public static final int viewV3  = 0x7f0902de;
    public static final int viewV4  = 0x7f090370;
    public static final int viewV5  = 0x7f0903f6;

    /**
     * viewW4 = 0x7f09037e lies fourteen above viewV4 = 0x7f090370, as wide as the step from viewA4
     * to viewB4; viewW1 and viewW2 move by five and six.
     */
    public static final int viewW   = 0x7f090089;
    public static final int viewW0  = 0x7f0900e2;
    public static final int viewW1  = 0x7f090188;
    public static final int viewW2  = 0x7f090218;
    public static final int viewW3  = 0x7f0902df;
    public static final int viewW4  = 0x7f09037e;
    public static final int viewW5  = 0x7f0903f7;

    /**
     * Group X is exactly one above group W in all seven columns, from 0x7f090089 to 0x7f09008a up
     * to 0x7f0903f7 to 0x7f0903f8.
     */
    public static final int viewX   = 0x7f09008a;
    public static final int viewX0  = 0x7f0900e3;
    public static final int viewX1  = 0x7f090189;
    public static final int viewX2  = 0x7f090219;
    public static final int viewX3  = 0x7f0902e0;
    public static final int viewX4  = 0x7f09037f;
    public static final int viewX5  = 0x7f0903f8;

    /**
     * viewY = 0x7f09008d skips 0x7f09008b and 0x7f09008c after viewX, and viewY2 = 0x7f09021d lies
     * four above viewX2 = 0x7f090219.
     */
    public static final int viewY   = 0x7f09008d;
    public static final int viewY0  = 0x7f0900e4;
    public static final int viewY1  = 0x7f09018b;
    public static final int viewY2  = 0x7f09021d;
    public static final int viewY3  = 0x7f0902e1;
    public static final int viewY4  = 0x7f090380;
    public static final int viewY5  = 0x7f0903f9;

    /**
     * Group Z closes each single-letter range, and in several columns the next L range starts
     * right after it: viewZ = 0x7f09008e is followed by viewLa0 = 0x7f09008f, viewZ0 = 0x7f0900e5
     * by viewLa1 = 0x7f0900e6, and viewZ5 = 0x7f0903fa by viewLa6 = 0x7f0903fb.
     */
    public static final int viewZ   = 0x7f09008e;
    public static final int viewZ0  = 0x7f0900e5;
    public static final int viewZ1  = 0x7f090198;
    public static final int viewZ2  = 0x7f09021e;
    public static final int viewZ3  = 0x7f0902e3;
    public static final int viewZ4  = 0x7f090388;
    public static final int viewZ5  = 0x7f0903fa;

    /**
     * The viewLa to viewLz block uses the same suffix scheme, shifted. Its bare names take
     * 0x7f090011 to 0x7f090063, just below viewA. Its suffix-k range lies after the single-letter
     * range for suffix k-1 (or the bare range when k is 0) and before the single-letter range for
     * suffix k; for example, viewLz0 = 0x7f0900c8 is one below viewA0 = 0x7f0900c9. Ordered by
     * value, the two blocks alternate range by range from 0x7f090011 up to 0x7f0903fb, so in every
     * group the values rise with the suffix.
     */
    public static final int viewLa  = 0x7f090011;
    public static final int viewLa0 = 0x7f09008f;
    public static final int viewLa1 = 0x7f0900e6;
    public static final int viewLa2 = 0x7f09019a;
    public static final int viewLa3 = 0x7f090220;
    public static final int viewLa4 = 0x7f0902e4;
    public static final int viewLa5 = 0x7f090389;
    /**
     * viewLa6 = 0x7f0903fb is the highest literal in the class, one above viewZ5 = 0x7f0903fa, and
     * the only suffix 6; La is therefore the one group with eight fields instead of seven.
     */
    public static final int viewLa6 = 0x7f0903fb;

    /**
     * Group Lb is one above La in six columns, while viewLb2 = 0x7f09019f lies five above viewLa2
     * = 0x7f09019a. From here on, each L group ends at suffix 5.
     */
    public static final int viewLb  = 0x7f090012;
    public static final int viewLb0 = 0x7f090090;
    public static final int viewLb1 = 0x7f0900e7;
    public static final int viewLb2 = 0x7f09019f;
    public static final int viewLb3 = 0x7f090221;
    public static final int viewLb4 = 0x7f0902e5;
    public static final int viewLb5 = 0x7f09038a;

    public static final int viewLc  = 0x7f090013;
    public static final int viewLc0 = 0x7f090099;
    public static final int viewLc1 = 0x7f0900e8;
    public static final int viewLc2 = 0x7f0901a5;
    public static final int viewLc3 = 0x7f090224;
    public static final int viewLc4 = 0x7f0902e6;
    public static final int viewLc5 = 0x7f09038c;

    /**
     * viewLd = 0x7f090041 lies 46 above viewLc = 0x7f090013, the widest step in the L bare range,
     * so 0x7f090014 to 0x7f090040 have no field here. viewLd5 = 0x7f090391 moves five from
     * viewLc5.
     */
    public static final int viewLd  = 0x7f090041;
    public static final int viewLd0 = 0x7f09009a;
    public static final int viewLd1 = 0x7f0900e9;
    public static final int viewLd2 = 0x7f0901a7;
    public static final int viewLd3 = 0x7f090225;
    public static final int viewLd4 = 0x7f0902e7;
    public static final int viewLd5 = 0x7f090391;

    /**
     * Group Le is one above Ld in six columns; only viewLe5 = 0x7f090399 differs, sitting eight
     * above viewLd5 = 0x7f090391.
     */
    public static final int viewLe  = 0x7f090042;
    public static final int viewLe0 = 0x7f09009b;
    public static final int viewLe1 = 0x7f0900ea;
    public static final int viewLe2 = 0x7f0901a8;
    public static final int viewLe3 = 0x7f090226;
    public static final int viewLe4 = 0x7f0902e8;
    public static final int viewLe5 = 0x7f090399;

    public static final int viewLf  = 0x7f090045;
    public static final int viewLf0 = 0x7f09009c;
    public static final int viewLf1 = 0x7f0900eb;
    public static final int viewLf2 = 0x7f0901a9;
    public static final int viewLf3 = 0x7f090228;
    public static final int viewLf4 = 0x7f0902ee;
    public static final int viewLf5 = 0x7f09039c;

    public static final int viewLg  = 0x7f090046;
    public static final int viewLg0 = 0x7f09009d;
    public static final int viewLg1 = 0x7f0900ec;
    public static final int viewLg2 = 0x7f0901ab;
    public static final int viewLg3 = 0x7f09022b;
    public static final int viewLg4 = 0x7f0902ef;
    public static final int viewLg5 = 0x7f09039d;

    public static final int viewLh  = 0x7f09004a;
    public static final int viewLh0 = 0x7f09009e;
    public static final int viewLh1 = 0x7f0900ed;
    public static final int viewLh2 = 0x7f0901ad;
    public static final int viewLh3 = 0x7f09022c;
    public static final int viewLh4 = 0x7f0902f3;
    public static final int viewLh5 = 0x7f09039e;

    public static final int viewLi  = 0x7f09004b;
    public static final int viewLi0 = 0x7f0900a3;
    public static final int viewLi1 = 0x7f0900ee;
    public static final int viewLi2 = 0x7f0901b0;
    public static final int viewLi3 = 0x7f09022d;
    public static final int viewLi4 = 0x7f0902f4;
    public static final int viewLi5 = 0x7f09039f;

    public static final int viewLj  = 0x7f09004c;
    public static final int viewLj0 = 0x7f0900a6;
    public static final int viewLj1 = 0x7f0900ef;
    public static final int viewLj2 = 0x7f0901b2;
    public static final int viewLj3 = 0x7f09022e;
    public static final int viewLj4 = 0x7f0902f6;
    public static final int viewLj5 = 0x7f0903a2;

    /**
     * viewLk1 = 0x7f0900f5 breaks a run: from viewLa1 to viewLj1 the L suffix-1 values are ten
     * consecutive numbers, 0x7f0900e6 to 0x7f0900ef, and Lk1 lands six past the last of them.
     */
    public static final int viewLk  = 0x7f09004d;
    public static final int viewLk0 = 0x7f0900a7;
    public static final int viewLk1 = 0x7f0900f5;
    public static final int viewLk2 = 0x7f0901b6;
    public static final int viewLk3 = 0x7f09022f;
    public static final int viewLk4 = 0x7f0902f8;
    public static final int viewLk5 = 0x7f0903a4;

    public static final int viewLl  = 0x7f09004e;
    public static final int viewLl0 = 0x7f0900a9;
    public static final int viewLl1 = 0x7f0900f6;
    public static final int viewLl2 = 0x7f0901b9;
    public static final int viewLl3 = 0x7f090234;
    public static final int viewLl4 = 0x7f0902fb;
    public static final int viewLl5 = 0x7f0903a5;

    public static final int viewLm  = 0x7f090050;
    public static final int viewLm0 = 0x7f0900aa;
    public static final int viewLm1 = 0x7f0900f8;
    public static final int viewLm2 = 0x7f0901bd;
    public static final int viewLm3 = 0x7f090238;
    public static final int viewLm4 = 0x7f0902fd;
    public static final int viewLm5 = 0x7f0903a6;

    /**
     * viewLn3 = 0x7f090251 lies 25 above viewLm3 = 0x7f090238, and viewLn4 = 0x7f090307 lies ten
     * above viewLm4 = 0x7f0902fd; viewLn = 0x7f090056 is six above viewLm.
     */
    public static final int viewLn  = 0x7f090056;
    public static final int viewLn0 = 0x7f0900ab;
    public static final int viewLn1 = 0x7f0900ff;
    public static final int viewLn2 = 0x7f0901c0;
    public static final int viewLn3 = 0x7f090251;
    public static final int viewLn4 = 0x7f090307;
    public static final int viewLn5 = 0x7f0903a7;

    public static final int viewLo  = 0x7f090057;
    public static final int viewLo0 = 0x7f0900b1;
    public static final int viewLo1 = 0x7f090100;
    public static final int viewLo2 = 0x7f0901c6;
    public static final int viewLo3 = 0x7f090252;
    public static final int viewLo4 = 0x7f090309;
    public static final int viewLo5 = 0x7f0903a8;

    public static final int viewLp  = 0x7f090058;
    public static final int viewLp0 = 0x7f0900b2;
    public static final int viewLp1 = 0x7f090104;
    public static final int viewLp2 = 0x7f0901c7;
    public static final int viewLp3 = 0x7f090253;
    public static final int viewLp4 = 0x7f09030b;
    public static final int viewLp5 = 0x7f0903a9;

    /**
     * viewLq1 = 0x7f09010d is nine above viewLp1 = 0x7f090104, while the other six Lq values move
     * by at most two from Lp.
     */
    public static final int viewLq  = 0x7f090059;
    public static final int viewLq0 = 0x7f0900b3;
    public static final int viewLq1 = 0x7f09010d;
    public static final int viewLq2 = 0x7f0901c9;
    public static final int viewLq3 = 0x7f090254;
    public static final int viewLq4 = 0x7f09030c;
    public static final int viewLq5 = 0x7f0903aa;

    public static final int viewLr  = 0x7f09005a;
    public static final int viewLr0 = 0x7f0900b4;
    public static final int viewLr1 = 0x7f09010f;
    public static final int viewLr2 = 0x7f0901ca;
    public static final int viewLr3 = 0x7f090257;
    public static final int viewLr4 = 0x7f09030d;
    public static final int viewLr5 = 0x7f0903ae;

    /**
     * viewLs4 = 0x7f090322 jumps 21 above viewLr4 = 0x7f09030d, the widest step in the L suffix-4
     * range.
     */
    public static final int viewLs  = 0x7f09005b;
    public static final int viewLs0 = 0x7f0900b7;
    public static final int viewLs1 = 0x7f090110;
    public static final int viewLs2 = 0x7f0901cb;
    public static final int viewLs3 = 0x7f090259;
    public static final int viewLs4 = 0x7f090322;
    public static final int viewLs5 = 0x7f0903af;

    public static final int viewLt  = 0x7f09005c;
    public static final int viewLt0 = 0x7f0900b9;
    public static final int viewLt1 = 0x7f090111;
    public static final int viewLt2 = 0x7f0901cc;
    public static final int viewLt3 = 0x7f09025a;
    public static final int viewLt4 = 0x7f090329;
    public static final int viewLt5 = 0x7f0903b4;

    public static final int viewLu  = 0x7f09005d;
    public static final int viewLu0 = 0x7f0900be;
    public static final int viewLu1 = 0x7f090112;
    public static final int viewLu2 = 0x7f0901d1;
    public static final int viewLu3 = 0x7f09025b;
    public static final int viewLu4 = 0x7f09032c;
    public static final int viewLu5 = 0x7f0903b5;

    /**
     * viewLv2 = 0x7f0901de lies thirteen above viewLu2 = 0x7f0901d1, and viewLv3 = 0x7f090267 lies
     * twelve above viewLu3 = 0x7f09025b; viewLv itself skips 0x7f09005e.
     */
    public static final int viewLv  = 0x7f09005f;
    public static final int viewLv0 = 0x7f0900c4;
    public static final int viewLv1 = 0x7f090113;
    public static final int viewLv2 = 0x7f0901de;
    public static final int viewLv3 = 0x7f090267;
    public static final int viewLv4 = 0x7f09032f;
    public static final int viewLv5 = 0x7f0903b6;

    public static final int viewLw  = 0x7f090060;
    public static final int viewLw0 = 0x7f0900c5;
    public static final int viewLw1 = 0x7f090114;
    public static final int viewLw2 = 0x7f0901e0;
    public static final int viewLw3 = 0x7f090268;
    public static final int viewLw4 = 0x7f090332;
    public static final int viewLw5 = 0x7f0903b7;

    /**
     * viewLx3 = 0x7f090281 is 25 above viewLw3 = 0x7f090268, tying the step from Lm3 to Ln3 as the
     * widest in the L suffix-3 range.
     */
    public static final int viewLx  = 0x7f090061;
    public static final int viewLx0 = 0x7f0900c6;
    public static final int viewLx1 = 0x7f090115;
    public static final int viewLx2 = 0x7f0901e3;
    public static final int viewLx3 = 0x7f090281;
    public static final int viewLx4 = 0x7f090338;
    public static final int viewLx5 = 0x7f0903b9;

    /**
     * viewLy5 = 0x7f0903c8 lies fifteen above viewLx5 = 0x7f0903b9, and viewLy1 = 0x7f09011a lies
     * five above viewLx1 = 0x7f090115.
     */
    public static final int viewLy  = 0x7f090062;
    public static final int viewLy0 = 0x7f0900c7;
    public static final int viewLy1 = 0x7f09011a;
    public static final int viewLy2 = 0x7f0901e5;
    public static final int viewLy3 = 0x7f090283;
    public static final int viewLy4 = 0x7f090339;
    public static final int viewLy5 = 0x7f0903c8;

    /**
     * Group Lz closes the L block, and each of its values sits just under the matching A value:
     * viewLz = 0x7f090063 under viewA = 0x7f090064, viewLz0 = 0x7f0900c8 under viewA0 =
     * 0x7f0900c9, and viewLz4 = 0x7f09033b under viewA4 = 0x7f09033c, with a wider gap from
     * viewLz3 = 0x7f090284 to viewA3 = 0x7f090290.
     */
    public static final int viewLz  = 0x7f090063;
    public static final int viewLz0 = 0x7f0900c8;
    public static final int viewLz1 = 0x7f09011b;
    public static final int viewLz2 = 0x7f0901e8;
    public static final int viewLz3 = 0x7f090284;
    public static final int viewLz4 = 0x7f09033b;
    public static final int viewLz5 = 0x7f0903c9;

    // the ids that the layouts and menus carry; aapt numbers them
    public static final int ANSWER1                 = R.id.ANSWER1;
    /**
     * Unlike the literals above, these fields follow R, so a rebuild that renumbers resources
     * carries through to them. They run in character-code order of their Java names: capitals
     * first, and an underscore after capital letters but before lowercase ones, which puts
     * board_container after boardContainer.
     */
    public static final int ANSWER2                 = R.id.ANSWER2;
    public static final int ANSWER3                 = R.id.ANSWER3;
    public static final int B0                      = R.id.B0;
    public static final int HEADER_IMAGE            = R.id.HEADER_IMAGE;
    public static final int INTERVIEW_LIST          = R.id.INTERVIEW_LIST;
    public static final int QUESTION_TEXT           = R.id.QUESTION_TEXT;
    public static final int T5                      = R.id.T5;
    public static final int TOOLBAR                 = R.id.TOOLBAR;
    public static final int accent_icon             = R.id.accent_icon;
    public static final int acrossClueTabs          = R.id.acrossClueTabs;
    public static final int acrossHint              = R.id.acrossHint;
    public static final int actionCollapse          = R.id.actionCollapse;
    public static final int actionExpand            = R.id.actionExpand;
    public static final int actionExtra             = R.id.actionExtra;
    public static final int actionKeyboardPrimary   = R.id.actionKeyboardPrimary;
    public static final int actionKeyboardSecondary = R.id.actionKeyboardSecondary;
    public static final int actionMain              = R.id.actionMain;
    public static final int actionSubmit            = R.id.actionSubmit;
    public static final int alarmIcon               = R.id.alarmIcon;
    public static final int answerInput1            = R.id.answerInput1;
    public static final int answerInput2            = R.id.answerInput2;
    public static final int answerInput3            = R.id.answerInput3;
    public static final int answerLayout1           = R.id.answerLayout1;
    public static final int answerLayout2           = R.id.answerLayout2;
    public static final int answerLayout3           = R.id.answerLayout3;
    public static final int authorApplied           = R.id.authorApplied;
    public static final int authorApproved          = R.id.authorApproved;
    public static final int authorAvatar            = R.id.authorAvatar;
    public static final int authorName              = R.id.authorName;
    public static final int authorNotApplied        = R.id.authorNotApplied;
    public static final int authorRejected          = R.id.authorRejected;
    /**
     * boardContainer and board_container read two distinct R fields, R.id.boardContainer and
     * R.id.board_container, so they name separate ids despite the near-identical spelling.
     */
    public static final int boardContainer          = R.id.boardContainer;
    public static final int board_container         = R.id.board_container;
    public static final int board_grid              = R.id.board_grid;
    public static final int board_progress          = R.id.board_progress;
    public static final int board_touch_area        = R.id.board_touch_area;
    public static final int bonusLayout             = R.id.bonusLayout;
    public static final int bonusText               = R.id.bonusText;
    public static final int bottomBar               = R.id.bottomBar;
    public static final int bottomPanel             = R.id.bottomPanel;
    public static final int bravoButton             = R.id.bravoButton;
    public static final int bravoText               = R.id.bravoText;
    public static final int bravoWrapper            = R.id.bravoWrapper;
    public static final int buttonNext              = R.id.buttonNext;
    public static final int buttonPanel             = R.id.buttonPanel;
    public static final int buttonPrevious          = R.id.buttonPrevious;
    public static final int cancelButton            = R.id.cancelButton;
    public static final int celebrationBadge        = R.id.celebrationBadge;
    public static final int celebrationView         = R.id.celebrationView;
    public static final int cellFlipper             = R.id.cellFlipper;
    public static final int cellText                = R.id.cellText;
    public static final int chapterGrid             = R.id.chapterGrid;
    public static final int chapterLabel            = R.id.chapterLabel;
    public static final int chapter_button          = R.id.chapter_button;
    public static final int chapter_panel           = R.id.chapter_panel;
    public static final int checkAnswerButton       = R.id.checkAnswerButton;
    public static final int clearButton             = R.id.clearButton;
    public static final int clearPlaceButton        = R.id.clearPlaceButton;
    public static final int clueHint                = R.id.clueHint;
    public static final int clueHost                = R.id.clueHost;
    public static final int clueMarker              = R.id.clueMarker;
    public static final int clueNavigator           = R.id.clueNavigator;
    public static final int cluePlaceholder         = R.id.cluePlaceholder;
    public static final int clueProgress            = R.id.clueProgress;
    public static final int clueText                = R.id.clueText;
    public static final int clueViewer              = R.id.clueViewer;
    public static final int clueWord                = R.id.clueWord;
    public static final int comingSoon              = R.id.comingSoon;
    public static final int commentList             = R.id.commentList;
    public static final int commentPrompt           = R.id.commentPrompt;
    /**
     * confirmButton reads R.id.submit_button, the same field that submit_button reads below, so
     * the two constants are equal and a comparison with a view's id cannot tell them apart. It
     * sits in the list by its own name, not by the resource name.
     */
    public static final int confirmButton           = R.id.submit_button;
    public static final int contentRoot             = R.id.contentRoot;
    public static final int content_area            = R.id.content_area;
    public static final int correctSummaryRow       = R.id.correctSummaryRow;
    public static final int correctSummaryText      = R.id.correctSummaryText;
    public static final int costText                = R.id.costText;
    public static final int createButton            = R.id.createButton;
    public static final int createGameButton        = R.id.createGameButton;
    public static final int creatorNotice           = R.id.creatorNotice;
    public static final int crossSnapAnswerView     = R.id.crossSnapAnswerView;
    public static final int crossSnapContainer      = R.id.crossSnapContainer;
    public static final int crossSnapPreview        = R.id.crossSnapPreview;
    public static final int crossSnapView           = R.id.crossSnapView;
    public static final int currentClue             = R.id.currentClue;
    public static final int decreaseButton          = R.id.decreaseButton;
    public static final int dialogCancel            = R.id.dialogCancel;
    public static final int dialogConfirm           = R.id.dialogConfirm;
    public static final int dialogMessage           = R.id.dialogMessage;
    public static final int downClueTabs            = R.id.downClueTabs;
    public static final int downHint                = R.id.downHint;
    public static final int editButton              = R.id.editButton;
    public static final int editDraftButton         = R.id.editDraftButton;
    public static final int emptySummaryRow         = R.id.emptySummaryRow;
    public static final int emptySummaryText        = R.id.emptySummaryText;
    public static final int emptyText               = R.id.emptyText;
    public static final int emptyView               = R.id.emptyView;
    public static final int endView                 = R.id.endView;
    public static final int exitOverlay             = R.id.exitOverlay;
    public static final int expandButton            = R.id.expandButton;
    public static final int fab                     = R.id.fab;
    public static final int facebook_button         = R.id.facebook_button;
    /**
     * feedbackButton and feedback_button come from different R fields and so are different ids.
     * The same holds for headerImage and HEADER_IMAGE, toolbar and TOOLBAR, and submitButton and
     * submit_button, since resource names keep their case and underscores.
     */
    public static final int feedbackButton          = R.id.feedbackButton;
    public static final int feedback_button         = R.id.feedback_button;
    public static final int firstName               = R.id.firstName;
    public static final int firstNameField          = R.id.firstNameField;
    public static final int firstNameLayout         = R.id.firstNameLayout;
    public static final int fontDecreaseButton      = R.id.fontDecreaseButton;
    public static final int fontIncreaseButton      = R.id.fontIncreaseButton;
    public static final int footer                  = R.id.footer;
    public static final int footerView              = R.id.footerView;
    public static final int formView                = R.id.formView;
    public static final int gameActionButton        = R.id.gameActionButton;
    public static final int gameBottomBar           = R.id.gameBottomBar;
    public static final int gameHintText            = R.id.gameHintText;
    public static final int gameLeftCell            = R.id.gameLeftCell;
    public static final int gameRightCell           = R.id.gameRightCell;
    public static final int gameStatusText          = R.id.gameStatusText;
    public static final int gameTitleText           = R.id.gameTitleText;
    public static final int gamesList               = R.id.gamesList;
    public static final int gridContainer           = R.id.gridContainer;
    public static final int gridFrame               = R.id.gridFrame;
    public static final int gridView                = R.id.gridView;
    public static final int headerImage             = R.id.headerImage;
    public static final int headerView              = R.id.headerView;
    public static final int helpList                = R.id.helpList;
    public static final int helpRoot                = R.id.helpRoot;
    public static final int helpWebView             = R.id.helpWebView;
    public static final int help_button             = R.id.help_button;
    public static final int hintButton              = R.id.hintButton;
    /**
     * holdingText and holding_text both read R.id.holding_text, so they hold one value under two
     * Java names.
     */
    public static final int holdingText             = R.id.holding_text;
    public static final int holding_text            = R.id.holding_text;
    public static final int hour_picker             = R.id.hour_picker;
    public static final int iconView                = R.id.iconView;
    public static final int increaseButton          = R.id.increaseButton;
    public static final int infoButton              = R.id.infoButton;
    public static final int inputBlocker            = R.id.inputBlocker;
    public static final int inputToggleButton       = R.id.inputToggleButton;
    public static final int inputToggleIndicator    = R.id.inputToggleIndicator;
    public static final int kabochButton            = R.id.kabochButton;
    public static final int kabochCountText         = R.id.kabochCountText;
    public static final int kabochSlot              = R.id.kabochSlot;
    public static final int keyGrid                 = R.id.keyGrid;
    public static final int keyboardHeader          = R.id.keyboardHeader;
    public static final int keyboardIcon            = R.id.keyboardIcon;
    public static final int keyboardPanel           = R.id.keyboardPanel;
    public static final int keyboardView            = R.id.keyboardView;
    public static final int keys_minus              = R.id.keys_minus;
    public static final int keys_panel              = R.id.keys_panel;
    public static final int keys_plus               = R.id.keys_plus;
    public static final int keys_text               = R.id.keys_text;
    public static final int landing_root            = R.id.landing_root;
    public static final int largeScreenMarker       = R.id.largeScreenMarker;
    public static final int lastName                = R.id.lastName;
    public static final int lastNameField           = R.id.lastNameField;
    public static final int lastNameLayout          = R.id.lastNameLayout;
    public static final int leftPadding             = R.id.leftPadding;
    public static final int left_panel              = R.id.left_panel;
    public static final int loadingOverlay          = R.id.loadingOverlay;
    public static final int loadingView             = R.id.loadingView;
    public static final int magicCountText          = R.id.magicCountText;
    public static final int magicLayer              = R.id.magicLayer;
    public static final int magicOverlay            = R.id.magicOverlay;
    public static final int magicPanel              = R.id.magicPanel;
    public static final int magicSlot               = R.id.magicSlot;
    public static final int magicTitle              = R.id.magicTitle;
    public static final int magicUseButton          = R.id.magicUseButton;
    public static final int main_panel              = R.id.main_panel;
    public static final int mask                    = R.id.mask;
    public static final int menu_button             = R.id.menu_button;
    public static final int meritRecycler           = R.id.meritRecycler;
    public static final int messageList             = R.id.messageList;
    public static final int messageText             = R.id.messageText;
    public static final int message_icon            = R.id.message_icon;
    public static final int moreInfoButton          = R.id.moreInfoButton;
    public static final int multiAnswerGroup        = R.id.multiAnswerGroup;
    public static final int nextButton              = R.id.nextButton;
    public static final int nextPage                = R.id.nextPage;
    public static final int noResultPanel           = R.id.noResultPanel;
    public static final int notAnsweredView         = R.id.notAnsweredView;
    public static final int o2                      = R.id.o2;
    public static final int overlay                 = R.id.overlay;
    public static final int panelContent            = R.id.panelContent;
    public static final int panelHeader             = R.id.panelHeader;
    public static final int panelToggle             = R.id.panelToggle;
    public static final int pickImage               = R.id.pickImage;
    public static final int placeNameBn             = R.id.placeNameBn;
    public static final int placeNameBnLayout       = R.id.placeNameBnLayout;
    public static final int placeNameEn             = R.id.placeNameEn;
    public static final int placeNameEnLayout       = R.id.placeNameEnLayout;
    public static final int placeProgress           = R.id.placeProgress;
    public static final int placesRecycler          = R.id.placesRecycler;
    public static final int playButton              = R.id.playButton;
    public static final int prevPage                = R.id.prevPage;
    public static final int profileAdFrame          = R.id.profileAdFrame;
    public static final int profileAdHolder         = R.id.profileAdHolder;
    public static final int profileImage            = R.id.profileImage;
    public static final int profileProgress         = R.id.profileProgress;
    public static final int profile_button          = R.id.profile_button;
    public static final int profile_panel           = R.id.profile_panel;
    public static final int progressBar             = R.id.progressBar;
    public static final int progressPanel           = R.id.progressPanel;
    public static final int progress_view           = R.id.progress_view;
    public static final int purchase_progress       = R.id.purchase_progress;
    public static final int purchase_status         = R.id.purchase_status;
    public static final int rateInfoText            = R.id.rateInfoText;
    public static final int rate_button             = R.id.rate_button;
    public static final int ratingBar               = R.id.ratingBar;
    public static final int ratingComment           = R.id.ratingComment;
    public static final int ratingForm              = R.id.ratingForm;
    public static final int ratingLabel             = R.id.ratingLabel;
    public static final int ratingThanks            = R.id.ratingThanks;
    public static final int reportPanel             = R.id.reportPanel;
    public static final int reportReasonText        = R.id.reportReasonText;
    public static final int resultPanel             = R.id.resultPanel;
    public static final int retryButton             = R.id.retryButton;
    public static final int retryContent            = R.id.retryContent;
    public static final int retryPanel              = R.id.retryPanel;
    public static final int retrySubmit             = R.id.retrySubmit;
    public static final int reviewDetailsButton     = R.id.reviewDetailsButton;
    public static final int reviewInfoButton        = R.id.reviewInfoButton;
    public static final int reviewRetryButton       = R.id.reviewRetryButton;
    public static final int reviewStatusText        = R.id.reviewStatusText;
    public static final int rewardButton            = R.id.rewardButton;
    public static final int rightPadding            = R.id.rightPadding;
    public static final int right_panel             = R.id.right_panel;
    public static final int rootLayout              = R.id.rootLayout;
    public static final int row_text                = R.id.row_text;
    public static final int saveButton              = R.id.saveButton;
    public static final int savePlaceButton         = R.id.savePlaceButton;
    public static final int scoreCard               = R.id.scoreCard;
    public static final int scoreImage              = R.id.scoreImage;
    public static final int scoreLabel              = R.id.scoreLabel;
    public static final int scoreTrackView          = R.id.scoreTrackView;
    public static final int score_minus             = R.id.score_minus;
    public static final int score_panel             = R.id.score_panel;
    public static final int score_plus              = R.id.score_plus;
    public static final int score_text              = R.id.score_text;
    public static final int scrollTarget            = R.id.scrollTarget;
    public static final int scrollView              = R.id.scrollView;
    public static final int secondLastName          = R.id.secondLastName;
    public static final int secondLastNameLayout    = R.id.secondLastNameLayout;
    public static final int secondaryText           = R.id.secondaryText;
    public static final int settings_button         = R.id.settings_button;
    public static final int shadowPanel             = R.id.shadowPanel;
    public static final int share_button            = R.id.share_button;
    public static final int sheet_facebook          = R.id.sheet_facebook;
    public static final int sheet_faq               = R.id.sheet_faq;
    public static final int sheet_feedback          = R.id.sheet_feedback;
    public static final int sheet_help              = R.id.sheet_help;
    public static final int sheet_rate              = R.id.sheet_rate;
    public static final int sheet_settings          = R.id.sheet_settings;
    public static final int sheet_share             = R.id.sheet_share;
    public static final int signUpButton            = R.id.signUpButton;
    public static final int singleAnswerInput       = R.id.singleAnswerInput;
    public static final int singleAnswerLayout      = R.id.singleAnswerLayout;
    public static final int slidingLayout           = R.id.slidingLayout;
    public static final int slidingPanel            = R.id.slidingPanel;
    public static final int smallScreenMarker       = R.id.smallScreenMarker;
    public static final int snackbarRoot            = R.id.snackbarRoot;
    public static final int snapPreview             = R.id.snapPreview;
    public static final int snapWrapper             = R.id.snapWrapper;
    public static final int solutionButton          = R.id.solutionButton;
    public static final int solveButton             = R.id.solveButton;
    public static final int spacer                  = R.id.spacer;
    public static final int sparkFour               = R.id.sparkFour;
    public static final int sparkOne                = R.id.sparkOne;
    public static final int sparkThree              = R.id.sparkThree;
    public static final int sparkTwo                = R.id.sparkTwo;
    public static final int starOne                 = R.id.starOne;
    public static final int starRow                 = R.id.starRow;
    public static final int starThree               = R.id.starThree;
    public static final int starTwo                 = R.id.starTwo;
    public static final int statusBadge             = R.id.statusBadge;
    public static final int statusText              = R.id.statusText;
    /**
     * submitButton is its own R field and differs from submit_button, which is also the value
     * confirmButton holds; submitButton therefore compares unequal to both, while confirmButton
     * and submit_button compare equal.
     */
    public static final int submitButton            = R.id.submitButton;
    public static final int submit_button           = R.id.submit_button;
    public static final int summaryPanel            = R.id.summaryPanel;
    public static final int surface_view            = R.id.surface_view;
    public static final int swipeArea               = R.id.swipeArea;
    public static final int tabLayout               = R.id.tabLayout;
    public static final int timeLabel               = R.id.timeLabel;
    public static final int timerText               = R.id.timerText;
    public static final int today_button            = R.id.today_button;
    public static final int today_panel             = R.id.today_panel;
    public static final int todaysAdFrame           = R.id.todaysAdFrame;
    public static final int todaysAdView            = R.id.todaysAdView;
    public static final int toolbar                 = R.id.toolbar;
    public static final int transactionContent      = R.id.transactionContent;
    public static final int tutorialButton          = R.id.tutorialButton;
    public static final int unitsText               = R.id.unitsText;
    public static final int userActionButton        = R.id.userActionButton;
    public static final int userAvatar              = R.id.userAvatar;
    public static final int userAvatarImage         = R.id.userAvatarImage;
    public static final int userBadgeView           = R.id.userBadgeView;
    public static final int userCommentText         = R.id.userCommentText;
    public static final int userName                = R.id.userName;
    public static final int userNameText            = R.id.userNameText;
    public static final int userPanel               = R.id.userPanel;
    public static final int uttoron_button          = R.id.uttoron_button;
    public static final int uttoron_splash          = R.id.uttoron_splash;
    public static final int viewFlipper             = R.id.viewFlipper;
    public static final int viewPager               = R.id.viewPager;
    public static final int welcome_text            = R.id.welcome_text;
    public static final int wrongSummaryRow         = R.id.wrongSummaryRow;
    public static final int wrongSummaryText        = R.id.wrongSummaryText;
    public static final int yesterdayAdFrame        = R.id.yesterdayAdFrame;
    public static final int yesterdayAdView         = R.id.yesterdayAdView;
    public static final int yesterday_button        = R.id.yesterday_button;
    public static final int yesterday_panel         = R.id.yesterday_panel;
    public static final int yuktaContainer          = R.id.yuktaContainer;
    public static final int yuktaLayout             = R.id.yuktaLayout;
    public static final int yuktaScroll             = R.id.yuktaScroll;

}
