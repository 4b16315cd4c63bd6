/*
 * Bundles four values, an image name, a type string, a key and an untyped value; every field is
 * public, so the getters and setters are only optional routes to the same state.
 */
package com.model;

public class POSTModel {

    public String str_PostImageName;
    public String str_PostParamType;
    public String str_PostParamKey;
    public Object Obj_PostParamValue;

    public String getStr_PostImageName() {
        return str_PostImageName;
    }

    public void setStr_PostImageName(String str_PostImageName) {
        this.str_PostImageName = str_PostImageName;
    }

    public String getStr_PostParamType() {
        return str_PostParamType;
    }

    public void setStr_PostParamType(String str_PostParamType) {
        this.str_PostParamType = str_PostParamType;
    }

    public String getStr_PostParamKey() {
        return str_PostParamKey;
    }

    public void setStr_PostParamKey(String str_PostParamKey) {
        this.str_PostParamKey = str_PostParamKey;
    }

    public Object getObj_PostParamValue() {
        return Obj_PostParamValue;
    }

    /**
     * Accepts any Object despite the parameter name; the caller must know the value's runtime type
     * when reading it back through getObj_PostParamValue.
     */
    public void setObj_PostParamValue(Object str_PostParamValue) {
        this.Obj_PostParamValue = str_PostParamValue;
    }
}
