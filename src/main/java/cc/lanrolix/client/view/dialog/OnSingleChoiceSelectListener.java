/*
 * Callback receiving the index picked in a single-choice list.
 */
package cc.lanrolix.client.view.dialog;

/**
 * 列表单选回调接口.
 */
public interface OnSingleChoiceSelectListener {
    void onSelect(int selectIndex);
}
