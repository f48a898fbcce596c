/*
 * Serializable data holder for one achievement entry: award flag, medal rank and total, time
 * added, detail text, name, id and priority, each with a plain getter and setter. The no-argument
 * constructor leaves every field at its default. The three-argument one fills only name, id and
 * priority, leaving the rest null, zero or false.
 */
package com.telrirex.uuspeed.mvp.model.bean;

import java.io.Serializable;

public class AchievementDetailBean implements Serializable{

    private boolean isAward;
    private int MedalRank;
    private int MedalTotal;
    private String addTime;
    private String detail;
    private String achievement;
    private String achievementid;
    private String priority;

    public AchievementDetailBean() {
    }

    public AchievementDetailBean(String achievement, String achievementid, String priority) {
        this.achievement = achievement;
        this.achievementid = achievementid;
        this.priority = priority;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getMedalRank() {
        return MedalRank;
    }

    public void setMedalRank(int medalRank) {
        MedalRank = medalRank;
    }

    public int getMedalTotal() {
        return MedalTotal;
    }

    public void setMedalTotal(int medalTotal) {
        MedalTotal = medalTotal;
    }

    /**
     * Under boolean bean naming, this pair exposes a property called award rather than isAward to
     * introspection-based tools.
     */
    public boolean isAward() {
        return isAward;
    }

    public void setAward(boolean award) {
        isAward = award;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getAchievementid() {
        return achievementid;
    }

    public void setAchievementid(String achievementid) {
        this.achievementid = achievementid;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
