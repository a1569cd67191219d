package com.fenvaro.photos.imageprocs;

/**
 * 操作项的数据：图标、文本与选择状态。
 */
public class OperateData {
    // 图标
    private int icon;
    // 文本
    private int name;
    // 选择状态
    private boolean selected;

    /**
     * 返回图标。
     *
     * @return 图标。
     */
    public int getIcon() {
        return icon;
    }

    /**
     * 设置图标。
     *
     * @param icon 图标。
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * 返回文本。
     *
     * @return 文本。
     */
    public int getName() {
        return name;
    }

    /**
     * 设定文本。
     *
     * @param name 文本。
     */
    public void setName(int name) {
        this.name = name;
    }

    /**
     * 设置选择状态。
     *
     * @param selected 选择状态。
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "OperateData{" + "icon=" + icon + ", name=" + name + ", isSelect=" + selected + '}';
    }
}
