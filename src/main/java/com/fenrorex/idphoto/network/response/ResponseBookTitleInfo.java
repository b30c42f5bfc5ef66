/*
 * Gson target for the guide line JSON that requestBookTitleInfo and requestBookTitleInfoStd fetch.
 * GuideData holds backbone info entries and cover info entries, and a cover can carry hard cover
 * data with its own page entries. Every value is read as a string, so callers must parse any
 * numbers themselves.
 */
package com.fenrorex.idphoto.network.response;

public class ResponseBookTitleInfo {

    /**
     * No name annotations are used, so each field name must match its JSON key exactly, including
     * case.
     */
    public GuideDataClass GuideData;

    public class BackboneInfo {
        public String id;
        public String color;
        public String Adjust;
        public String Space;
        public String Avr;
    }

    public class BackboneData {
        public BackboneInfo[] Info;
    }

    public class CoverInfoData {
        public String page_max;
        public String BookType;
        public String BackboneID;
        public String AdjustMin;
        public String AdjustMax;
        public String Top;
        public String Bottom;
        public String Dimension;
        /**
         * Stays null when the cover entry has no hardcover key.
         */
        public HardCoverData hardcover = null;
        public String text;
    }

    public class CoverData {
        public CoverInfoData[] Info;
    }

    public class GuideDataClass {
        public BackboneData Backbone;
        public CoverData Cover;
    }

    public class HardCoverData {
        public String PrintSize;
        public String GuideLine;
        public String Top;
        public String Bottom;
        public String Dimension;
        public String Size;
        public HardCoverDataPage[] page;
    }

    public class HardCoverDataPage {
        public String cnt;
        public String color;
        public String seneka;
    }
}
