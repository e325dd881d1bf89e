// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): the message channel of a live (opaque here).
package com.huajiao.sdk.hjbase.partner;

public class PartnerMsgChannel {
}
