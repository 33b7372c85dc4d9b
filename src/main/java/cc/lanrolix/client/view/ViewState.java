package cc.lanrolix.client.view;

/**
 * Reordering the constants changes their ordinal values.
 */
public enum ViewState {
    // Data is loaded successfully and can be displayed
    Loaded,

    // Data are loading
    Loading,

    // Data is empty and a empty division can be shown
    Empty,

    // View is in a error state and can show a division to show the error
    Error
}
