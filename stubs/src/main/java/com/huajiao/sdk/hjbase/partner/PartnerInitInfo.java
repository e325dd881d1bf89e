// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): what the SDK tells of a new channel.
package com.huajiao.sdk.hjbase.partner;

public class PartnerInitInfo {
    /** id of the live (feed), numeric text */
    public String relatedId;
    /** Huajiao uid of the broadcaster */
    public String authorUID;
}
