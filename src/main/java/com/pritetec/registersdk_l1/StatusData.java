package com.pritetec.registersdk_l1;

public class StatusData {
    public int index, level, count;
    public String title;
    public String text;
    public String label;
}
