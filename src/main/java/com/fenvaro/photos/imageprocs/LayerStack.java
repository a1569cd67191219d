package com.fenvaro.photos.imageprocs;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 此类管理其持有的图层对象，以栈的形式（index从低到高）存放各个图层；
 * 无论是[背景]，还是其他层级的图层，都以栈的形式统一管理。
 */
public class LayerStack implements Iterable<ImageLayer> {
    private int selectedIndex;
    // 图层列表
    private final List<ImageLayer> layers = new ArrayList<>();
    // 当前选中的图层
    private ImageLayer selectedLayer;
    // 图层更改的监听器
    private final List<LayerListener> listeners = new ArrayList<>();

    /**
     * 图层栈不允许外部直接创建
     */
    LayerStack() {
    }

    /**
     * 将图层添加到图层列表。
     *
     * @param layer 图层
     * @return 始终返回 {@code true}。
     */
    public boolean addLayer(ImageLayer layer) {
        int layerIndex;

        /*
         * 图层类型 1 为[背景]，2 为[图像]：[背景]位于栈底，[图像]位于[背景]之上，其他图层添加到栈顶。
         */
        if (layer.getType() == 1) {
            if (this.size() > 0) {
                final ImageLayer lastLayer = this.getLayer(0);
                if (lastLayer.getType() == 1) {
                    throw new IllegalArgumentException("Duplicate [Background]layers are not allowed.");
                }
            }
            layerIndex = 0;
        } else if (layer.getType() == 2) {
            if (this.size() > 0) {
                final ImageLayer lastLayer;
                if (this.size() == 1) {
                    lastLayer = this.getLayer(0);

                    if (lastLayer.getType() == 2) {
                        throw new IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    }

                    layerIndex = lastLayer.getType() != 3 ? 1 : 0;
                } else {
                    final ImageLayer bottom = this.getLayer(0), top = this.getLayer(1);

                    if (bottom.getType() == 2 || top.getType() == 2) {
                        throw new IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    }

                    layerIndex = bottom.getType() == 1 ? 1 : 0;
                }
            } else {
                layerIndex = 0;
            }
        } else {
            layerIndex = this.size();
        }

        this.layers.add(layerIndex, layer);

        for (LayerListener listener : this.listeners) {

            listener.onLayerAdded(layerIndex);
        }

        this.updateVisibility(layerIndex);

        return true;
    }

    /**
     * 添加图层事件监听器。
     *
     * @param listener 监听器
     */
    public void addListener(LayerListener listener) {
        this.listeners.add(listener);
    }

    /**
     * 获取指定索引的图层对象
     *
     * @param i 指定图层索引
     * @return 图层对象
     */
    public ImageLayer getLayer(int i) {
        return this.layers.get(i);
    }

    @Override
    public Iterator<ImageLayer> iterator() {
        return this.layers.iterator();
    }

    /**
     * 返回指定图层在该图层栈的索引，如果该图层不存在，则返回-1。
     *
     * @param layer 指定图层
     * @return 指定图层在该图层栈的索引
     */
    public int indexOf(ImageLayer layer) {
        int index = -1;
        if (this.layers != null) {
            for (int i = 0; i < this.layers.size(); i++) {
                if (this.layers.get(i) == layer) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * 返回当前选中的图层。
     *
     * @return 当前选中的图层
     */
    public ImageLayer getSelectedLayer() {
        return selectedLayer;
    }

    /**
     * 返回图层列表。
     *
     * @return 图层列表。
     */
    public List<ImageLayer> getLayers() {
        return layers;
    }

    /**
     * 返回图层列表的迭代器。
     *
     * @return 一个图层列表迭代器。
     */
    public ListIterator<ImageLayer> listIterator() {
        return this.layers.listIterator();
    }

    /**
     * 判断是否有[背景]图层。
     *
     * @return 如果有[背景]则返回true，否则返回false。
     */
    public boolean hasBackground() {
        for (ImageLayer ml : this.layers) {
            if (ml.getType() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * 此方法重新将当前索引的图层置为选中状态。
     */
    public void refreshSelection() {
        this.updateVisibility(this.selectedIndex);
    }

    /**
     * 移动两个图层的位置。
     *
     * @param form 原来的位置
     * @param to   要欲移动至的位置
     * @return 移动是否成功
     */
    public boolean moveLayer(int form, int to) {
        if (form < 0 || to < 0 || form >= this.size() || to >= this.size()) {
            throw new IllegalArgumentException("The parameter(from, to) is out of range.");
        }

        final ImageLayer from = this.getLayer(form), dest = this.getLayer(to);

        /*
         * [背景]和[图像]图层不参与移动.
         */
        if (from.getType() != 1 && from.getType() != 2 && dest.getType() != 1 && dest.getType() != 2) {
            ImageLayer layer = this.layers.remove(form);

            this.layers.add(to, layer);

            if (this.selectedIndex == form) {
                this.selectedIndex = to;
            } else if (form < this.selectedIndex && to >= this.selectedIndex) {
                this.selectedIndex--;
            } else if (form > this.selectedIndex && to <= this.selectedIndex) {
                this.selectedIndex++;
            }
            this.updateVisibility(this.selectedIndex);

            for (LayerListener listener : this.listeners) {
                listener.onLayerMoved(form, to);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the first occurrence of specified element from this set, if it is
     * present. If this set does not contain the element, it is unchanged.
     * Returns {@code true} if this set contained the specified element (or
     * equivalently, if this set changed as a result of the call).
     *
     * @param obj element to be removed from this set, if present
     * @return {@code true} if this set contained the specified element
     */
    public boolean removeLayer(ImageLayer obj) {
        if (obj == null) {
            return false;
        }

        if (selectedLayer == obj) {
            this.selectedLayer = null;
        }

        for (int i = 0; i < this.size(); i++) {
            if (this.getLayer(i) == obj) {
                this.layers.remove(i);

                if (i < this.selectedIndex) {
                    this.selectedIndex--;
                }

                for (LayerListener listener : listeners) {
                    listener.onLayerRemoved(i, 1);
                }
                return true;
            }
        }
        return false;
    }

    public void selectLayer(int index) {
        final int size = layers.size();
        for (int i = 0; i < size; i++) {
            ImageLayer layer = layers.get(i);
            if (i == index) {
                selectedLayer = layer;
            }
        }
    }

    /**
     * 更新图层堆栈的可视性.
     *
     * @param position 选中的图层
     */
    public void updateVisibility(int position) {
        final int size = this.layers.size();

        for (int i = 0; i < size; i++) {
            final ImageLayer layer = this.layers.get(i);

            // 显示选中图层之下的图层.
            if (i < position) {
                layer.setLayerState(View.VISIBLE);
            }

            // 隐藏选中图层.
            else if (i == position) {
                layer.setLayerState(View.GONE);
                this.selectedLayer = layer;
            }

            // 隐藏选中图层之上的图层.
            else if (i > position) {
                layer.setLayerState(View.INVISIBLE);
            }
        }

        // 通知图层变化.
        if (this.selectedIndex != position) {
            int start = Math.min(position, this.selectedIndex);
            int count = this.size() - start;

            for (LayerListener listener : this.listeners) {
                listener.onVisibilityChanged(start, count);
            }

            this.selectedIndex = position;
        }
    }

    /**
     * Returns the number of elements in this collection.  If this collection
     * contains more than {@code Integer.MAX_VALUE} elements, returns
     * {@code Integer.MAX_VALUE}.
     *
     * @return the number of elements in this collection
     */
    public int size() {
        return this.layers.size();
    }

    /**
     * 图层状态变化的监听器接口
     */
    public interface LayerListener {
        /**
         * 图层被添加
         *
         * @param index 添加图层的下标
         */
        void onLayerAdded(int index);

        /**
         * 指定范围的图层被删除
         *
         * @param index 删除图层的下标
         * @param count 删除图层的长度
         */
        void onLayerRemoved(int index, int count);

        /**
         * 指定范围的图层被移动（用于排序）
         *
         * @param from 移动图层的下标
         * @param to   被移动图层的目标下标
         */
        void onLayerMoved(int from, int to);

        /**
         * 指定的范围内的图层状态改变
         *
         * @param start 图层状态改变范围的起始
         * @param count 图层状态改变范围的长度
         */
        void onVisibilityChanged(int start, int count);
    }
}
