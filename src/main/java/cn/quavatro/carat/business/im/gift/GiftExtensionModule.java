/*
 * Extends RongCloud's default extension module to choose the plus-panel plugins: the same three,
 * in the order image, camera, gift, for every conversation type. The camera and gift plugins are
 * created once per module and reused on each call, while the image plugin is new each time.
 */
package cn.quavatro.carat.business.im.gift;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展插件入口，通过继承DefaultExtensionModule并重写getPluginModules方法，决定加号里显示的插件。
 */

public class GiftExtensionModule extends DefaultExtensionModule {

    private GiftPluginModule giftPluginModule = new GiftPluginModule();
    private CameraPlugin cameraPlugin = new CameraPlugin();

    //先添加融云的图片插件，再添加自定义的插件。
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {

        List<IPluginModule> moduleList = new ArrayList<>();
        moduleList.add(new ImagePlugin());
        moduleList.add(cameraPlugin);
        moduleList.add(giftPluginModule);
        return moduleList;
    }
}
