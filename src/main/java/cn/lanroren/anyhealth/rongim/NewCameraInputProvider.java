package cn.lanroren.anyhealth.rongim;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 会话扩展栏的拍照入口 (RongIMContext puts it beside the image picker).
 */
public class NewCameraInputProvider extends InputProvider.ExtendProvider {

    public NewCameraInputProvider(RongContext context) {
        super(context);
    }
}
