/*
 * Holds one tool's category, name and type, plus two parallel arrays of languages and file
 * entries. Index i of the languages goes with index i of the files, since the adapter reads both
 * at the same spinner position.
 */
package com.selravex.lms.biztool;

public class BizToolDataModel {

    private String stCategory = "";
    private String stToolName = "";
    private String stType = "";
    /**
     * The arrays are stored by reference as given, with no copy or length check, so callers must
     * pass arrays of equal length.
     */
    private String[] lang_list, file_list;

    public BizToolDataModel(String stCategory, String stToolName, String stType,
                            String[] lang_list, String[] file_list) {
        this.stCategory = stCategory;
        this.stToolName = stToolName;
        this.stType = stType;
        this.lang_list = lang_list;
        this.file_list = file_list;
    }

    public String getStCategory() {
        return stCategory;
    }

    public void setStCategory(String stCategory) {
        this.stCategory = stCategory;
    }
    public String getStToolName() {
        return stToolName;
    }

    public void setStToolName(String stToolName) {
        this.stToolName = stToolName;
    }

    public String getStType() {
        return stType;
    }

    public void setStType(String stType) {
        this.stType = stType;
    }

    public String[] getLang_list() {
        return lang_list;
    }

    public void setLang_list(String[] lang_list) {
        this.lang_list = lang_list;
    }

    public String[] getFile_list() {
        return file_list;
    }

    public void setFile_list(String[] file_list) {
        this.file_list = file_list;
    }
}
