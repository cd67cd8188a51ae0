// Stand-in for the Umeng push SDK: UMessage, a pushed message; custom holds its custom text.
package com.umeng.message.entity;

public class UMessage {

    public String custom;
}
