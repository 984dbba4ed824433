/*
 * Holds one string, the member id, behind a getter and a setter.
 */
package com.briravio.kjzApp.bean;

/**
 * 保存的会员信息
 */
public class VIPInfo {

    private String memberId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
