/*
 * Shares a bitmap to WeChat by saving it to the pictures folder and wrapping the saved file path
 * in an image message, or the raw bitmap when the path is empty. The message carries a compressed
 * thumbnail and goes to a chat or to the timeline through an API handle registered once in the
 * constructor.
 */
package org.quadarix.gnotes.send.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.quadarix.gnotes.util.ImageUtils;

public final class WeChatImageSharer
{
    private IWXAPI wxApi;
    
    public WeChatImageSharer(Activity activity)
    {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    
    /**
     * Takes ownership of bmp: it is recycled after the request is sent, so callers must not draw
     * or reuse it afterwards.
     */
    public final void shareImage(String description, String ext, Bitmap bmp, boolean timeline)
    {
        WXImageObject imgObj = new WXImageObject();
        String path = ImageUtils.saveToPictures(bmp, "share_to_wx_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        imgObj.imagePath = path;

        // Without a saved file, send the bitmap data itself
        if (TextUtils.isEmpty(path)) {
            imgObj = new WXImageObject(bmp);
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.messageExt = ext;
        msg.title = description;

        byte[] thumbData = ImageUtils.compressToLimit(bmp);

        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp keeps transaction ids distinct between successive shares.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
        bmp.recycle();
    }
}
