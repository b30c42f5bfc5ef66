/*
 * Holds stateless static string helpers: parsing a numeric return code, formatting a price,
 * cleaning a background file name, joining and splitting comma-separated lists, and mapping a font
 * display name to a font key. The methods do not depend on one another. Apart from parseCode, each
 * throws when its argument is null.
 */
package com.fenrorex.idphoto.utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class StringUtil {

    /**
     * A server's return code as an int: 0 when it is missing or not a number.
     */
    public static int parseCode(String rtncode) {
        // Integer.parseInt also throws NumberFormatException for null, so null gives 0. Text with
        // spaces, decimals or a value beyond int range, such as "3000000000", gives 0 as well.
        try {
            return Integer.parseInt(rtncode);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses the price as a whole number and formats it with the Korean currency instance.
     * substring(1) then drops the leading currency sign and leaves grouped digits, so "15000"
     * becomes "15,000". A string such as "15.5" or "" throws NumberFormatException.
     */
    public static String getNumberFormat(Activity activity, String price) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.KOREA);
        return nf.format(Integer.parseInt(price)).substring(1);
    }

    /**
     * Every "/" and "\" is removed, not just leading ones. The "s_" check runs after stripping, so
     * "bg/blue.png" becomes "s_bgblue.png", "/s_a" becomes "s_a", and "s_blue.png" comes back
     * unchanged.
     */
    public static String backgroundFilenameCheck(String name) {
        name = name.replace("/", "");
        name = name.replace("\\", "");
        if (!name.startsWith("s_")) {
            name = "s_"+name;
        }
        return name;
    }

    /**
     * Puts a comma between pieces and none at either end, since conc is empty for the first piece
     * only. An empty list gives "", and a null element appears as "null".
     */
    public static String convertToString(ArrayList<String> list)
    {
        StringBuilder buf = new StringBuilder();
        String conc = "";

        for (String piece : list)
        {
            buf.append(conc).append(piece);
            conc = ",";
        }

        return buf.toString();
    }

    public static ArrayList<String> convertToArray(String str)
    {

        // String.split drops trailing empty strings, so "a,b," gives [a, b], while "" gives a
        // one-element list holding "" rather than an empty list. A piece that contained a comma
        // before convertToString comes back as two pieces. Copying into a new ArrayList makes the
        // result resizable, unlike the fixed-size view from Arrays.asList.
        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(str.split(",")));
        Log.d("test", "list size : "+arrayList.size());
        return arrayList;
    }

    /**
     * Tests the name against each prefix from top to bottom and returns the key of the first
     * match, from "font1" to "font69". Only prefixes are compared, so text after the listed suffix
     * still matches. A new entry whose prefix starts an existing longer prefix must be tested
     * after that longer one, or it will shadow it. A null fontName throws NullPointerException.
     */
    @Nullable
    public static String getFontResId(String fontName) {
        // Entries sharing a family name differ only by their numeric or "S" suffix and take
        // consecutive keys. For example, the seven numeric suffixes of one family map to font11
        // through font17.
        if (fontName.startsWith("HU12월2일120")) {
            return "font1";
        }
        else if (fontName.startsWith("HU12월2일140")) {
            return "font2";
        }
        else if (fontName.startsWith("HU곰발바닥150")) {
            return "font3";
        }
        else if (fontName.startsWith("HU곰발바닥S")) {
            return "font4";
        }
        else if (fontName.startsWith("HU구슬아이스크림130")){
            return "font5";
        }
        else if (fontName.startsWith("HU구슬아이스크림150")) {
            return "font6";
        }
        else if (fontName.startsWith("HU깡총토끼120")) {
            return "font7";
        }
        else if (fontName.startsWith("HU깡총토끼140")) {
            return "font8";
        }
        else if (fontName.startsWith("HU낙서쟁이130")) {
            return "font9";
        }
        else if (fontName.startsWith("HU낙서쟁이150")) {
            return "font10";
        }
        else if (fontName.startsWith("HU네모굴림120")) {
            return "font11";
        }
        else if (fontName.startsWith("HU네모굴림130")) {
            return "font12";
        }
        else if (fontName.startsWith("HU네모굴림140")) {
            return "font13";
        }
        else if (fontName.startsWith("HU네모굴림150")) {
            return "font14";
        }
        else if (fontName.startsWith("HU네모굴림160")) {
            return "font15";
        }
        else if (fontName.startsWith("HU네모굴림170")) {
            return "font16";
        }
        else if (fontName.startsWith("HU네모굴림180")) {
            return "font17";
        }
        else if (fontName.startsWith("HU네모상자120")) {
            return "font18";
        }
        else if (fontName.startsWith("HU네모상자130")) {
            return "font19";
        }
        else if (fontName.startsWith("HU네모상자140")) {
            return "font20";
        }
        else if (fontName.startsWith("HU네모상자150")) {
            return "font21";
        }
        else if (fontName.startsWith("HU네모상자160")) {
            return "font22";
        }
        else if (fontName.startsWith("HU네모상자170")) {
            return "font23";
        }
        else if (fontName.startsWith("HU네모상자180")) {
            return "font24";
        }
        else if (fontName.startsWith("HU니가좋아120")) {
            return "font25";
        }
        else if (fontName.startsWith("HU니가좋아140")) {
            return "font26";
        }
        else if (fontName.startsWith("HU다이어리120")) {
            return "font27";
        }
        else if (fontName.startsWith("HU다이어리140")) {
            return "font28";
        }
        else if (fontName.startsWith("HU달고나110")) {
            return "font29";
        }
        else if (fontName.startsWith("HU달고나130")) {
            return "font30";
        }
        else if (fontName.startsWith("HU도레미150")) {
            return "font31";
        }
        else if (fontName.startsWith("HU모카120")) {
            return "font32";
        }
        else if (fontName.startsWith("HU모카140")) {
            return "font33";
        }
        else if (fontName.startsWith("HU바람개비150")) {
            return "font34";
        }
        else if (fontName.startsWith("HU바람개비170")) {
            return "font35";
        }
        else if (fontName.startsWith("HU바른생활120")) {
            return "font36";
        }
        else if (fontName.startsWith("HU바른생활130")) {
            return "font37";
        }
        else if (fontName.startsWith("HU바른생활140")) {
            return "font38";
        }
        else if (fontName.startsWith("HU반가워120")) {
            return "font39";
        }
        else if (fontName.startsWith("HU반가워140")) {
            return "font40";
        }
        else if (fontName.startsWith("HU방울톡톡130")) {
            return "font41";
        }
        else if (fontName.startsWith("HU방울톡톡150")) {
            return "font42";
        }
        else if (fontName.startsWith("HU버블150")) {
            return "font43";
        }
        else if (fontName.startsWith("HU버블S")) {
            return "font44";
        }
        else if (fontName.startsWith("HU변화무쌍130")) {
            return "font45";
        }
        else if (fontName.startsWith("HU병아리120")) {
            return "font46";
        }
        else if (fontName.startsWith("HU병아리140")) {
            return "font47";
        }
        else if (fontName.startsWith("HU봄비120")) {
            return "font48";
        }
        else if (fontName.startsWith("HU봄비150")) {
            return "font49";
        }
        else if (fontName.startsWith("HU부산어묵120")) {
            return "font50";
        }
        else if (fontName.startsWith("HU부산어묵140")) {
            return "font51";
        }
        else if (fontName.startsWith("HU상상170")) {
            return "font52";
        }
        else if (fontName.startsWith("HU상상180")) {
            return "font53";
        }
        else if (fontName.startsWith("HU설탕과자120")) {
            return "font54";
        }
        else if (fontName.startsWith("HU설탕과자150")) {
            return "font55";
        }
        else if (fontName.startsWith("HU슈크림120")) {
            return "font56";
        }
        else if (fontName.startsWith("HU슈크림140")) {
            return "font57";
        }
        else if (fontName.startsWith("HU애교점130")) {
            return "font58";
        }
        else if (fontName.startsWith("HU애교점160")) {
            return "font59";
        }
        else if (fontName.startsWith("HU앵두110")) {
            return "font60";
        }
        else if (fontName.startsWith("HU앵두140")) {
            return "font61";
        }
        else if (fontName.startsWith("HU춤추는고래120")) {
            return "font62";
        }
        else if (fontName.startsWith("HU춤추는고래140")) {
            return "font63";
        }
        else if (fontName.startsWith("HU카페라떼120")) {
            return "font64";
        }
        else if (fontName.startsWith("HU카페라떼140")) {
            return "font65";
        }
        else if (fontName.startsWith("HU키다리아저씨120")) {
            return "font66";
        }
        else if (fontName.startsWith("HU키다리아저씨140")) {
            return "font67";
        }
        else if (fontName.startsWith("HU토닥토닥130")) {
            return "font68";
        }
        else if (fontName.startsWith("HU토닥토닥150")) {
            return "font69";
        }
        else {
            // Any name that matches no prefix returns null, as the @Nullable mark warns callers.
            return null;
        }
    }
}
