// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): a message of a channel (opaque here).
package com.huajiao.sdk.hjbase.partner;

public class PartnerMessage {
}
