/*
 * Collects short string key constants in one place; interface fields are implicitly public, static
 * and final, so they read as constants anywhere.
 */
package com.b.a.buffer;

public interface ParamKeys {
    /**
     * Each value is the lowercase of its name after KEY_, and all 55 values differ, so a key maps
     * back to exactly one constant.
     */
    String KEY_RS = "rs";
    String KEY_RSS = "rss";
    String KEY_RF = "rf";
    String KEY_CR = "cr";
    String KEY_VD = "vd";
    String KEY_ON = "on";
    String KEY_N = "n";
    String KEY_CH = "ch";
    String KEY_WCH = "wch";
    String KEY_TG = "tg";
    String KEY_U = "u";
    String KEY_ED = "ed";
    String KEY_D = "d";
    String KEY_FR = "fr";
    String KEY_CDN = "cdn";
    String KEY_R = "r";
    String KEY_AF = "af";
    String KEY_PF = "pf";
    String KEY_AC = "ac";
    String KEY_OS = "os";
    String KEY_TZ = "tz";
    String KEY_GE = "ge";
    String KEY_BS = "bs";
    String KEY_PU = "pu";
    String KEY_O = "o";
    String KEY_T = "t";
    String KEY_VOPL = "vopl";
    String KEY_PP = "pp";
    String KEY_E = "e";
    String KEY_FO = "fo";
    String KEY_LVPL = "lvpl";
    String KEY_SFPL = "sfpl";
    String KEY_ADPL = "adpl";
    String KEY_GSVE = "gsve";
    String KEY_GSCM = "gscm";
    String KEY_VP = "vp";
    String KEY_SP = "sp";
    String KEY_SR = "sr";
    String KEY_SN = "sn";
    String KEY_V = "v";
    String KEY_P = "p";
    String KEY_PC = "pc";
    String KEY_L = "l";
    String KEY_F = "f";
    String KEY_B = "b";
    String KEY_S = "s";
    String KEY_SS = "ss";
    String KEY_FL = "fl";
    String KEY_PT = "pt";
    String KEY_CV = "cv";
    String KEY_VR = "vr";
    String KEY_AT = "at";
    String KEY_ADC = "adc";
    String KEY_BA = "ba";
    String KEY_AB = "ab";
}
