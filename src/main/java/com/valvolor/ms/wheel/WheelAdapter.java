package com.valvolor.ms.wheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    
    /**
     * @return 滚动轴中的个数
     * 
     */
    public int getItemsCount();
    
    /**
     * 返回指定位置的文本内容
     * 
     * @param index
     *            the item index
     * @return the item text
     */
    public String getItem(int index);
    
    /**
     * @return 最大长度
     */
    public int getMaximumLength();
}
