// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject: a text to share.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxtextobject_text", text);
    }
}
