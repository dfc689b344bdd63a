/*
 * compare reads only its two arguments, so any instance, even one with no date set, can be passed
 * as the comparator to a sort.
 */
package com.milaren.kuaidian.domains;

import java.util.Comparator;

/**
 * 统计图的一个点：日期和对应的值；同时作为按日期升序排列的比较器
 */
public class DataReportInfo implements Comparator<DataReportInfo> {

    private String date;//日期 yyyy-MM-dd

    private String value;//当天的数值

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compare(DataReportInfo lhs, DataReportInfo rhs) {
        // Compares strings character by character, which matches calendar order only for
        // zero-padded yyyy-MM-dd values: month 09 sorts before 10, but an unpadded 9 would sort
        // after 10. Both dates must be non-null.
        return lhs.getDate().compareTo(rhs.getDate());
    }
}
