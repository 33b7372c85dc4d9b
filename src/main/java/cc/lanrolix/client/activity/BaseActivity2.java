/*
 * Builds the tag through a chain of overridable methods: getTag, then getPageName, then
 * getScreenName, then the class's simple name. So AliveGuideActivity is tagged
 * "AliveGuideActivity" unless a subclass overrides one of these. initToolbar builds the toolbar
 * without a listener, then puts the given listener on its left button.
 */
package cc.lanrolix.client.activity;

import android.view.View;

import cc.lanrolix.client.toolbar.ToolbarStyle;

/**
 * The older screens' base: BaseActivity, named by the screen's page name, with a toolbar whose
 * left button takes a click listener.
 */
public abstract class BaseActivity2 extends BaseActivity {

    @Override
    public String getTag() {
        return getPageName();
    }

    protected String getPageName() {
        return getScreenName();
    }

    protected String getScreenName() {
        return getClass().getSimpleName();
    }

    public void initToolbar(ToolbarStyle style, CharSequence title, View.OnClickListener onLeftClick) {
        setSimpleToolbar(style, title, null);
        getToolbarHolder().getLeftButton().setOnClickListener(onLeftClick);
    }
}
