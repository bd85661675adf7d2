/*
 * Pairs a group name with a list of AlarmItem entries; getNotifis returns the stored list itself,
 * so changes made through it show up in the group.
 */
package cn.lanroren.anyhealth.model;

import java.util.List;

public class AlarmGroup {
    private List<AlarmItem> notifis;
    private String groupName;

    public String getGroupName() {
        return groupName;
    }

    public List<AlarmItem> getNotifis() {
        return notifis;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setNotifis(List<AlarmItem> notifis) {
        this.notifis = notifis;
    }
}
