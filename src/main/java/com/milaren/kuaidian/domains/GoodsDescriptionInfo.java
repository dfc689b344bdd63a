/*
 * Holds one description string and an int type code with plain getters and setters; until set, the
 * text is null and the type is 0.
 */
package com.milaren.kuaidian.domains;

public class GoodsDescriptionInfo {
    private String describe;
    private int describeType;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public int getDescribeType() {
        return describeType;
    }

    public void setDescribeType(int describeType) {
        this.describeType = describeType;
    }
}
