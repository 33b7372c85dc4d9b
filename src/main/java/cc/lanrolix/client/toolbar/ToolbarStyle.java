/*
 * Eight toolbar style constants, with no fields or behavior attached.
 */
package cc.lanrolix.client.toolbar;

public enum ToolbarStyle {

    RETURN_TITLE,
    TEXT_TITLE_TEXT,
    RETURN_TITLE_ICON,
    RETURN_TITLE_TEXT,
    CLOSE_TITLE,
    CLOSE_TITLE_ICON,
    CLOSE_TITLE_TEXT,
    TITLE_TEXT;

}
