/*
 * Plain holder for one image folder's path, name, count, display name and selection flag. Setting
 * the path also sets the display name.
 */
package com.valvolor.ms.photo;

/**
 * 一个文件夹实体类，封装了图片路径、文件夹名、图像数量
 *
 */
public class ImageFolder {
    /**
     * 图像路径,即包含该图片的父目录
     */
    private String path;
    /**
     * 文件夹名称
     */
    private String name;

    /**
     * 该文件夹内包含的图片数量
     */
    private int count;

    /**
     * 文件夹名称
     */
    private String folderName;

    /**
     * 判断当前文件夹是否选中
     */
    private boolean selected;

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public void setSelected(boolean isSelected)
    {
        this.selected = isSelected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * 此方法顺带目录名
     */
    public void setPath(String path)
    {
        this.path = path;

        // path must contain '/', since an index of -1 makes substring throw. The result keeps the
        // slash: "/sdcard/DCIM/Camera" gives "/Camera".
        int lastIndexOf = this.path.lastIndexOf("/");

        this.folderName = this.path.substring(lastIndexOf);
    }

    public String getFolderName()
    {
        return folderName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
