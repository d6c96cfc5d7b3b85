/*
 * Carries ping settings read from control data. toString needs ping_domain_list to be set first.
 */
package com.lannorio.sdk.base.entity;

public class PingHostsInfos {
    public int ping_control=0;
    public int ping_count=0;
    public String[] ping_domain_list;

    @Override
    public String toString() {
        StringBuilder hostBuilder = new StringBuilder();
        for (String ping_domain : ping_domain_list) {
            hostBuilder.append(ping_domain + "\n");
        }
        // The count comes first with no separator, so hosts a and b print as "2a", then "b", each
        // line ending in a newline.
        return ping_domain_list.length+hostBuilder.toString();
    }
}
