// Stand-in for the WeChat SDK's WXMediaMessage (not served here): a shared message and its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String messageExt;
    public byte[] thumbData;

    public interface IMediaObject {
    }
}
