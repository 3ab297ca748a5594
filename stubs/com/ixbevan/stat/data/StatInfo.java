/*
 * Stand-in for the vendor's stats SDK (outside code): the role data that stats report with events.
 */
package com.ixbevan.stat.data;

public class StatInfo {
    /** Set by AStatAgent.init. */
    public static StatInfo current;

    public String roleName;
    public String roleLevel;
    public String zoneName;
    public String partyName;
}
